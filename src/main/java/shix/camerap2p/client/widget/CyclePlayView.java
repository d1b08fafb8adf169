/*
 * A 100 ms tick turns elapsed time since setArc into a fraction of max seconds and redraws until
 * the ring is full; onDraw draws a filled disc, the ring arc and then the text on top.
 */
package shix.camerap2p.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Round button with a word in it. setArc starts a ring that fills over the length given to setMax
 * (seconds); stopDraw and reset empty it.
 */
public class CyclePlayView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float max;
    private long start;
    private float progress;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With max 5 and 2500 ms elapsed, progress is 0.5, a 180° arc; the value is clamped to
            // 1, and a max of zero or less shows a full ring at once.
            progress = max > 0 ? Math.min(1f, (SystemClock.uptimeMillis() - start) / (max * 1000f)) : 1f;
            invalidate();
            if (progress < 1f) {
                postDelayed(this, 100);
            }
        }
    };

    public CyclePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setMax(float seconds) {
        max = seconds;
    }

    public void setArc() {
        // Drops any pending tick, so a restart never runs two ticks at once; the immediate run
        // draws the empty ring.
        removeCallbacks(tick);
        start = SystemClock.uptimeMillis();
        tick.run();
    }

    public void stopDraw() {
        removeCallbacks(tick);
        progress = 0;
        invalidate();
    }

    public void reset() {
        stopDraw();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFBBDEFB);
        canvas.drawCircle(cx, cy, r * 0.8f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.15f);
        paint.setColor(0xFF1E88E5);
        ring.set(cx - r * 0.9f, cy - r * 0.9f, cx + r * 0.9f, cy + r * 0.9f);
        // Starts at the top (-90°) and runs clockwise; the text is drawn afterwards so it stays
        // above the ring.
        canvas.drawArc(ring, -90, 360 * progress, false, paint);
        super.onDraw(canvas);
    }
}
