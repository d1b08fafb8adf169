/*
 * Lets the user view and edit a camera's video-recording schedule. On creation it asks the camera
 * for the current recording settings and shows a loading dialog for up to three seconds. Replies
 * come back through the BridgeService callback, where a cmd 121 reply replaces the model and is
 * handed to mHandler to fill the switches, time pickers and hour/minute labels. The switches,
 * inline pickers and time dialogs write into the same VideoRecordModel. OK turns it into JSON with
 * the camera credentials, sends it to the device and closes the screen. The activity registers as
 * a bridge listener in onCreate and unregisters in onDestroy.
 */
package shix.camerap2p.client.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zaltatec.ipc.BridgeService;

import licon.camerap2p.client.R;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.utils.CommonUtil;
import object.p2pipcam.view.SwitchView;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.VideoRecordModel;

public class SettingVideoRecordActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener, BridgeService.SHIXCOMMONInterface {
    private String TAG = "SettingVideoRecordActivity";
    private String strDID = null;
    private String cameraName = null;
    private boolean successFlag = false;


    /**
     * Milliseconds to wait for the camera's reply before the loading dialog is dismissed.
     */
    private final int TIMEOUT = 3000;
    /**
     * Message code that mHandler uses to push a freshly parsed model into the views.
     */
    private final int RECORDPARAMS = 3;
    private LinearLayout mLinStartTime;
    private LinearLayout mLinEndTime;
    private LinearLayout mLinTimeSetting;
    private TextView mTvStartHour;
    private TextView mTvStartMinute;
    private TextView mTvEndHour;
    private TextView mTvEndMinute;
    TextView mTvSecondDay;
    /**
     * Shared state for the screen: the camera reply, the switches, the pickers and the time
     * dialogs all read or write this one object, and setVideoRecord serializes it.
     */
    private VideoRecordModel videoRecordModel;
    private SwitchView sv_push0;
    private SwitchView sv_push1;
    private SwitchView sv_push2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Created before any reply arrives so the listeners and setVideoRecord always have a
        // model, even if the camera never answers.
        videoRecordModel = new VideoRecordModel();
        // Reads the device id and the credential bean before the request below needs them.
        getDataFromOther();
        setContentView(R.layout.settingvideorecord);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 装载动画
        // 设置ProgressDialog 提示信息
        progressDialog.setMessage(getString(R.string.dialog_msg_data_loading));
        progressDialog.show();
        // Arms the load timeout; if mHandler has not set successFlag by then, runnable closes the
        // dialog and leaves the default values on screen.
        mHandler.postDelayed(runnable, TIMEOUT);
        findView();
        setListener();
        // Must be registered before the request is sent, or the cmd 121 reply could arrive with no
        // listener.
        BridgeService.addSHIXCOMMONInterface(this);
        // Without a credential bean no request is sent, so the dialog closes only through the
        // timeout.
        if (bean != null) {
            JniClient.transferMessage(strDID, CommonUtil.SHIX_GetVideoRecordParms(bean.getUser(), bean.getPwd()), 0);
        }
        ((TextView)findViewById(R.id.tv_camera_setting)).setTextColor(this.getResources().getColor(StyleCommon.Color_All_Top_Title));
        btnCancel.setTextColor(this.getResources().getColor(StyleCommon.STYLE_ALL_BACK_Textcolor));
		findViewById(R.id.topView).setBackgroundColor(getResources().getColor(StyleCommon.Color_All_Backgroud));
		findViewById(R.id.Relative_top).setBackgroundColor(getResources().getColor(StyleCommon.Color_All_Top_Bg));
		
        btnOk.setTextColor(this.getResources().getColor(StyleCommon.Color_All_Button_Text));
    	SetTab(SettingVideoRecordActivity.this, StyleCommon.Color_All_Top_StatuBar_Bg);
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        super.onPause();
    }

    private void setListener() {
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Consumes the back key while loading, so the dialog closes only when a reply arrives or
        // the timeout fires.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Gives a 10 ms vibration on every click when the global vibration setting is on.
        if (ContentCommon.ISVISI) {
            CommonUtil.Vibrate(this, 10);
        }

        switch (v.getId()) {
            case R.id.alerm_cancel:
                this.finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
                break;
            case R.id.alerm_ok:

                setVideoRecord();
                break;

            case R.id.lin_start_time:
                // The dialog starts at the model's current start time in 24-hour mode, and its
                // listener is tied to the start row so onTimeSet knows which labels and fields to
                // update.
                dialog = new TimePickerDialog(SettingVideoRecordActivity.this, TimePickerDialog.THEME_HOLO_DARK, new OnTimeSetLisnter(mLinStartTime), videoRecordModel.getStart_hour(), videoRecordModel.getStart_min(), true);
                dialog.show();

                break;
            case R.id.lin_end_time:
                dialog = new TimePickerDialog(SettingVideoRecordActivity.this, TimePickerDialog.THEME_HOLO_DARK, new OnTimeSetLisnter(mLinEndTime), videoRecordModel.getStop_hour(), videoRecordModel.getStop_min(), true);
                dialog.show();
                break;
        }

    }

    // 发送录像策略
    private void setVideoRecord() {
        // Keeps serialization from failing if a reply callback left the model null.
        if (videoRecordModel == null) {
            videoRecordModel = new VideoRecordModel();
        }
        String sendString = null;
        try {
            // Without a camera_param_bean extra there are no credentials, and nothing is sent.
            if (bean != null)
                sendString = VideoRecordModel.toJson(videoRecordModel, bean.getUser(), bean.getPwd());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // sendString is still null here when there is no bean or the JSON build failed; the
        // activity then finishes without sending.
        CommonUtil.Log(1, "SHIXTRANS setAlermsend:" + sendString);
        BridgeService.addSHIXCOMMONInterface(this);
        if (sendString != null)
            JniClient.transferMessage(strDID, sendString, 0);
        finish();
    }

    /**
     * Created during construction on the UI thread, so handleMessage runs there even though the
     * bridge callback posts from elsewhere.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == RECORDPARAMS) {
                // Tells the timeout runnable that the load succeeded.
                successFlag = true;
                progressDialog.cancel();
                if (videoRecordModel == null)
                    return;
                // Each flag maps to one switch: exactly 1 means on, and any other value means off.
                if (videoRecordModel.getEnable() == 1) {
                    sv_push0.setOpened(true);
                } else {
                    sv_push0.setOpened(false);
                }

                if (videoRecordModel.getCover() == 1) {
                    sv_push1.setOpened(true);
                } else {
                    sv_push1.setOpened(false);
                }

                if (videoRecordModel.getChno() == 1) {
                    sv_push2.setOpened(true);
                } else {
                    sv_push2.setOpened(false);
                }
                // Out-of-range hours or minutes are skipped, so the picker, the label and the
                // h_/m_ mirror keep their earlier values; e.g. a stop_min of 75 leaves m_2
                // unchanged.
                if (videoRecordModel.getStart_hour() >= 0 && videoRecordModel.getStart_hour() <= 23) {
                    h_1 = videoRecordModel.getStart_hour();
                    timePicker.setCurrentHour(videoRecordModel.getStart_hour());
                    mTvStartHour.setText(String.format("%02d", videoRecordModel.getStart_hour()));
                }

                if (videoRecordModel.getStart_min() >= 0 && videoRecordModel.getStart_min() <= 59) {
                    m_1 = videoRecordModel.getStart_min();
                    timePicker.setCurrentMinute(videoRecordModel.getStart_min());
                    mTvStartMinute.setText(String.format("%02d", videoRecordModel.getStart_min()));
                }

                if (videoRecordModel.getStop_hour() >= 0 && videoRecordModel.getStop_hour() <= 23) {
                    h_2 = videoRecordModel.getStop_hour();
                    timePicker1.setCurrentHour(videoRecordModel.getStop_hour());
                    mTvEndHour.setText(String.format("%02d", videoRecordModel.getStop_hour()));
                }

                if (videoRecordModel.getStop_min() >= 0 && videoRecordModel.getStop_min() <= 59) {
                    m_2 = videoRecordModel.getStop_min();
                    timePicker1.setCurrentMinute(videoRecordModel.getStop_min());
                    mTvEndMinute.setText(String.format("%02d", videoRecordModel.getStop_min()));
                }
                // Uses the mirrors rather than the model, so the next-day hint reflects only
                // values that passed the range checks.
                isNextDay(h_1, m_1, h_2, m_2);
                // From here on, every picker change is written into the model.
                isGet = true;
                isGet1 = true;
            }
        }
    };


    private Button btnOk = null;
    private Button btnCancel = null;
    private ProgressDialog progressDialog = null;


    /**
     * 加载超时后关闭对话框
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!successFlag) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * 设置超时后提示失败
     */
    private Runnable settingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!successFlag) {
                successFlag = false;
                showToast(R.string.alerm_set_failed);
            }
        }
    };

    /**
     * Clears successFlag and schedules settingRunnable through mHandler.
     */
    private void setTimeOut() {
        successFlag = false;
        mHandler.postAtTime(settingRunnable, TIMEOUT);

    }


    private GestureDetector gt = new GestureDetector(this);


    /**
     * Dialog callback that decides from the row it was built with whether it sets the start time
     * or the stop time.
     */
    class OnTimeSetLisnter implements TimePickerDialog.OnTimeSetListener {
        View view;

        public OnTimeSetLisnter(View view) {
            this.view = view;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Switches on the stored row view, not on the TimePicker argument, which shadows the
            // field name.
            switch (this.view.getId()) {
                case R.id.lin_start_time:
                    mTvStartHour.setText(String.format("%02d", hourOfDay));
                    mTvStartMinute.setText(String.format("%02d", minute));
                    videoRecordModel.setStart_hour(hourOfDay);
                    videoRecordModel.setStart_min(minute);
                    // Updates the start mirror so the next-day check compares the new start with
                    // the current stop.
                    h_1 = hourOfDay;
                    m_1 = minute;
                    isNextDay(h_1, m_1, h_2, m_2);
                    break;
                case R.id.lin_end_time:
                    mTvEndHour.setText(String.format("%02d", hourOfDay));
                    mTvEndMinute.setText(String.format("%02d", minute));
                    videoRecordModel.setStop_hour(hourOfDay);
                    videoRecordModel.setStop_min(minute);
                    h_2 = hourOfDay;
                    m_2 = minute;
                    isNextDay(h_1, m_1, h_2, m_2);
                    break;
            }
        }
    }

    /**
     * Hands every touch to the gesture detector; since each gesture callback below returns false,
     * no touch is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gt.onTouchEvent(event);
    }


    TimePicker timePicker;


    TimePickerDialog dialog;
    TimePicker timePicker1;

    private TextView tv_alarm_type;

    private void findView() {
        mTvSecondDay = (TextView) findView(R.id.tv_second_day);
        btnOk = findViewById(R.id.alerm_ok);
        btnCancel = findViewById(R.id.alerm_cancel);
        timePicker = findViewById(R.id.timePicker1);
        // Both inline pickers show 24-hour time, to match the 0–23 hours the camera uses.
        timePicker.setIs24HourView(true);
        timePicker1 = findViewById(R.id.timePicker2);
        timePicker1.setIs24HourView(true);
        mLinStartTime = findViewById(R.id.lin_start_time);
        mLinEndTime = findViewById(R.id.lin_end_time);
        mLinTimeSetting = findViewById(R.id.lin_time_setting);
        mTvStartHour = findViewById(R.id.tv_start_hour);
        mTvStartHour.getPaint().setAntiAlias(true);
        // setFlags replaces every paint flag with underline only, which also clears the anti-alias
        // flag set on the previous line.
        mTvStartHour.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvStartMinute = findViewById(R.id.tv_start_minute);
        mTvStartMinute.getPaint().setAntiAlias(true);
        mTvStartMinute.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvEndHour = findViewById(R.id.tv_end_hour);
        mTvEndHour.getPaint().setAntiAlias(true);
        mTvEndHour.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvEndMinute = findViewById(R.id.tv_end_minute);
        mTvEndMinute.getPaint().setAntiAlias(true);
        mTvEndMinute.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLinStartTime.setOnClickListener(this);
        mLinEndTime.setOnClickListener(this);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // While isGet is false, a change only sets the flag and does not touch the model;
                // once it is true, every change overwrites the start time.
                if (isGet) {
                    videoRecordModel.setStart_hour(hourOfDay);
                    videoRecordModel.setStart_min(minute);
                } else {
                    isGet = true;
                }
            }
        });
        timePicker1.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Same gate as the start picker, driven by isGet1, for the stop time.
                if (isGet1) {
                    videoRecordModel.setStop_hour(hourOfDay);
                    videoRecordModel.setStop_min(minute);
                } else {
                    isGet1 = true;
                }
            }
        });
        sv_push0 = findViewById(R.id.sv_push0);
        sv_push0.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                // Each switch listener sets the visible state itself and mirrors it into its model
                // flag as 1 or 0.
                sv_push0.setOpened(true);
                videoRecordModel.setEnable(1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                sv_push0.setOpened(false);
                videoRecordModel.setEnable(0);
            }
        });
        sv_push1 = findViewById(R.id.sv_push1);
        sv_push1.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                sv_push1.setOpened(true);
                videoRecordModel.setCover(1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                sv_push1.setOpened(false);
                videoRecordModel.setCover(0);
            }
        });
        sv_push2 = findViewById(R.id.sv_push2);
        sv_push2.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                sv_push2.setOpened(true);
                videoRecordModel.setChno(1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                sv_push2.setOpened(false);
                videoRecordModel.setChno(0);
            }
        });
        tv_alarm_type = findViewById(R.id.tv_alarm_type);
    }


    /**
     * Intent extras: cameraid is the device id used for every transferMessage, and
     * camera_param_bean carries the user and password; a missing bean leaves it null.
     */
    private void getDataFromOther() {
        Intent intent = getIntent();
        strDID = intent.getStringExtra("cameraid");
        cameraName = intent.getStringExtra("camera_name");
        bean = (CameraParamsVo) intent.getSerializableExtra("camera_param_bean");
    }


    CameraParamsVo bean;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bridge stops calling back into a destroyed activity.
        BridgeService.removeSHIXCOMMONInterface(this);
    }

    JSONObject jsonObject;

    @Override
    public void CallBackSHIXJasonCommon(String did, String jsonmessage) {
        // Parses every message the bridge delivers and acts only on those with cmd 121; other
        // commands and malformed JSON are dropped, with the parse error printed.
        try {
            jsonObject = new JSONObject(jsonmessage);
            if (jsonObject.has("cmd")) {
                if (jsonObject.getInt("cmd") == 121) {
                    try {
                        // The model is replaced first and the UI update is queued afterwards, so
                        // the handler reads the new model.
                        videoRecordModel = VideoRecordModel.jsonToModel(jsonmessage);
                        mHandler.sendEmptyMessage(RECORDPARAMS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start (h_1, m_1) and stop (h_2, m_2) mirrors used only for the next-day check, both 0 until
     * a reply or a picker sets them.
     */
    int h_1 = 0, m_1 = 0;
    int h_2 = 0, m_2 = 0;

    private boolean isGet = false;
    private boolean isGet1 = false;

    /**
     * Shows the next-day hint when the stop time is not after the start time. For example, 22:00
     * to 06:00 shows it because 22 > 6; 08:30 to 08:30 shows it because equal times count as
     * wrapping; 08:00 to 09:00 hides it.
     */
    private void isNextDay(int h_1, int m_1, int h_2, int m_2) {
        if (h_1 > h_2) {
            mTvSecondDay.setVisibility(View.VISIBLE);
        } else if (h_1 == h_2 && m_1 >= m_2) {
            mTvSecondDay.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
            // when the hint toggles.
            mTvSecondDay.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


}
