package shix.camerap2p.client.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import licon.camerap2p.client.R;

/**
 * Shared "please wait" dialog with an optional progress text and auto-close timer.
 * setCancel and setCanFinish apply to the next show (or the current one); onDismiss and a cancel
 * by the user restore the defaults: cancelable, not finishing, DEFAULT_COUNT seconds.
 */
public class DialogLoading {
    private static final int DEFAULT_COUNT = 10;
    private static DialogLoading instance;
    /**
     * Main looper, so the timeout closes the dialog on the UI thread whichever thread calls
     * startTime.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;
    private TextView tvPercent;
    private boolean cancel = true;
    // When set, a cancel by the user also finishes the activity the dialog was shown on.
    private boolean canFinish = false;
    private int count = DEFAULT_COUNT;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            onDismiss();
        }
    };

    public static synchronized DialogLoading getInstance() {
        if (instance == null) {
            instance = new DialogLoading();
        }
        return instance;
    }

    public void showDialog(final Context ctx, String msg) {
        // Only one loading dialog at a time; the new one replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.tv_loading_msg)).setText(msg);
        tvPercent = view.findViewById(R.id.tv_loading_percent);
        dialog = new AlertDialog.Builder(ctx).setView(view).create();
        dialog.setCancelable(cancel);
        // A touch outside never closes it; when cancelable, the back key does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Read first, because onDismiss resets canFinish to false.
                boolean finish = canFinish;
                onDismiss();
                // Only an Activity context can be finished; other contexts just close the dialog.
                if (finish && ctx instanceof Activity) {
                    ((Activity) ctx).finish();
                }
            }
        });
        dialog.show();
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
        // Also applies to the dialog already showing.
        if (dialog != null) {
            dialog.setCancelable(cancel);
        }
    }

    public void setCanFinish(boolean canFinish) {
        this.canFinish = canFinish;
    }

    // Seconds until startTime's timer closes the dialog.
    public void setCount(int count) {
        this.count = count;
    }

    public void startTime(Activity activity) {
        handler.removeCallbacks(timeout);
        // Restarts any running timer. The long multiply avoids int overflow; count 10 gives 10000
        // ms.
        handler.postDelayed(timeout, count * 1000L);
    }

    // Progress text such as "25.0%".
    public void setPercentText(String text) {
        // tvPercent is null when no dialog has been shown since the last onDismiss; the text is
        // then dropped.
        if (tvPercent != null) {
            tvPercent.setVisibility(View.VISIBLE);
            tvPercent.setText(text);
        }
    }

    // Safe when nothing is showing.
    public void onDismiss() {
        // Also stops a pending timeout, so it cannot close a dialog shown later.
        handler.removeCallbacks(timeout);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        tvPercent = null;
        cancel = true;
        canFinish = false;
        count = DEFAULT_COUNT;
    }
}
