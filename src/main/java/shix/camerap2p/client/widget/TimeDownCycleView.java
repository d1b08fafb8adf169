package shix.camerap2p.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown ring of the camera setup: the seconds left in the middle, an arc that fills as they
 * run out. When it runs out the listener hears onActionUpOrTime; stopDraw ends it without a call.
 */
public class TimeDownCycleView extends View {
    /**
     * Length of the countdown in seconds.
     */
    static final int SECONDS = 60;

    public interface OnToucherLister {
        void onActionDown();

        void onActionUpOrTime(float value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The main-looper handler runs ticks on the UI thread, where invalidate() and the listener
     * call belong.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnToucherLister lister;
    private int left = SECONDS;
    private float sweep;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decremented before drawing, so the first tick, one second in, shows 59. Example:
            // with left at 45, sweep = 360 * 15 / 60 = 90°.
            left--;
            sweep = 360f * (SECONDS - left) / SECONDS;
            invalidate();
            if (left > 0) {
                handler.postDelayed(this, 1000);
            } else if (lister != null) {
                // Called once, when left reaches 0, with the value 0.
                lister.onActionUpOrTime(0);
            }
        }
    };

    public TimeDownCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLister(OnToucherLister lister) {
        this.lister = lister;
    }

    // Shows the full count.
    public void setText() {
        left = SECONDS;
        invalidate();
    }

    // Starts the countdown from an empty arc.
    public void setArc() {
        // left is not reset here; call setText first for a full 60, or counting goes on from the
        // remaining value.
        handler.removeCallbacks(tick);
        sweep = 0;
        handler.postDelayed(tick, 1000);
    }

    public void stopDraw() {
        // Text and arc stay as they are, and no listener is called.
        handler.removeCallbacks(tick);
    }

    // Jump to the end: no seconds left, full arc.
    public void setTextQuick() {
        left = 0;
        invalidate();
    }

    public void setArcQuick() {
        sweep = 360;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twentieth of the width; the oval is inset by a full stroke, so the arc
        // stays inside the view.
        float stroke = getWidth() / 20f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawArc(oval, -90, sweep, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getHeight() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline is moved down a third of the text size to roughly centre the digits.
        canvas.drawText(left + "s", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
