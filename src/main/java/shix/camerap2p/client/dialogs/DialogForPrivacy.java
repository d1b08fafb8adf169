/*
 * Wires the agree and disagree buttons, then hands display to the base class's configDialog. A
 * press on either button first saves that the notice was shown, then closes the dialog. Agree is
 * reported as onConfirm and disagree as onCancel, both with flag 0.
 */
package shix.camerap2p.client.dialogs;

import android.content.Context;
import android.view.View;

import com.heart.base.utils.SharedPreferenceUtil;

import licon.camerap2p.client.R;

/**
 * The privacy notice shown on first start. Either answer is recorded, so it is shown once.
 */
public class DialogForPrivacy extends AbsbaseDialog implements View.OnClickListener {
    private static final int FLAG = 0;

    public DialogForPrivacy(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_privacy;
    }

    public void show() {
        view.findViewById(R.id.btn_privacy_agree).setOnClickListener(this);
        view.findViewById(R.id.btn_privacy_disagree).setOnClickListener(this);
        configDialog(false);
    }

    @Override
    public void onClick(View v) {
        // Saved before the dialog closes or the listener runs, whichever button was pressed.
        SharedPreferenceUtil.saveHasShowPrivacy(true);
        boolean agree = v.getId() == R.id.btn_privacy_agree;
        // Closes the dialog before the listener is told the answer.
        onDismiss();
        if (listener != null) {
            if (agree) {
                listener.onConfirm(FLAG);
            } else {
                listener.onCancel(FLAG);
            }
        }
    }
}
