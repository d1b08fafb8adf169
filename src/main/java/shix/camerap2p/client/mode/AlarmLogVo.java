package shix.camerap2p.client.mode;

/**
 * One entry of the camera's alarm log (FileAlarmUtil fills BridgeService.alarmLogVos).
 * eventType: 2 motion, 3 detect, 5 stranger, AlarmTypes.HUMAN_DETECT pedestrian.
 * type 0 means the event has no picture; name is the picture's file name on the camera.
 */
public class AlarmLogVo {

    private int type;
    private int eventType;
    /**
     * The value AlarmModel.toJsonStringForDownloadPic takes as name.
     */
    private String name;
    /**
     * False until setExists(true).
     */
    private boolean exists;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** True once the picture is in the local cache. */
    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }
}
