/*
 * Collects a camera's id, user, password and name, and on save packs them into a broadcast limited
 * to this app's package, then closes. The broadcast also carries the option read from the
 * launching intent and the id the camera had before editing. In edit mode the fields are first
 * filled from the launching intent's extras. The two extra buttons only open the
 * device-configuration screens and pass nothing on.
 */
package shix.camerap2p.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import licon.camerap2p.client.R;

/**
 * Adds a camera, or edits one (extra camera_option 2 with its name, id, user and password). Save
 * sends the camera-info broadcast that the camera list handles, then closes.
 */
public class AddCameraActivity extends BaseActivity implements View.OnClickListener {

    private EditText didEdit, userEdit, pwdEdit, nameEdit;
    // Any value but 2 and 3 makes the camera list add the camera.
    private int option;
    /**
     * Stays null unless option is 2. In that case it holds the id from the launching intent, and
     * it is sent as camera_old_id even if the user changed the id field.
     */
    private String oldDid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera);
        didEdit = (EditText) findView(R.id.add_did);
        userEdit = (EditText) findView(R.id.add_user);
        pwdEdit = (EditText) findView(R.id.add_pwd);
        nameEdit = (EditText) findView(R.id.add_name);
        findView(R.id.add_save).setOnClickListener(this);
        Intent intent = getIntent();
        // Defaults to 1 when the extra is absent, which is the add path.
        option = intent.getIntExtra("camera_option", 1);
        if (option == 2) {
            ((TextView) findView(R.id.add_title)).setText(R.string.hub_edit_camera);
            oldDid = intent.getStringExtra("cameraid");
            didEdit.setText(oldDid);
            userEdit.setText(intent.getStringExtra("camera_user"));
            pwdEdit.setText(intent.getStringExtra("camera_pwd"));
            nameEdit.setText(intent.getStringExtra("camera_name"));
        }
        findView(R.id.add_by_ap).setOnClickListener(v -> startActivity(new Intent(this, DevicesConfigActivity.class)));
        findView(R.id.add_by_qr).setOnClickListener(v -> startActivity(new Intent(this, WifiConfigActivity.class)));
    }

    @Override
    public void onClick(View v) {
        String did = didEdit.getText().toString().trim();
        // Only the id is required; the name, user and password may be empty strings.
        if (did.isEmpty()) {
            showToast(R.string.hub_id_empty);
            return;
        }
        Intent intent = new Intent("object.newui.client.camerainforeceiver");
        // Delivery is limited to receivers inside this app's package.
        intent.setPackage(getPackageName());
        intent.putExtra("camera_option", option);
        intent.putExtra("camera_name", nameEdit.getText().toString().trim());
        intent.putExtra("cameraid", did);
        intent.putExtra("camera_user", userEdit.getText().toString().trim());
        // The password is the only field not trimmed, so its leading and trailing spaces are kept.
        intent.putExtra("camera_pwd", pwdEdit.getText().toString());
        // Null in add mode, because oldDid is only set when option is 2.
        intent.putExtra("camera_old_id", oldDid);
        sendBroadcast(intent);
        finish();
    }
}
