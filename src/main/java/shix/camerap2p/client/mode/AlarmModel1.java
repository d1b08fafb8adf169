/*
 * Carries one alarm type's settings between the camera's JSON and the settings screens.
 * jsonToModel builds an instance from a reply, the screens change fields through the setters, and
 * toJson turns the instance back into a set command with the caller's user and password. Field
 * names and JSON keys mostly match, but play_times travels as "audio_out_times" and
 * alarm_audio_type as "audio_out_file". A round trip keeps every field, so the alarm_type from the
 * reply, or the one given to setAlarm_type, picks which alarm the set command changes.
 */
package shix.camerap2p.client.mode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alarm parameters of one alarm type ("motion_detect", "face_verify", "video_pd"): cmd 107
 * reply, cmd 108 set command. A key missing from the reply leaves the default (0, or null for
 * the sound).
 */
public class AlarmModel1 {

    private String alarm_type;
    private int enable;
    private int level;
    private int audio_out;
    private int play_times;
    private String alarm_audio_type;
    private int audio_file_type;
    private int record;
    private int msg_push;
    private int track;
    private int drawrect;
    /**
     * The schedule window is two hour and minute pairs, read and sent as given with no range
     * check.
     */
    private int start_hour;
    private int start_min;
    private int stop_hour;
    private int stop_min;

    /**
     * Throws JSONException only when the text is not a JSON object. Every key is read with optInt
     * or optString, so a missing or non-numeric value becomes 0 instead of failing.
     */
    public static AlarmModel1 jsonToModel(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        AlarmModel1 m = new AlarmModel1();
        // The explicit null fallback leaves null for an absent key, instead of the empty string
        // optString would give.
        m.alarm_type = o.optString("alarm_type", null);
        m.enable = o.optInt("enable");
        m.level = o.optInt("level");
        m.audio_out = o.optInt("audio_out");
        // The protocol key differs from the field name here and for the sound file below, so keep
        // both directions in step when renaming.
        m.play_times = o.optInt("audio_out_times");
        m.alarm_audio_type = o.optString("audio_out_file", null);
        m.audio_file_type = o.optInt("audio_file_type");
        m.record = o.optInt("record");
        m.msg_push = o.optInt("msg_push");
        m.track = o.optInt("track");
        m.drawrect = o.optInt("drawrect");
        m.start_hour = o.optInt("start_hour");
        m.start_min = o.optInt("start_min");
        m.stop_hour = o.optInt("stop_hour");
        m.stop_min = o.optInt("stop_min");
        return m;
    }

    /**
     * Writes every field, so a command built from a jsonToModel result repeats the camera's
     * current values except those changed through setters.
     */
    public static String toJson(AlarmModel1 m, String user, String pwd) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("cmd", 108);
        o.put("user", user);
        o.put("pwd", pwd);
        // org.json's put drops a key whose value is null, so an unset alarm_type or sound file is
        // left out of the command rather than sent as null.
        o.put("alarm_type", m.alarm_type);
        o.put("enable", m.enable);
        o.put("level", m.level);
        o.put("audio_out", m.audio_out);
        o.put("audio_out_times", m.play_times);
        o.put("audio_out_file", m.alarm_audio_type);
        o.put("audio_file_type", m.audio_file_type);
        o.put("record", m.record);
        o.put("msg_push", m.msg_push);
        o.put("track", m.track);
        o.put("drawrect", m.drawrect);
        o.put("start_hour", m.start_hour);
        o.put("start_min", m.start_min);
        o.put("stop_hour", m.stop_hour);
        o.put("stop_min", m.stop_min);
        return o.toString();
    }

    public void setAlarm_type(String alarm_type) {
        this.alarm_type = alarm_type;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAudio_out() {
        return audio_out;
    }

    public void setAudio_out(int audio_out) {
        this.audio_out = audio_out;
    }

    public int getPlay_times() {
        return play_times;
    }

    public void setPlay_times(int play_times) {
        this.play_times = play_times;
    }

    /** The alarm sound's file name on the camera; null until the camera reports one. */
    public String getAlarm_audio_type() {
        return alarm_audio_type;
    }

    public void setAlarm_audio_type(String alarm_audio_type) {
        this.alarm_audio_type = alarm_audio_type;
    }

    public void setAudio_file_type(int audio_file_type) {
        this.audio_file_type = audio_file_type;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public int getMsg_push() {
        return msg_push;
    }

    public void setMsg_push(int msg_push) {
        this.msg_push = msg_push;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public int getDrawrect() {
        return drawrect;
    }

    public void setDrawrect(int drawrect) {
        this.drawrect = drawrect;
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
