/*
 * The only state is opened, so the switch shows whatever the last setOpened call set. A listener
 * that never calls setOpened leaves it unchanged after a tap. Without a listener, a tap does
 * nothing.
 */
package object.p2pipcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a track and a knob. A tap only tells the listener which way the user
 * wants it (toggleToOn when off, toggleToOff when on); the listener moves it with setOpened.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (opened) {
                    listener.toggleToOff(SwitchView.this);
                } else {
                    listener.toggleToOn(SwitchView.this);
                }
            }
        });
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        // invalidate must run on the UI thread, so a call from another thread has to be posted to
        // it.
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        // Asks for 52 by 30 dp. For example, that is 156 by 90 px at density 3, which resolveSize
        // then trims to the parent's limits.
        setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec),
                resolveSize((int) (30 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // r is half the height, so the track ends are full semicircles. The knob's radius is r -
        // 3, so it sits 3 px inside the track, centred at r from the left when off and at w - r
        // when on.
        float r = h / 2;
        paint.setColor(opened ? 0xFF4CAF50 : 0xFFBDBDBD);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(opened ? w - r : r, r, r - 3, paint);
    }
}
