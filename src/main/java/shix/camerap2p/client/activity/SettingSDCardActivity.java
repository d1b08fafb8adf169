/*
 * Shows an SD card's total size, free space, free percentage and status as reported by the camera,
 * and formats the card after a confirmation. onCreate shows a spinner, schedules a 3 s timeout,
 * registers with BridgeService and DialogForConfirm, and requests the SD parameters when bean is
 * present. A cmd 109 reply is parsed into sdModel and posted as PARAMS, so handler renders it on
 * the main thread and sets successFlag, which the timeout runnable checks. A confirmed format
 * sends the format command, blocks the screen with a dialog for 20 s, and then requests the
 * parameters again so the same PARAMS path refreshes the display.
 */
package shix.camerap2p.client.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatec.ipc.BridgeService;

import java.util.List;

import licon.camerap2p.client.R;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogForConfirm;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.SDCardModel;

public class SettingSDCardActivity extends BaseActivity implements
        View.OnClickListener, BridgeService.SHIXCOMMONInterface, DialogForConfirm.OnButtonClickListener {

    private TextView tvSdTotal = null;
    private TextView tvSdRemain = null;
    private TextView tvSdRemainPresent = null;
    private TextView tvSdStatus = null;
    private Button btnBack = null;
    private Button btnOk = null;
    private Button set_sd_format;
    private final int TIMEOUT = 3000;
    private String strDID = null;
    CameraParamsVo bean;
    private ProgressDialog progressDialog = null;
    private ProgressDialog formatDialog = null;
    private boolean successFlag = false;
    private final int FAILED = 0;
    private final int SUCCESS = 1;
    private final int PARAMS = 2;
    JSONObject jsonObject;
    /**
     * Starts as an empty model from onCreate and is replaced by each parsed cmd 109 reply.
     */
    private SDCardModel sdModel;
    /**
     * Built during field initialization on the main thread, so every view update below runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case FAILED:
                    showToast(R.string.sdcard_set_failed);
                    break;
                case SUCCESS:
                    showToast(R.string.sdcard_set_success);
                    finish();
                    overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
                    break;
                case PARAMS:
                    // The flag is set before dismissing so that a pending timeout finds it true
                    // and does nothing.
                    successFlag = true;
                    progressDialog.dismiss();
                    tvSdTotal.setText(sdModel.getTotal() + "M");
                    tvSdRemain.setText(sdModel.getFree() + "M");
                    // Float division of free by total, times 100. For example, total 1000 and free
                    // 250 give 25.00 %. A total of 0 yields 0, shown as "0.00 %", and "%%" prints
                    // a literal percent sign.
                    tvSdRemainPresent.setText(String.format("%.2f %%", sdModel.getTotal() == 0 ? 0 : ((float) sdModel.getFree() / sdModel.getTotal()) * 100));
                    // Status codes -1 through 5 each map to a string; any other value leaves the
                    // status text unchanged.
                    switch (sdModel.getSdstatu()) {
                        case -1:
                            tvSdStatus.setText(R.string.ipc_sd_status_no);
                            break;
                        case 0:
                            tvSdStatus.setText(R.string.ipc_sd_status_0);
                            break;
                        case 1:
                            tvSdStatus.setText(R.string.ipc_sd_status_1);
                            break;
                        case 2:
                            tvSdStatus.setText(R.string.ipc_sd_status_2);
                            break;
                        case 3:
                            tvSdStatus.setText(R.string.ipc_sd_status_3);
                            break;
                        case 4:
                            tvSdStatus.setText(R.string.ipc_sd_status_4);
                            break;
                        case 5:
                            tvSdStatus.setText(R.string.ipc_sd_status_5);
                            break;

                    }
                    break;
            }

        }

    };
    /**
     * Posted from onCreate; after TIMEOUT without a handled reply, it closes the spinner and
     * leaves the fields empty.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (! successFlag) {
                successFlag = false;
                progressDialog.dismiss();
            }
        }
    };

    protected void onPause() {
        super.onPause();
    }

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getDataFromOther();
        setContentView(R.layout.settingsdcard);
        sdModel = new SDCardModel();
        progressDialog = new ProgressDialog(SettingSDCardActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.sdcard_getparams));
        progressDialog.show();
        // The timeout runs whether or not a request is sent below, so the spinner also closes when
        // bean is missing.
        handler.postDelayed(runnable, TIMEOUT);
        findView();
        setLister();

        // Registered before the request goes out so that the reply has a listener waiting.
        BridgeService.addSHIXCOMMONInterface(this);
        DialogForConfirm.getInstance().setListener(this);
        if (bean != null) {
            JniClient.transferMessage(strDID, CommonUtil.getSDParms(bean.getUser(), bean.getPwd()), 0);
        }
        ((TextView) findViewById(R.id.tv_camera_setting)).setTextColor(getResources().getColor(StyleCommon.Color_All_Top_Title));
        btnBack.setTextColor(getResources().getColor(StyleCommon.STYLE_ALL_BACK_Textcolor));
        findViewById(R.id.topView).setBackgroundColor(getResources().getColor(StyleCommon.Color_All_Backgroud));
        findViewById(R.id.Relative_top).setBackgroundColor(getResources().getColor(StyleCommon.Color_All_Top_Bg));
        btnOk.setTextColor(getResources().getColor(StyleCommon.Color_All_Button_Text));
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
    }

    private void getDataFromOther() {
        Intent intent = getIntent();
        strDID = intent.getStringExtra("cameraid");
        bean = (CameraParamsVo) intent.getSerializableExtra("camera_param_bean");
    }

    private void setLister() {
        btnBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    private void findView() {
        tvSdTotal = findViewById(R.id.tv_sd_total);
        tvSdRemain = findViewById(R.id.tv_sd_remain);
        tvSdRemainPresent = findViewById(R.id.tv_sd_remain_present);
        tvSdStatus = findViewById(R.id.tv_state);
        btnBack = findViewById(R.id.back);
        btnOk = findViewById(R.id.ok);
        set_sd_format = findViewById(R.id.set_sd_format);
        set_sd_format.setOnClickListener(this);
    }

    /*
     * 设置Spinner数据
     */
    private ArrayAdapter<String> showSpnner(List<String> resof) {
        // Wraps the given list using the platform's simple spinner item and dropdown layouts.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SettingSDCardActivity.this, android.R.layout.simple_spinner_item, resof);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public void onClick(View v) {
        if (ContentCommon.ISVISI) {
            CommonUtil.Vibrate(this, 10);
        }
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
                break;
            case R.id.ok:
                setSDCardSchedule();
                break;
            // Formatting only opens the confirmation here; the work starts in onConfirm.
            case R.id.set_sd_format:
                DialogForConfirm.getInstance().showDialog(SettingSDCardActivity.this, null, R.id.set_sd_format);
                break;
            default:
                break;
        }

    }

    private void setSDCardSchedule() {

    }

    @Override
    public void CallBackSHIXJasonCommon(String did, String data) {
        try {
            jsonObject = new JSONObject(data);
            // org.json getInt also accepts a numeric string such as "109"; any other cmd is
            // ignored.
            if (jsonObject.has("cmd") && jsonObject.getInt("cmd") == 109) {
                try {
                    // If parsing fails, sdModel keeps its previous value and PARAMS is still sent,
                    // so the display is redrawn from that older model.
                    sdModel = SDCardModel.jsonToModel(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(PARAMS);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogForConfirm.getInstance().setListener(null);
        BridgeService.removeSHIXCOMMONInterface(this);
        // Removing the timeout runnable stops it from running against a dialog that is being torn
        // down; dismissing the spinner keeps the window from outliving the activity.
        handler.removeCallbacks(runnable);
        progressDialog.dismiss();
    }

    @Override
    public void onCancel(int id) {
    }

    /**
     * Only the format button opens this dialog here, so any confirmed id starts a format. Without
     * bean, as in onCreate, no request is sent.
     */
    @Override
    public void onConfirm(int id) {
        if (bean == null) {
            return;
        }
        // onPreExecute and onPostExecute run on the main thread, while doInBackground only waits
        // off it, so the UI stays responsive during the format.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                JniClient.transferMessage(strDID, CommonUtil.formatSDParms(bean.getUser(), bean.getPwd()), 0);
                formatDialog = new ProgressDialog(SettingSDCardActivity.this);
                formatDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                formatDialog.setMessage(getString(R.string.set_sd_format_show1));
                // Not cancelable, so only onPostExecute closes this dialog.
                formatDialog.setCancelable(false);
                formatDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A fixed wait of 20000 ms, or 20 seconds, with no check of the camera's
                    // progress.
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void aVoid) {
                if (formatDialog != null && formatDialog.isShowing()) {
                    formatDialog.cancel();
                }
                // The reply to this request goes back through cmd 109 and PARAMS, which redraws
                // the sizes and status after the format.
                JniClient.transferMessage(strDID, CommonUtil.getSDParms(bean.getUser(), bean.getPwd()), 0);
            }
        }.execute();

    }
}
