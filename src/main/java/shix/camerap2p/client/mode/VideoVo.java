package shix.camerap2p.client.mode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A recording on the camera's SD card (start and duration in ms). The static part holds the days
 * that have recordings, as the camera sends them in cmd 115 "date[i]".
 */
public class VideoVo {

    /** Days with recordings, in the camera's text form. */
    public static List<String> keys = new ArrayList<String>();
    private static List<VideoVo> datas = new ArrayList<VideoVo>();

    private String fileName;
    private long startTime;
    private long duration;
    private boolean alarm;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    /**
     * Phone-local epoch ms of a file name's date "yyyyMMdd" and time "HHmmss"
     * (e.g. "20240105", "083000"); 0 if they do not parse.
     */
    public static long str2TimeStamp(String date, String time) {
        try {
            // A new formatter is made per call because SimpleDateFormat is not safe to share
            // between threads. It is lenient, so day 32 rolls into the next month. A null date or
            // time becomes the text "null", which fails to parse and gives 0.
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(date + time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Clears only keys. Recordings added through addData stay.
     */
    public static void clearDate() {
        keys.clear();
    }

    /**
     * Duplicates are kept, and days stay in the order added.
     */
    public static void addDate(String date) {
        keys.add(date);
    }

    public static void addData(VideoVo video) {
        datas.add(video);
    }
}
