package object.p2pipcam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Renderer stand-in: a plain View in place of the GL video renderer. It draws the Y plane of the
 * last YUV420 frame as grey, into the matrix rectangle (origin bottom-left, as in GL) once one is
 * set, else over the whole view.
 */
public class MyLiveViewGLMonitor extends View {

    public interface OnfigCangeInterface {
        void CallBackOnfigStatu(int param);
    }

    // The zoom rectangle the screens move around, and the view's size.
    public int left, bottom, width, height;
    public float screen_width, screen_height;

    private OnfigCangeInterface figListener;
    private int touchMove;
    private int state;
    private volatile Bitmap frame;

    public MyLiveViewGLMonitor(Context context) {
        super(context);
    }

    public MyLiveViewGLMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFigListener(OnfigCangeInterface listener) {
        figListener = listener;
    }

    // 0 tap, 1 one-finger drag, 2 pinch.
    public void setTouchMove(int touchMove) {
        this.touchMove = touchMove;
    }

    public int getTouchMove() {
        return touchMove;
    }

    // 0 normal, 1 zoomed.
    public void setState(int state) {
        this.state = state;
    }

    public void setMatrix(int left, int bottom, int width, int height) {
        this.left = left;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
        postInvalidate();
    }

    // Any thread: keeps the frame's Y plane as a grey bitmap and redraws.
    public void setYuvFrameData(byte[] yuv, int w, int h) {
        // Reads only the first w*h bytes (the Y plane), so yuv needs at least that many.
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int y = yuv[i] & 0xff;
            // The same byte in red, green and blue with full alpha gives grey; for example, y 128
            // gives 0xff808080.
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        // Each frame gets a new bitmap; the volatile field hands it whole to the UI thread.
        frame = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screen_width = w;
        screen_height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Read once, so a frame that arrives during the draw cannot swap the bitmap halfway.
        Bitmap bmp = frame;
        if (bmp == null) {
            return;
        }
        // Turns the bottom-left origin into Canvas's top-left: a view 1000 high with bottom 100
        // and height 300 draws from 600 to 900.
        Rect dst = width == 0 || height == 0 ? new Rect(0, 0, getWidth(), getHeight())
                : new Rect(left, getHeight() - bottom - height, left + width, getHeight() - bottom);
        canvas.drawBitmap(bmp, null, dst, null);
    }
}
