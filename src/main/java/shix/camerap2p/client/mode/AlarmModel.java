package shix.camerap2p.client.mode;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Commands about alarm sounds and the camera's alarm log.
 */
public class AlarmModel {

    private static Map<String, Object> command(int cmd, String user, String pwd) {
        // Every command carries cmd and the credentials; each caller adds its own keys after
        // these.
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("cmd", cmd);
        m.put("user", user);
        m.put("pwd", pwd);
        return m;
    }

    /** Sets whether alarms play the default sound ("alarm_voice" as cmd 101 reports it); reply 219. */
    public static String toJsonString(boolean useDefault, String user, String pwd) {
        Map<String, Object> m = command(219, user, pwd);
        // Any false value sends "custom".
        m.put("alarm_voice", useDefault ? "default" : "custom");
        return new JSONObject(m).toString();
    }

    /** Asks for the alarm log of a day (month 1-12); reply 211 with fileSize, then the file. */
    public static String toJsonStringForDownloadFile(int year, int month, int day, String user, String pwd) {
        Map<String, Object> m = command(211, user, pwd);
        m.put("year", year);
        // 1-12, not Calendar's 0-based month.
        m.put("month", month);
        m.put("day", day);
        return new JSONObject(m).toString();
    }

    /** Asks for an alarm picture of that day; reply 212 with fileSize, then the file. */
    public static String toJsonStringForDownloadPic(String name, int year, int month, int day,
                                                    String user, String pwd) {
        Map<String, Object> m = command(212, user, pwd);
        // The picture's file name as given by AlarmLogVo.getName().
        m.put("name", name);
        m.put("year", year);
        m.put("month", month);
        m.put("day", day);
        return new JSONObject(m).toString();
    }
}
