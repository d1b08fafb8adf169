/*
 * Moves the recording schedule between the camera's JSON and a mutable object. jsonToModel reads a
 * reply, the screen edits fields, and toJson writes a full set command with the caller's
 * credentials. Field names and JSON keys match one to one, so toJson after jsonToModel sends back
 * every value unchanged unless a setter altered it.
 */
package shix.camerap2p.client.mode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recording schedule: cmd 121 reply, cmd 122 set command. Switches are 1 on, 0 off.
 */
public class VideoRecordModel {

    private int enable;
    private int cover;
    private int chno;
    /**
     * Nothing checks that start comes before stop, that hours are 0-23 or that minutes are 0-59;
     * values go out as given.
     */
    private int start_hour;
    private int start_min;
    private int stop_hour;
    private int stop_min;

    /**
     * A missing or non-numeric key reads as 0, so a partial reply yields a disabled schedule with
     * a 00:00-00:00 window.
     */
    public static VideoRecordModel jsonToModel(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        VideoRecordModel m = new VideoRecordModel();
        m.enable = o.optInt("enable");
        m.cover = o.optInt("cover");
        m.chno = o.optInt("chno");
        m.start_hour = o.optInt("start_hour");
        m.start_min = o.optInt("start_min");
        m.stop_hour = o.optInt("stop_hour");
        m.stop_min = o.optInt("stop_min");
        return m;
    }

    /**
     * Sends all seven values every time. Start from a parsed reply rather than a new instance,
     * because a new instance writes zeros for anything not set.
     */
    public static String toJson(VideoRecordModel m, String user, String pwd) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("cmd", 122);
        o.put("user", user);
        o.put("pwd", pwd);
        o.put("enable", m.enable);
        o.put("cover", m.cover);
        o.put("chno", m.chno);
        o.put("start_hour", m.start_hour);
        o.put("start_min", m.start_min);
        o.put("stop_hour", m.stop_hour);
        o.put("stop_min", m.stop_min);
        return o.toString();
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getCover() {
        return cover;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }

    public int getChno() {
        return chno;
    }

    public void setChno(int chno) {
        this.chno = chno;
    }

    public int getStart_hour() {
        return start_hour;
    }

    public void setStart_hour(int start_hour) {
        this.start_hour = start_hour;
    }

    public int getStart_min() {
        return start_min;
    }

    public void setStart_min(int start_min) {
        this.start_min = start_min;
    }

    public int getStop_hour() {
        return stop_hour;
    }

    public void setStop_hour(int stop_hour) {
        this.stop_hour = stop_hour;
    }

    public int getStop_min() {
        return stop_min;
    }

    public void setStop_min(int stop_min) {
        this.stop_min = stop_min;
    }
}
