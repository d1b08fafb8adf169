package object.p2pipcam.bean;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An alarm sound stored on the camera. Type 0 is built in, type 1 was uploaded by the user.
 */
public class AudioBean {

    private String name;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Lists the camera's alarm sounds; the reply is cmd 217 with count, name[i] and type[i]. */
    public static String toJson(String user, String pwd) {
        // Both overloads take only Strings. With three arguments the first is the sound name, then
        // user and pwd, so swapping them sends the user as the name.
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("cmd", 217);
        m.put("user", user);
        m.put("pwd", pwd);
        return new JSONObject(m).toString();
    }

    /** Deletes the sound named name; the reply is cmd 218. */
    public static String toJson(String name, String user, String pwd) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("cmd", 218);
        m.put("user", user);
        m.put("pwd", pwd);
        m.put("name", name);
        return new JSONObject(m).toString();
    }
}
