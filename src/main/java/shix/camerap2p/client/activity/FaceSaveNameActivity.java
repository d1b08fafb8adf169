/*
 * Shows a captured face bitmap and saves it on the camera under a name the user types. onClick
 * checks the name, sends the save request and starts TimeThread, a countdown of about 14 seconds.
 * CallBackSHIXJasonCommon marks that a reply came, which ends the countdown, and posts success or
 * failure to MyHandler. A countdown that reaches zero posts a timeout instead. Every outcome
 * dismisses the loading dialog and finishes the screen.
 */
package shix.camerap2p.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatec.ipc.BridgeService;

import java.lang.ref.WeakReference;

import licon.camerap2p.client.R;

import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogLoading;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.UserFaceModel;

/**
 * 保存人脸名字页面
 *
 */

public class FaceSaveNameActivity extends BaseActivity implements BridgeService.SHIXCOMMONInterface, View.OnClickListener {

    ImageView mIvFace;
    Button mSubmit;
    EditText mEditName;
    MyHandler handler;
    int mWidth;
    int mHeight;
    Bitmap bitmap;
    /**
     * Seconds left in the countdown. startTime resets it before each request.
     */
    int timeout = 15;
    String ssid;
    /**
     * Written by the callback thread and onDestroy and read by TimeThread. volatile lets the timer
     * see the change without locking.
     */
    volatile boolean hasCallBack = false;
    String mInputName;
    String mCameraName;
    CameraParamsVo bean;
    int postion;
    int face_id;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_save_name_face);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        initView();
        initData();
    }

    void initView() {
        mIvFace = findViewById(R.id.iv_face);
        mSubmit = findViewById(R.id.btn_submit);
        mEditName = findViewById(R.id.ed_user_name_face);
        mSubmit.setOnClickListener(this);

    }

    /**
     * The bitmap width, height and face_id come from the caller and are sent back unchanged in the
     * save request.
     */
    void initData() {
        handler = new MyHandler(this);
        mWidth = getIntent().getIntExtra("bitmap_width", 0);
        mHeight = getIntent().getIntExtra("bitmap_height", 0);
        bitmap = getIntent().getParcelableExtra("bitmap");
        face_id = getIntent().getIntExtra("face_id", -1);
        mIvFace.setImageBitmap(bitmap);
        ssid = getIntent().getStringExtra("cameraid");
        mCameraName = getIntent().getStringExtra("camera_name");
        bean = (CameraParamsVo) getIntent().getSerializableExtra("camera_param_bean");
        postion = getIntent().getIntExtra("index", -1);
    }


    @Override
    public void CallBackSHIXJasonCommon(String did, String json) {
        Log.e("save name",json);
        // Set before parsing, so even a reply without a result field stops the countdown. Such a
        // reply posts nothing, and the dialog stays open.
        hasCallBack = true;
        try {
            JSONObject response = new JSONObject(json);
            if (response.has("result")) {
                if (response.getInt("result") == 0) {
                    handler.sendEmptyMessage(1018);
                } else {
                    Message message = new Message();
                    message.what = 1011;
                    message.arg1 = response.getInt("result");
                    handler.sendMessage(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 人脸操作回调结果
     *
     * @param code
     * @return
     */
    public String getFaceResultMessage(int code) {

        return getResources().getString(UserFaceModel.responseCode.get(code));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        mInputName = mEditName.getText().toString().trim();
        // The trimmed name must be 1 to 23 characters. An empty name or one with 24 or more
        // characters does nothing and shows no message.
        if (mInputName.length() > 0 && mInputName.length() < 24) {
            try {
                DialogLoading.getInstance().showDialog(FaceSaveNameActivity.this, getResources().getString(R.string.dialog_msg_save_msg));
                DialogLoading.getInstance().startTime(FaceSaveNameActivity.this);
                // Registers right before sending so the reply reaches this screen.
                BridgeService.addSHIXCOMMONInterface(this);
                JniClient.transferMessage(ssid, UserFaceModel.toJsonString(mInputName, mWidth, mHeight, face_id, bean.getUser(), bean.getPwd()), 0);
                startTime();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void startTime() {
        // Resetting both values lets a second tap start a fresh 15-step countdown.
        timeout = 15;
        hasCallBack = false;
        new TimeThread().start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BridgeService.removeSHIXCOMMONInterface(this);
        handler.removeMessages(2010);
        handler.removeMessages(1010);
        handler.removeMessages(1011);
        // Setting this makes a running TimeThread stop at its next check. The queued messages are
        // removed so none reaches the destroyed screen.
        hasCallBack = true;
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    class TimeThread extends Thread {

        @Override
        public void run() {
            // Each pass decrements before sleeping. Starting at 15, passes 1 to 14 sleep one
            // second each, and pass 15 reaches 0 and posts 2010, about 14 seconds after the
            // request.
            while (timeout > 0 && !hasCallBack && !FaceSaveNameActivity.this.isFinishing()) {
                timeout--;
                if (0 == timeout) {
                    handler.sendEmptyMessage(2010);
                    return;
                }
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * handler更新UI
     */
    class MyHandler extends Handler {
        WeakReference<Activity> weakReference;

        public MyHandler(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every message, so the dialog closes whichever outcome arrives first.
            DialogLoading.getInstance().onDismiss();
            switch (msg.what) {
                case 1018:
                    Toast.makeText(FaceSaveNameActivity.this, getResources().getString(R.string.save_success_face), Toast.LENGTH_SHORT).show();
                    // On success the screen opens FaceManageActivity with the camera extras and
                    // finishes. On failure or timeout it only finishes.
                    intent = new Intent(FaceSaveNameActivity.this, FaceManageActivity.class);
                    intent.putExtra("cameraid", ssid);
                    intent.putExtra("camera_name", mCameraName);
                    intent.putExtra("camera_param_bean", bean);
                    startActivity(intent);
                    finish();
                    break;
                case 1011:
                    Toast.makeText(FaceSaveNameActivity.this, getFaceResultMessage(msg.arg1), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2010:
                    Toast.makeText(FaceSaveNameActivity.this, getResources().getString(R.string.pppp_status_connect_timeout), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    }
}
