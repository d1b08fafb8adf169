/*
 * Shows a saved alarm picture in a centered dialog with Cancel and Share buttons. One shared
 * instance is used: showDialog builds a fresh view, loads the file with Glide and shows an
 * AlertDialog, and the dismiss listener and onDismiss clear the held view, params and dialog.
 * Share sends the picture to the system chooser through a content URI.
 */
package shix.camerap2p.client.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;

import licon.camerap2p.client.R;

import shix.camerap2p.client.mode.AlarmLogVo;
import shix.camerap2p.client.utils.Constant;

public class DialogForAlarmImage {
    WindowManager.LayoutParams layoutParams;
    AlertDialog dialog;
    /**
     * Created lazily on the first getInstance and held in a static field; its fields refer only to
     * the dialog opened last.
     */
    static DialogForAlarmImage instance;
    View view;
    ImageView mIvImage;
    LinearLayout linearLayout;
    Button mBtnCancel, mBtnShare;
    /**
     * Picture of the dialog opened last; the Share button reads this field.
     */
    File file;

    private DialogForAlarmImage() {
    }

    public static DialogForAlarmImage getInstance() {
        if (instance == null)
            instance = new DialogForAlarmImage();
        return instance;
    }

    public void showDialog(Activity activity, AlarmLogVo alarmLogVo, String did) {
        // Path is FACE_SAMPLE_PATH followed by DID, an underscore and the event name, e.g. DID ABC
        // and name 1.jpg give FACE_SAMPLE_PATH + ABC_1.jpg; length() is 0 for a missing file as
        // well as an empty one, so both end in the toast.
        String imagePath = Constant.FACE_SAMPLE_PATH + did + "_" + alarmLogVo.getName();
        file = new File(imagePath);
        if (file.length() == 0) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_pic_for_event), Toast.LENGTH_SHORT).show();
            return;
        }
        // One picture at a time: a dialog still open (a quick second tap) is closed first.
        onDismiss();
        view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_alarm_image, null);
        linearLayout = view.findViewById(R.id.lin_delete);
        mIvImage = view.findViewById(R.id.iv_alarm_iamge_dailog);
        mBtnCancel = view.findViewById(R.id.btn_cancel);
        mBtnShare = view.findViewById(R.id.btn_share);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(activity, file);
            }
        });
        // Glide loads the image asynchronously and scales it to fit the ImageView.
        Glide.with(activity).load(file).fitCenter().into(mIvImage);

        dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view, layoutParams);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the singleton's references once the dialog closes, unless they are a newer
                // dialog's. The dialog is no longer showing here, so dismiss is not called again.
                if (dialog == DialogForAlarmImage.instance.dialog)
                    DialogForAlarmImage.instance.onDismiss();
            }
        });
    }

    /**
     * Each field is null-checked, so calling this again after the references are cleared does
     * nothing more.
     */
    public void onDismiss() {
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

    private void shareImage(Context context, File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri uri = Constant.getImageContentUri(context, file);
        // Read permission on the URI is granted to the receiving app only on API levels above 23.
        if (Build.VERSION.SDK_INT > 23) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // The chooser is started from the given context, and the dialog stays open while sharing.
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.n_ipc_share_title)));
    }
}
