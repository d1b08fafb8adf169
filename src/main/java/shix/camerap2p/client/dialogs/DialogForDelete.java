/*
 * Asks for confirmation before deleting a face, naming the face in the message. Only the positive
 * button reaches the shared listener, which receives the same object passed to showDialog. The
 * negative button and a back press just close the dialog.
 */
package shix.camerap2p.client.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import licon.camerap2p.client.R;

import shix.camerap2p.client.mode.FaceModelVo;

/**
 * Shared "delete this face?" dialog: FaceListAdapter shows it, the listener (the face list screen)
 * sends the delete.
 */
public class DialogForDelete {
    private static DialogForDelete instance;
    /**
     * One listener serves every caller: the last setListener wins, and it is read when the button
     * is pressed.
     */
    private onDeleteListener listener;

    public interface onDeleteListener {
        void onDelete(FaceModelVo vo);
    }

    public static synchronized DialogForDelete getInstance() {
        if (instance == null) {
            instance = new DialogForDelete();
        }
        return instance;
    }

    public void setListener(onDeleteListener listener) {
        this.listener = listener;
    }

    public void showDialog(Context ctx, final FaceModelVo vo) {
        new AlertDialog.Builder(ctx)
                .setMessage(ctx.getString(R.string.face_delete_msg, vo.getName()))
                .setPositiveButton(R.string.face_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDelete(vo);
                        }
                    }
                })
                .setNegativeButton(R.string.face_cancel, null)
                .show();
    }
}
