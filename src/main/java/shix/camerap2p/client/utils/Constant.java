package shix.camerap2p.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import licon.camerap2p.client.R;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.RecordMapModel;

/**
 * Paths, settings and helpers shared by the screens.
 */
public class Constant {
    /**
     * Resolved once when the class loads. All the paths below hang off it.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LDCamera/";
    // Face samples, alarm sounds, the alarm log and alarm pictures. Ends with '/'.
    public static String FACE_SAMPLE_PATH = ROOT + "face/";
    // Recordings made on the phone; the video tab scans this folder. Ends with '/'.
    public static String VIDEO_PATH = ROOT + "video/";

    // The 4G card service: base URL ending with '/', its key and secret, and the recharge page
    // (the iccid is appended). Runs and tests point HOST_4G at a local stand-in.
    public static String HOST_4G = "http://127.0.0.1:8080/";
    public static String APP_KEY_4G = "camp2p-app";
    public static String APP_SECRET_4G = "camp2p-secret";
    public static String WEB_URL = "http://127.0.0.1:8080/recharge?iccid=";

    // Default passwords; a camera still using one gets a tip in the live view.
    public static final List<String> PWDS = Arrays.asList("", "admin", "123456", "888888");

    /**
     * The enc value for WPA in connectWifi. Any other value joins as an open network.
     */
    public static final int WIFI_ENC_WPA = 2;

    // Remote recordings per camera did, by day.
    public static Map<String, RecordMapModel> modelMap = new HashMap<String, RecordMapModel>();

    public static void exitApp() {
        // Ends the process at once, so no onStop or onDestroy runs for open screens.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // A black-on-white QR code of text.
    public static Bitmap Create2DCode(String text) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // Without this hint QRCodeWriter encodes as ISO-8859-1, and characters outside it are
        // lost.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 400x400 is a minimum. The matrix can come back larger, so its own width and height are
        // used.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    // Base name of a phone recording: "<did>!<date>", which the video tab groups by did.
    public static String getDateTime(String did) {
        // The time uses underscores, so no ':' appears in the file name. The time is in the
        // phone's time zone.
        return did + "!" + new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date());
    }

    // Text for a connection status.
    public static int getIpcStatus(int status) {
        // 2 is online, the value isIpcOnLine checks. Codes outside 0-8 show the unknown text.
        switch (status) {
            case 0:
                return R.string.pppp_status_connecting;
            case 1:
                return R.string.pppp_status_initialing;
            case 2:
                return R.string.pppp_status_online;
            case 3:
                return R.string.pppp_status_connect_failed;
            case 4:
                return R.string.pppp_status_disconnect;
            case 5:
                return R.string.pppp_status_invalid_id;
            case 6:
                return R.string.pppp_status_not_online;
            case 7:
                return R.string.pppp_status_connect_timeout;
            case 8:
                return R.string.pppp_status_connect_log_errer;
            default:
                return R.string.pppp_status_unknown;
        }
    }

    // True when did is not among the saved cameras yet.
    public static boolean CheckCameraInfo(String did) {
        // Compares by exact equals, so case and spaces in did must match.
        for (CameraParamsBean bean : SystemValue.arrayList) {
            if (bean.getDid().equals(did)) {
                return false;
            }
        }
        return true;
    }

    public static void UpdataCameraStatus(String did, int status) {
        // Updates every entry with that did, not just the first.
        for (CameraParamsBean bean : SystemValue.arrayList) {
            if (bean.getDid().equals(did)) {
                bean.setStatus(status);
            }
        }
    }

    public static boolean isIpcOnLine(String did) {
        for (CameraParamsBean bean : SystemValue.arrayList) {
            if (bean.getDid().equals(did)) {
                // Online means status 2. A did not in the list counts as offline.
                return bean.getStatus() == 2;
            }
        }
        return false;
    }

    // Position of the camera in SystemValue.arrayList, or -1.
    public static int getIndex(CameraParamsVo vo) {
        // Matches on did only, so vo need not be the object stored in the list.
        for (int i = 0; i < SystemValue.arrayList.size(); i++) {
            if (SystemValue.arrayList.get(i).getDid().equals(vo.getDid())) {
                return i;
            }
        }
        return -1;
    }

    // Joins the access point ssid. No key is known here, so a network that needs one is refused.
    public static void connectWifi(Context context, String ssid, int enc) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(enc == WIFI_ENC_WPA ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
        int id = wifiManager.addNetwork(config);
        // true also disables the other configured networks so that this one is tried.
        wifiManager.enableNetwork(id, true);
    }

    // A content Uri other apps may read, through the app's FileProvider.
    public static Uri getImageContentUri(Context context, File file) {
        // The authority must equal the FileProvider declared for the app: the package name plus
        // ".provider".
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    // SHA-256 of text as lower-case hex.
    public static String shaEncrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The & 0xFF keeps negative bytes from sign-extending, so -1 gives "ff".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to be reached.
            throw new RuntimeException(e);
        }
    }
}
