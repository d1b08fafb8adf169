/*
 * Holds the alarm log screen's chosen day together with one filter switch per event kind. All
 * values are plain fields stored as given, and a new instance starts with zeros for the date and
 * every filter off.
 */
package shix.camerap2p.client.mode;

/**
 * The alarm log screen's day (month 1-12) and which event types it lists.
 */
public class NativeLogModelVo {

    /**
     * The month is 1-based, unlike java.util.Calendar's 0-based month, so add one when filling it
     * from a Calendar.
     */
    private int year;
    private int month;
    private int day;
    private boolean hasVedio;
    /**
     * Each switch defaults to false, so a caller that wants an event kind listed must turn it on.
     */
    private boolean selectMove;
    private boolean selectDetect;
    private boolean selectStranger;
    private boolean selectPdDetect;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** True when the camera has a log for this day. */
    public boolean isHasVedio() {
        return hasVedio;
    }

    public void setHasVedio(boolean hasVedio) {
        this.hasVedio = hasVedio;
    }

    public boolean isSelectMove() {
        return selectMove;
    }

    public void setSelectMove(boolean selectMove) {
        this.selectMove = selectMove;
    }

    public boolean isSelectDetect() {
        return selectDetect;
    }

    public boolean isSelectStranger() {
        return selectStranger;
    }

    public void setSelectStranger(boolean selectStranger) {
        this.selectStranger = selectStranger;
    }

    public boolean isSelectPdDetect() {
        return selectPdDetect;
    }

    public void setSelectPdDetect(boolean selectPdDetect) {
        this.selectPdDetect = selectPdDetect;
    }
}
