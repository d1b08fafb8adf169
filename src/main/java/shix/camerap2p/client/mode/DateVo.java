/*
 * Plain holder of one day's date parts plus a recordings flag; the setters store values as given,
 * with no check that the day exists in that month.
 */
package shix.camerap2p.client.mode;

/**
 * A calendar day (month 1-12) and whether the camera has recordings on it.
 */
public class DateVo {

    private int year;
    private int month;
    private int day;
    /**
     * Defaults to false, so a new instance reads as a day without recordings.
     */
    private boolean hasVedio;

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

    public boolean isHasVedio() {
        return hasVedio;
    }

    public void setHasVedio(boolean hasVedio) {
        this.hasVedio = hasVedio;
    }
}
