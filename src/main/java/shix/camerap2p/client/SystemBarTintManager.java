package shix.camerap2p.client;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

/**
 * Draws a plain coloured view behind a translucent status bar. The view is added to the decor
 * view once per window and reused by later managers of the same activity. It is as high as the
 * top inset the window gives, so it covers the status bar and none of the content.
 */
public class SystemBarTintManager {
    private static final String TAG = "status_bar_tint";
    private View statusBarView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tag finds the view an earlier manager added, so a window never gets two.
        statusBarView = decor.findViewWithTag(TAG);
        if (statusBarView == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, 0);
            params.gravity = Gravity.TOP;
            statusBarView = new View(activity);
            statusBarView.setTag(TAG);
            statusBarView.setVisibility(View.GONE);
            ViewCompat.setOnApplyWindowInsetsListener(statusBarView, (v, insets) -> {
                // Follows the top inset each time insets are applied; returning them unchanged
                // lets other views receive them too.
                v.getLayoutParams().height = insets.getSystemWindowInsetTop();
                v.requestLayout();
                return insets;
            });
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
