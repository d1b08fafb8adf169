/*
 * Base for dialogs that show one inflated layout in a centered, wrap-content AlertDialog and
 * report to an OnDialogEventListener. Subclasses supply getLayoutId, call configDialog to show,
 * and call onDismiss to close and drop references.
 */
package shix.camerap2p.client.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class AbsbaseDialog {
    protected OnDialogEventListener listener;
    protected  View view;
    protected  Context context;
    protected  AlertDialog dialog;
    private  WindowManager.LayoutParams layoutParams;
    public abstract   int getLayoutId();
    /**
     * getLayoutId runs here, before the subclass's own fields are set, so it must return a fixed
     * id.
     */
    public AbsbaseDialog(Context context){
        this.context=context;
        view = LayoutInflater.from(context).inflate(getLayoutId(), null);
    }

    public  void  setListener(OnDialogEventListener listener){
        this.listener=listener;
    }

    protected void configDialog(boolean isCancelable){
        dialog = new AlertDialog.Builder(context).create();
        // The content view is set after show, replacing what the dialog builds on showing; after
        // onDismiss view is null, so the same instance cannot be shown again.
        dialog.show();
        layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setContentView(view, layoutParams);
        dialog.setCancelable(isCancelable);
    }

    public  void  onDismiss(){
        if (view != null) {
            view = null;
        }
        if (layoutParams != null) {
            layoutParams = null;
        }

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
