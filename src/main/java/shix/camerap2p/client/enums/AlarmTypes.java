package shix.camerap2p.client.enums;

/**
 * Alarm log event types that have a name here (2 motion, 3 detect and 5 stranger are used as
 * plain numbers).
 */
public enum AlarmTypes {
    /**
     * 6 is the AlarmLogVo eventType value for a pedestrian.
     */
    HUMAN_DETECT(6);

    private final int type;

    AlarmTypes(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
