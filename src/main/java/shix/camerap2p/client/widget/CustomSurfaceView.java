package shix.camerap2p.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * Stand-in for the video renderer: a plain SurfaceView whose surface the screen hands to the
 * native layer (JniClient.setSurface). It keeps its parent's size and edges and reports a tap
 * through OnClickListener.onClick().
 */
public class CustomSurfaceView extends SurfaceView {

    /**
     * A tap callback with no view argument, separate from View.OnClickListener.
     */
    public interface OnClickListener {
        void onClick();
    }

    private OnClickListener listener;
    private int fatherW, fatherH, fatherTop, fatherBottom;

    public CustomSurfaceView(Context context) {
        super(context);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setFatherW_H(int w, int h) {
        fatherW = w;
        fatherH = h;
    }

    public void setFatherTopAndBottom(int top, int bottom) {
        fatherTop = top;
        fatherBottom = bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires on lift, for every gesture, drags included.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onClick();
        }
        // Every event is consumed, so this view keeps receiving the gesture and its parent never
        // sees the tap.
        return true;
    }
}
