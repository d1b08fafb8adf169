/*
 * Shows a camera's identity (P2P id, hardware and firmware) read over JniClient, and lets the user
 * reboot or reset it after a confirmation dialog. onCreate reads the intent extras, shows a
 * spinner, schedules a 3 s timeout, registers with BridgeService and DialogForConfirm, and only
 * then sends the device-info request. The reply arrives in CallBackSHIXJasonCommon, which parses a
 * cmd "101" message into deviceInfoModel and posts DEVICEINFOPARAMS to mHandler, so the views are
 * filled on the main thread. successFlag is shared between that handler step and the timeout
 * runnable, and onDestroy undoes both registrations.
 */
package shix.camerap2p.client.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatec.ipc.BridgeService;

import licon.camerap2p.client.R;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogForConfirm;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.DeviceInfoModel;

public class SettingDeviceInfoActivity extends BaseActivity implements
        View.OnClickListener, GestureDetector.OnGestureListener,
        View.OnTouchListener, BridgeService.SHIXCOMMONInterface, DialogForConfirm.OnButtonClickListener {
    /**
     * Camera parameters from the "camera_param_bean" extra; its user and password go with every
     * command, and the request in onCreate and the commands in onConfirm call its getters
     * directly.
     */
    CameraParamsVo bean;
    private String TAG = "SettingDeviceInfoActivity";
    private String strDID = null;
    private String cameraName = null;
    /**
     * Set to true once a device-info reply is handled; the timeout runnables read it to decide
     * whether to act.
     */
    private boolean successFlag = false;
    /**
     * Delay in milliseconds for the loading timeout, so 3000 means 3 seconds.
     */
    private final int TIMEOUT = 3000;
    private final int DEVICEINFOPARAMS = 3;
    /**
     * Uses this activity as its listener; every callback below does nothing or returns false, so
     * detected gestures are reported as unhandled.
     */
    private GestureDetector gestureDetector = new GestureDetector(this);
    private DeviceInfoModel deviceInfoModel;
    JSONObject jsonObject;
    /**
     * Created during field initialization on the main thread, so handleMessage runs there even
     * when the reply callback does not.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEVICEINFOPARAMS:
                    // The flag is set before the dialog is cancelled so that the pending timeout
                    // runnable finds it true and does nothing.
                    successFlag = true;
                    progressDialog.cancel();
                    // The spinner is already cancelled at this point; with no model the text views
                    // keep their layout values.
                    if (deviceInfoModel == null) {
                        return;
                    }
                    tv_id.setText(deviceInfoModel.getP2pid());
                    tv_mode.setText(deviceInfoModel.getHardware());
                    tv_ver.setText(deviceInfoModel.getFirmware());
                    break;
            }
        }
    };
    private Button btnOk = null;
    private Button btnCancel = null;
    private ProgressDialog progressDialog = null;
    /**
     * Posted from onCreate; after TIMEOUT, if no reply has been handled, it closes the spinner and
     * leaves the fields unfilled.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (! successFlag) {
                progressDialog.dismiss();
            }
        }
    };
    private TextView tv_id, tv_mode, tv_ver;
    RelativeLayout mRelSer;
    TextView mTvSerNo;
    /**
     * Posted only by setTimeOut; it shows a failure toast if no success was recorded before it
     * runs.
     */
    private Runnable settingRunnable = new Runnable() {
        public void run() {
            if (! successFlag) {
                successFlag = false;
                showToast(R.string.alerm_set_failed);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Created up front so that setDeviceInfo has a model to serialize even before any reply
        // arrives.
        deviceInfoModel = new DeviceInfoModel();
        // Must run before findView, which reads bean to decide whether to show the serial-number
        // row.
        getDataFromOther();
        setContentView(R.layout.settingdeviceinfo);
        progressDialog = new ProgressDialog(SettingDeviceInfoActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.dialog_msg_data_loading));
        progressDialog.show();
        mHandler.postDelayed(runnable, TIMEOUT);
        findView();
        setListener();
        // Registered before the request goes out so the reply cannot arrive while no listener is
        // in place.
        BridgeService.addSHIXCOMMONInterface(this);
        DialogForConfirm.getInstance().setListener(this);
        // Its reply comes back as a cmd 101 message through CallBackSHIXJasonCommon.
        JniClient.transferMessage(strDID, CommonUtil.SHIX_GetDeviceInfo(bean.getUser(), bean.getPwd()), 0);
        ((TextView) findViewById(R.id.tv_camera_setting)).setTextColor(getResources().getColor(StyleCommon.Color_All_Top_Title));
        btnCancel.setTextColor(getResources().getColor(StyleCommon.STYLE_ALL_BACK_Textcolor));
        findViewById(R.id.topView).setBackgroundColor(getResources().getColor(StyleCommon.Color_All_Backgroud));
        findViewById(R.id.Relative_top).setBackgroundColor(getResources().getColor(StyleCommon.Color_All_Top_Bg));
        btnOk.setTextColor(getResources().getColor(StyleCommon.Color_All_Button_Text));
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
    }

    @Override
    protected void onPause() {
        // Applies the slide-out animation whenever this screen loses the foreground, not only when
        // it finishes.
        overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        super.onPause();
    }

    private void setListener() {
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Returning true for the back key consumes it, so the user cannot close the spinner; only
        // a reply or the timeout closes it.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });

    }

    public void onClick(View v) {
        // Gives 10 ms of haptic feedback when the ISVISI setting is on.
        if (ContentCommon.ISVISI) {
            CommonUtil.Vibrate(this, 10);
        }
        switch (v.getId()) {
            case R.id.alerm_cancel:
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
                break;
            case R.id.alerm_ok:
                setDeviceInfo();
                break;
            case R.id.btn_reboot:
                // Reboot and reset only open the confirmation; the button id is passed as the
                // dialog id, and onConfirm switches on it to send the command.
                DialogForConfirm.getInstance().showDialog(SettingDeviceInfoActivity.this, null, R.id.btn_reboot);
                break;
            case R.id.btn_reset:
                DialogForConfirm.getInstance().showDialog(SettingDeviceInfoActivity.this, null, R.id.btn_reset);
                break;
            case R.id.btn_reset1:
                DialogForConfirm.getInstance().showDialog(SettingDeviceInfoActivity.this, null, R.id.btn_reset1);
                break;
            default:
                break;
        }
    }


    /**
     * Serializes the current model with the camera credentials, sends it, and closes the screen
     * without waiting for any reply.
     */
    private void setDeviceInfo() {
        if (deviceInfoModel == null) {
            deviceInfoModel = new DeviceInfoModel();
        }

        String cmd = null;
        try {
            cmd = DeviceInfoModel.toJson(deviceInfoModel, bean.getUser(), bean.getPwd());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonUtil.Log(1, "SHIXTRANS setAlermsend:" + cmd);
        BridgeService.addSHIXCOMMONInterface(this);
        JniClient.transferMessage(strDID, cmd, 0);
        finish();
    }

    /**
     * Clears the flag and schedules settingRunnable on mHandler.
     */
    private void setTimeOut() {
        successFlag = false;
        mHandler.postAtTime(settingRunnable, TIMEOUT);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Returning false means this listener never consumes a touch.
     */
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * The serial-number row becomes visible only when bean exists and carries a non-empty udid.
     */
    private void findView() {
        btnOk = findViewById(R.id.alerm_ok);
        btnCancel = findViewById(R.id.alerm_cancel);
        tv_id = findViewById(R.id.tv_id);
        tv_mode = findViewById(R.id.tv_mode);
        tv_ver = findViewById(R.id.tv_ver);
        mRelSer = (RelativeLayout) findView(R.id.rel_ser_no);
        mTvSerNo = (TextView) findView(R.id.tv_ser_no);
        findViewById(R.id.btn_reboot).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_reset1).setOnClickListener(this);
        if (bean != null && !TextUtils.isEmpty(bean.getUdid())) {
            mRelSer.setVisibility(View.VISIBLE);
            mTvSerNo.setText(bean.getUdid());
        }
    }

    /**
     * Reads the "cameraid", "camera_name" and "camera_param_bean" extras that the opening screen
     * has to supply.
     */
    private void getDataFromOther() {
        Intent intent = getIntent();
        strDID = intent.getStringExtra("cameraid");
        cameraName = intent.getStringExtra("camera_name");
        bean = (CameraParamsVo) intent.getSerializableExtra("camera_param_bean");
    }

    @Override
    protected void onDestroy() {
        // DialogForConfirm is reached through getInstance, so the listener set in onCreate would
        // otherwise stay attached after this screen is gone.
        super.onDestroy();
        DialogForConfirm.getInstance().setListener(null);
        BridgeService.removeSHIXCOMMONInterface(this);
    }

    /**
     * Acts only on messages whose "cmd" reads as "101"; org.json getString also turns a numeric
     * 101 into "101". Other messages are ignored, and malformed JSON is only logged.
     */
    public void CallBackSHIXJasonCommon(String did, String data) {
        try {
            jsonObject = new JSONObject(data);
            if (jsonObject.has("cmd") && jsonObject.getString("cmd").equals("101")) {
                // The field is replaced before the message is sent, because handleMessage reads
                // the field and not the message.
                deviceInfoModel = DeviceInfoModel.jsonToModel(data);
                mHandler.sendEmptyMessage(DEVICEINFOPARAMS);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onCancel(int id) {
    }

    @Override
    public void onConfirm(int id) {
        // Reboot sends the reboot command, btn_reset sends the reset command with 1 and btn_reset1
        // with 0. Each then broadcasts "myback" and closes the screen.
        switch (id) {
            case R.id.btn_reboot:
                JniClient.transferMessage(strDID, CommonUtil.SHIX_Control_Reboot(bean.getUser(), bean.getPwd()), 0);
                sendBroadcast(new Intent("myback"));
                finish();
                break;
            case R.id.btn_reset:
                JniClient.transferMessage(strDID, CommonUtil.SHIX_Control_Reset(bean.getUser(), bean.getPwd(), 1), 0);
                sendBroadcast(new Intent("myback"));
                finish();
                break;
            case R.id.btn_reset1:
                JniClient.transferMessage(strDID, CommonUtil.SHIX_Control_Reset(bean.getUser(), bean.getPwd(), 0), 0);
                sendBroadcast(new Intent("myback"));
                finish();
                break;
        }
    }
}
