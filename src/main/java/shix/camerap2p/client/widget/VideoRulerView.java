/*
 * Draws one day's playback ruler around a current time and turns horizontal drags into a new time.
 * setSelectTime stores the local midnight of the chosen day in milliseconds. setCurrentTime and
 * the recording bars are converted to seconds counted from that midnight. onDraw maps those
 * seconds to pixels at a scale of the view width over two hours, with currentTime at the centre.
 * onTouchEvent shifts currentTime using the same scale and reports it through the listener. Call
 * setSelectTime before setCurrentTime, because the conversion subtracts the stored day start.
 */
package shix.camerap2p.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import shix.camerap2p.client.mode.RecordInfo;

/**
 * The playback time ruler of one day (setSelectTime): two hours across the width, hour and
 * ten-minute marks, the recordings as bars (alarm ones red), and the current time under the centre
 * line. A horizontal drag moves the time: onMoving while dragging, onValueChange on release, with
 * the seconds since the start of the day.
 */
public class VideoRulerView extends View {

    /**
     * The span shown across the full width; both the drawing scale and the drag conversion use it,
     * so a drag across the whole width moves the time by two hours.
     */
    private static final int VISIBLE_SECONDS = 2 * 3600;
    private static final int DAY_SECONDS = 24 * 3600;

    /**
     * One Paint is shared by bars, ticks, labels and the centre line, so each draw step sets its
     * colour first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Formats absolute milliseconds in the default time zone for onMoving.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
    private final float density;
    /**
     * Milliseconds of the selected day's local midnight; stays 0 until setSelectTime is called.
     */
    private long dayStart;
    /**
     * Fractional seconds since dayStart shown under the centre line.
     */
    private float currentTime;
    private List<RecordInfo> areas = new ArrayList<RecordInfo>();
    private OnValueChangeListener mListener;
    private float lastX;
    /**
     * Set on any move since the last down, so a tap without movement reports no value change.
     */
    private boolean moved;

    public VideoRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setStrokeWidth(density);
    }

    // month is 1-12.
    public void setSelectTime(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millisecond fields, so the result is
        // midnight; Calendar months start at 0, hence month - 1.
        c.clear();
        c.set(year, month - 1, day);
        dayStart = c.getTimeInMillis();
        invalidate();
    }

    public void setCurrentTime(long timeMillis) {
        // A time 5,400,000 ms after dayStart gives 5400 s (01:30). Times before dayStart give
        // negative values, which are not clamped here.
        currentTime = (timeMillis - dayStart) / 1000f;
        invalidate();
    }

    public void setVedioArea(List<RecordInfo> records) {
        // Takes a copy, so later changes to the caller's list do not reach onDraw.
        areas = new ArrayList<RecordInfo>(records);
        invalidate();
    }

    public void setmListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    public long getTimeInMillis(float currentTime) {
        // Inverse of setCurrentTime; the fraction of a millisecond is dropped.
        return dayStart + (long) (currentTime * 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // With a width of 720 px, scale is 0.1 px per second and left = currentTime - 3600. For
        // currentTime 5400, left is 1800.
        float scale = w / VISIBLE_SECONDS;
        float left = currentTime - w / 2 / scale;
        canvas.drawColor(0xCC212121);
        for (RecordInfo r : areas) {
            // With left 1800 and scale 0.1, a record starting 3600 s into the day lands at x =
            // 180; bars fill the lower half.
            float x1 = ((r.getStartTime() - dayStart) / 1000f - left) * scale;
            float x2 = ((r.getEndTime() - dayStart) / 1000f - left) * scale;
            // Type 2 is drawn red and every other type green.
            paint.setColor(r.getType() == 2 ? 0xFFE53935 : 0xFF43A047);
            canvas.drawRect(x1, h / 2, x2, h, paint);
        }
        paint.setColor(0xFFFFFFFF);
        // Starts at the ten-minute multiple at or below left, never below 0, and stops at the
        // right edge or the end of the day. With left 1800, s runs from 1800 to 9000.
        for (int s = Math.max(0, (int) left / 600 * 600); s <= left + VISIBLE_SECONDS && s <= DAY_SECONDS; s += 600) {
            float x = (s - left) * scale;
            // Hour marks are drawn a quarter of the height tall and labelled; ten-minute marks are
            // an eighth.
            boolean hour = s % 3600 == 0;
            canvas.drawLine(x, 0, x, hour ? h / 4 : h / 8, paint);
            if (hour) {
                canvas.drawText(String.format("%02d:00", s / 3600), x + 2 * density, h / 4 + paint.getTextSize(), paint);
            }
        }
        paint.setColor(0xFFFFC107);
        // A centre marker 2 dp wide, drawn last so it sits over the bars and ticks.
        canvas.drawRect(w / 2 - density, 0, w / 2 + density, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                moved = false;
                // Returning true on down claims the gesture, so the later move events reach this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging right moves to an earlier time: 72 px right on a 720 px view subtracts
                // 720 s.
                currentTime -= (event.getX() - lastX) * VISIBLE_SECONDS / getWidth();
                // Keeps the time within 0..86399 s.
                currentTime = Math.max(0, Math.min(DAY_SECONDS - 1, currentTime));
                lastX = event.getX();
                moved = true;
                if (mListener != null) {
                    mListener.onMoving(format.format(getTimeInMillis(currentTime)));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release after a plain tap sends nothing.
                if (moved && mListener != null) {
                    mListener.onValueChange(currentTime);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
