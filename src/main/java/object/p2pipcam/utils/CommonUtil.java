/*
 * Each command method passes its cmd number and extra key/value pairs to one private builder and
 * returns a JSON string; nothing is sent from here. Two of the getters build the same cmd 101
 * request. Log sends level 0 or 1, or any lower value, to the debug level and any higher value to
 * the error level.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging, vibration and the JSON commands sent to the cameras. Each command carries "cmd" (the
 * number the camera's reply carries), "user", "pwd" and its own fields.
 */
public class CommonUtil {
    private static final String TAG = "SHIX";

    public static void Log(int level, String msg) {
        // For example, Log(1, msg) logs at debug and Log(2, msg) logs at error, both under the tag
        // SHIX.
        android.util.Log.println(level <= 1 ? android.util.Log.DEBUG : android.util.Log.ERROR, TAG, msg);
    }

    public static void Vibrate(Context context, long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // vibrate(long) needs the VIBRATE permission in the app manifest.
        vibrator.vibrate(ms);
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    // Builds {"cmd":cmd,"user":user,"pwd":pwd,key0:value0,...} from key/value pairs.
    private static String command(int cmd, String user, String pwd, Object... fields) {
        JSONObject json = new JSONObject();
        // A JSONException on any put is caught and printed, so the caller still gets the object as
        // built so far. For example, it gets only cmd, user and pwd if the first extra value
        // fails.
        try {
            json.put("cmd", cmd);
            json.put("user", user);
            json.put("pwd", pwd);
            // fields must alternate a String key and its value. An odd count throws
            // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException, and
            // neither is caught here. For example, (105, "admin", "x", "mode", 1) gives cmd 105,
            // user, pwd and mode 1.
            for (int i = 0; i < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String SHIX_getCameraParms(String user, String pwd) {
        return command(101, user, pwd);
    }

    public static String SHIX_GetDeviceInfo(String user, String pwd) {
        // Builds exactly the same request as SHIX_getCameraParms.
        return command(101, user, pwd);
    }

    public static String SHIX_Get_Capability(String user, String pwd) {
        return command(102, user, pwd);
    }

    public static String SHIX_Control_Reboot(String user, String pwd) {
        return command(103, user, pwd);
    }

    // mode 1 or 0, as the two reset buttons send it.
    public static String SHIX_Control_Reset(String user, String pwd, int mode) {
        return command(105, user, pwd, "mode", mode);
    }

    // alarmType: "motion_detect", "face_verify" or "video_pd".
    public static String getAlarmParms(String user, String pwd, String alarmType) {
        return command(107, user, pwd, "alarm_type", alarmType);
    }

    public static String getSDParms(String user, String pwd) {
        return command(109, user, pwd);
    }

    public static String formatSDParms(String user, String pwd) {
        return command(110, user, pwd);
    }

    public static String SHIX_StopTalk(String user, String pwd) {
        return command(111, user, pwd);
    }

    public static String SHIX_RegistPush(String user, String pwd, String token, String did, int time, String name) {
        // time goes in as a number and the other extras as strings. With org.json, a null token or
        // name leaves that key out of the object.
        return command(112, user, pwd, "token", token, "did", did, "time", time, "name", name);
    }

    public static String SHIX_DeletePush(String user, String pwd, String token) {
        return command(113, user, pwd, "token", token);
    }

    public static String SHIX_SetWifi(String user, String pwd, String ssid, String wifiPwd, int mode) {
        // The network password goes under "wifi_pwd" so it stays apart from the camera login's
        // "pwd".
        return command(114, user, pwd, "ssid", ssid, "wifi_pwd", wifiPwd, "mode", mode);
    }

    public static String SHIX_Record_day(String user, String pwd, int type) {
        return command(115, user, pwd, "type", type);
    }

    // Times as "yyyy-MM-dd HH:mm:ss".
    public static String SHIX_GetVideoFiles(String user, String pwd, String startTime, String endTime) {
        return command(116, user, pwd, "starttime", startTime, "endtime", endTime);
    }

    public static String SHIX_StartVideoFiles(String user, String pwd, String time) {
        return command(118, user, pwd, "time", time);
    }

    public static String SHIX_StopVideoFiles(String user, String pwd) {
        return command(119, user, pwd);
    }

    public static String SHIX_StartVideoOffset(String user, String pwd, String time) {
        return command(120, user, pwd, "time", time);
    }

    public static String SHIX_GetVideoRecordParms(String user, String pwd) {
        return command(121, user, pwd);
    }

    public static String SHIX_GetVideoAudioParms(String user, String pwd) {
        return command(127, user, pwd);
    }

    public static String SHIX_Get_4G(String user, String pwd) {
        return command(140, user, pwd);
    }

    public static String SHIX_Get_Face_Library_Info(String user, String pwd) {
        return command(214, user, pwd);
    }

    public static String SHIX_UPLOAD_STRANGER_VOICE_QUEST(String user, String pwd) {
        return command(215, user, pwd);
    }

    public static String SHIX_UPLOAD_STRANGER_VOICE(String fileName, int size, String user, String pwd) {
        // Argument order differs from the other commands: file name and size come first, then user
        // and pwd.
        return command(216, user, pwd, "file_name", fileName, "file_size", size);
    }
}
