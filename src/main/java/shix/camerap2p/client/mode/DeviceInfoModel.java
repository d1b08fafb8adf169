package shix.camerap2p.client.mode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera's identity from the cmd 101 reply: P2P id, hardware and firmware, as text.
 */
public class DeviceInfoModel {

    private String p2pid = "";
    private String hardware = "";
    private String firmware = "";

    /**
     * Keys missing from the reply come back as empty strings, so the getters never return null.
     * Text that is not a JSON object throws JSONException.
     */
    public static DeviceInfoModel jsonToModel(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        DeviceInfoModel m = new DeviceInfoModel();
        m.p2pid = o.optString("p2pid");
        m.hardware = o.optString("hardware");
        m.firmware = o.optString("firmware");
        return m;
    }

    /** Sends the device info back to the camera (cmd 104; nothing reads a reply). */
    public static String toJson(DeviceInfoModel m, String user, String pwd) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("cmd", 104);
        o.put("user", user);
        o.put("pwd", pwd);
        // Sends back the three values read by jsonToModel, unchanged.
        o.put("p2pid", m.p2pid);
        o.put("hardware", m.hardware);
        o.put("firmware", m.firmware);
        return o.toString();
    }

    public String getP2pid() {
        return p2pid;
    }

    public String getHardware() {
        return hardware;
    }

    public String getFirmware() {
        return firmware;
    }
}
