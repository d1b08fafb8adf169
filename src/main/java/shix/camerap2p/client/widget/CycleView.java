/*
 * Pressing starts a tick 100 ms later that turns the held time into progress over MAX_SECONDS and
 * redraws. end() stops the tick, clamps the time and reports it, whether it is reached by release,
 * by cancel or by the limit. The pressing flag ties these paths together, so each accepted press
 * gives one onActionDown and one onActionUpOrTime.
 */
package shix.camerap2p.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press-and-hold record button: a circle whose ring fills up while it is held. Press calls
 * onActionDown; release, or reaching MAX_SECONDS, calls onActionUpOrTime with the held seconds.
 * While setCanClick(false) is in force a new press is ignored (a running one still ends).
 */
public class CycleView extends View {

    public interface OnToucherLister {
        void onActionDown();

        void onActionUpOrTime(float time);
    }

    private static final float MAX_SECONDS = 10f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private OnToucherLister lister;
    private boolean canClick = true;
    private boolean pressing;
    private long downTime;
    private float progress;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            float seconds = (SystemClock.uptimeMillis() - downTime) / 1000f;
            // At the limit the press ends here, so an ACTION_UP that comes later finds pressing
            // false and reports nothing more.
            if (seconds >= MAX_SECONDS) {
                end();
            } else {
                progress = seconds / MAX_SECONDS;
                invalidate();
                postDelayed(this, 100);
            }
        }
    };

    public CycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLister(OnToucherLister lister) {
        this.lister = lister;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    // Back to the idle look, without telling the listener.
    public void reset() {
        removeCallbacks(tick);
        pressing = false;
        progress = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A second ACTION_DOWN during a press is ignored, so downTime stays that of the
                // first.
                if (canClick && !pressing) {
                    pressing = true;
                    downTime = SystemClock.uptimeMillis();
                    progress = 0;
                    postDelayed(tick, 100);
                    if (lister != null) {
                        lister.onActionDown();
                    }
                }
                // Every event is consumed, so the view keeps receiving the rest of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up without an accepted press, such as one under setCanClick(false), does
                // nothing.
                if (pressing) {
                    end();
                }
                return true;
            default:
                return true;
        }
    }

    private void end() {
        removeCallbacks(tick);
        pressing = false;
        // A release after 3.2 s gives progress 0.32 (a 115.2° arc) and reports 3.2; a later
        // release is clamped to 10. The ring stays at this value until reset.
        float seconds = Math.min((SystemClock.uptimeMillis() - downTime) / 1000f, MAX_SECONDS);
        progress = seconds / MAX_SECONDS;
        invalidate();
        if (lister != null) {
            lister.onActionUpOrTime(seconds);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        // Red while held, blue otherwise; the ring uses the same colour.
        paint.setColor(pressing ? 0xFFE53935 : 0xFF1E88E5);
        canvas.drawCircle(cx, cy, r * 0.8f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.15f);
        ring.set(cx - r * 0.9f, cy - r * 0.9f, cx + r * 0.9f, cy + r * 0.9f);
        canvas.drawArc(ring, -90, 360 * progress, false, paint);
    }
}
