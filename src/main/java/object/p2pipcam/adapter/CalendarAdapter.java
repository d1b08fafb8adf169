package object.p2pipcam.adapter;

import shix.camerap2p.client.mode.DateVo;

/**
 * The calendar's day picking. DialogForCalendar draws the days itself; callers use only the
 * listener that gets the tapped day.
 */
public class CalendarAdapter {

    /**
     * Gets the tapped day; this class holds nothing else.
     */
    public interface OnItemClickListenr {
        void onItemClick(DateVo dateVo);
    }
}
