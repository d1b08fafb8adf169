/*
 * Reuses the parent's month grid and month navigation, changing what is marked and what a tap
 * reports. A day is marked when its exact "yyyy-MM-dd" string is in this class's own key list. A
 * tap becomes a NativeLogModelVo for this class's own listener. The parent's listener and
 * VideoVo.keys are not consulted.
 */
package shix.camerap2p.client.dialogs;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import shix.camerap2p.client.mode.NativeLogModelVo;

/**
 * Month calendar of the alarm log screen. The days given by setKeys ("yyyy-MM-dd", the camera's
 * alarm days) are marked; a tap hands the day to the listener.
 */
public class DialogForLogCalender extends DialogForCalendar {

    public interface OnSelectListener {
        void onSelect(NativeLogModelVo vo);
    }

    /**
     * Separate from the parent's static instance, so each class's getInstance hands out its own
     * dialog.
     */
    private static DialogForLogCalender instance;
    private final List<String> keys = new ArrayList<String>();
    private OnSelectListener listener;

    private DialogForLogCalender(Activity activity) {
        super(activity);
    }

    // One instance per screen.
    public static synchronized DialogForLogCalender getInstance(Activity activity) {
        if (instance == null || instance.context != activity) {
            instance = new DialogForLogCalender(activity);
        }
        return instance;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setKeys(List<String> dates) {
        keys.clear();
        // The dates are copied, so later changes to the caller's list do not affect the marks.
        // Marks change on screen only when setDate redraws.
        keys.addAll(dates);
    }

    @Override
    protected boolean isMarked(int year, int mon, int day) {
        // Exact string match: stored dates must be zero-padded with dashes, so day 5 of month 7 is
        // looked up with "-07-05" at its end.
        return keys.contains(String.format("%04d-%02d-%02d", year, mon, day));
    }

    @Override
    protected void onDay(int year, int mon, int day, boolean marked) {
        if (listener != null) {
            NativeLogModelVo vo = new NativeLogModelVo();
            vo.setYear(year);
            vo.setMonth(mon);
            vo.setDay(day);
            vo.setHasVedio(marked);
            listener.onSelect(vo);
        }
    }
}
