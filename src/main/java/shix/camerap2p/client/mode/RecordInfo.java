package shix.camerap2p.client.mode;

/**
 * A recording on the playback ruler: start and end in ms, its file, type 1 normal or 2 alarm.
 */
public class RecordInfo {

    /**
     * Both are in ms, so the length is endTime - startTime. For example, 60000 is one minute.
     */
    private long startTime;
    private long endTime;
    private String fileName;
    /**
     * 1 is normal and 2 is alarm. No other value is given a meaning here.
     */
    private int type;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
