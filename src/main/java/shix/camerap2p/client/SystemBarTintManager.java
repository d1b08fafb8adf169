package shix.camerap2p.client;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Draws a plain coloured view behind a translucent status bar. The view is added to the decor
 * view once per window and reused by later managers of the same activity.
 */
public class SystemBarTintManager {
    private static final String TAG = "status_bar_tint";
    private View statusBarView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        statusBarView = decor.findViewWithTag(TAG);
        if (statusBarView == null) {
            int height = 0;
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                height = activity.getResources().getDimensionPixelSize(id);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;
            statusBarView = new View(activity);
            statusBarView.setTag(TAG);
            statusBarView.setVisibility(View.GONE);
            decor.addView(statusBarView, params);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        statusBarView.setBackgroundResource(res);
    }
}
