/*
 * One shared instance builds a new AlertDialog from a layout on every showDialog call, first
 * dismissing one that is still showing. It reports which button was pressed together with the
 * caller's tag. The listener and cancelable flag are instance state shared by all callers, so each
 * caller sets them before showDialog.
 */
package shix.camerap2p.client.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import licon.camerap2p.client.R;

/**
 * Shared yes/no dialog. The listener gets the tag given to showDialog.
 */
public class DialogForConfirm {
    private static DialogForConfirm instance;
    private OnButtonClickListener listener;
    /**
     * Read only when a dialog is built, so a change affects the next showDialog, not the dialog
     * already showing.
     */
    private boolean cancelable = true;
    private AlertDialog dialog;

    public interface OnButtonClickListener {
        void onConfirm(int tag);

        void onCancel(int tag);
    }

    public static synchronized DialogForConfirm getInstance() {
        if (instance == null) {
            instance = new DialogForConfirm();
        }
        return instance;
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setCanceleable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    // A null message shows a general "are you sure" text.
    public void showDialog(Context ctx, String message, final int tag) {
        // Keeps at most one confirm dialog on screen at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_confirm, null);
        TextView tvMsg = view.findViewById(R.id.tv_confirm_msg);
        if (message != null) {
            tvMsg.setText(message);
        }
        final AlertDialog d = new AlertDialog.Builder(ctx).setView(view).create();
        // No cancel listener is set, so closing by back press calls neither onConfirm nor
        // onCancel.
        d.setCancelable(cancelable);
        view.findViewById(R.id.btn_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so the listener set most recently is
                // called, even if it changed after the dialog was shown.
                d.dismiss();
                if (listener != null) {
                    listener.onConfirm(tag);
                }
            }
        });
        view.findViewById(R.id.btn_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                if (listener != null) {
                    listener.onCancel(tag);
                }
            }
        });
        dialog = d;
        d.show();
    }
}
