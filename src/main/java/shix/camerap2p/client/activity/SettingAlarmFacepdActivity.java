/*
 * Edits the camera's "video_pd" alarm settings: an on/off switch, drawrect, track and message-push
 * flags, and a daily start/stop window. initData registers for camera replies and sends a request
 * through JniClient. Each reply enters CallBackSHIXJasonCommon, which stores values in model1 and
 * posts a message to MyHandler, which then redraws the switches and pickers. Switches, pickers and
 * time dialogs write into the same model1, and Save serializes it with AlarmModel1.toJson and
 * closes the screen. The start and end times are also copied into h_1, m_1, h_2 and m_2, which
 * isNextDay compares to show or hide the next-day label.
 */
package shix.camerap2p.client.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zaltatec.ipc.BridgeService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import licon.camerap2p.client.R;

import object.p2pipcam.bean.AudioBean;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.utils.CommonUtil;
import object.p2pipcam.view.SwitchView;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.mode.AlarmModel1;
import shix.camerap2p.client.mode.CameraParamsVo;

/**
 * 人脸侦测
 *
 */
public class SettingAlarmFacepdActivity extends BaseActivity implements View.OnClickListener, BridgeService.SHIXCOMMONInterface, TimePicker.OnTimeChangedListener, SwitchView.OnStateChangedListener {
    TextView mTvSecondDay, mTvBack, mTvSave;
    /**
     * Each switch mirrors one 0/1 field of model1: mSvOpenAll is enable, mSvDrawRect (view
     * sv_open_fmq) is drawrect, mSvTrack (view sv_msg_push) is track, and mSvMsgPush (view
     * sv_open_push) is msg_push. The view ids do not match the field names, so look up by id when
     * editing the layout.
     */
    SwitchView mSvOpenAll, mSvDrawRect, mSvTrack, mSvMsgPush;
    LinearLayout mLinTimeSetting, mLinAudioType, mLinStartTime, mLinEndTime;
    TextView mTvStartHour, mTvStartMinu, mTvEndHour, mTvEndMinu;
    TimePickerDialog dialog;
    /**
     * Shared form state. It is filled by the cmd 107 reply, changed by the switches, pickers and
     * time dialogs, and serialized on save.
     */
    AlarmModel1 model1;
    String mCameraId;
    String mCameraName;
    CameraParamsVo bean;
    /**
     * Holds the strings "1" to "5", the same range that audio_out_times is clamped to in the cmd
     * 107 branch.
     */
    List<String> mPlayTimeList = new ArrayList<>();
    List<AudioBean> mAudioNames;
    List<String> mAudioTypes;
    MyHandler handler;
    JSONObject jsonObject;
    String filename;
    /**
     * Set to true once a cmd 217 reply contains "type[0]". Nothing in this class sets it back, so
     * it stays true for later replies on this screen.
     */
    boolean isNewVersionForAudio = false;
    String key_type, key_name;
    TimePicker mStartTime, mEndTime;
    boolean isShowOne = true;
    /**
     * Last known start (h_1, m_1) and stop (h_2, m_2) times, read only by isNextDay. They are
     * updated by the time dialogs and by the 1024 message, but not by onTimeChanged.
     */
    int h_1 = 0;
    int m_1 = 0;
    int h_2 = 0;
    int m_2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_alarm_face_pd);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        initData();
        initView();
    }

    void initData() {
        mCameraId = getIntent().getStringExtra("cameraid");
        mCameraName = getIntent().getStringExtra("camera_name");
        bean = (CameraParamsVo) getIntent().getSerializableExtra("camera_param_bean");
        // Registering before the requests below ensures a reply can be routed to this instance.
        BridgeService.addSHIXCOMMONInterface(this);
        model1 = new AlarmModel1();
        handler = new MyHandler(this);
        mAudioNames = new ArrayList<>();
        mAudioTypes = new ArrayList<>();
        mPlayTimeList.add("1");
        mPlayTimeList.add("2");
        mPlayTimeList.add("3");
        mPlayTimeList.add("4");
        mPlayTimeList.add("5");
        // With G711a support, the audio list is requested first. Its reply then triggers the alarm
        // parameter request. Otherwise the alarm parameters are requested directly. Both branches
        // read the user and password from bean; without bean nothing is requested.
        if (bean != null && bean.isSupportG711a()) {
            JniClient.transferMessage(mCameraId, AudioBean.toJson(bean.getUser(), bean.getPwd()), 0);
        } else if (bean != null) {
            JniClient.transferMessage(mCameraId, CommonUtil.getAlarmParms(bean.getUser(), bean.getPwd(), "video_pd"), 0);
        }

    }

    void initView() {
        mTvSecondDay = (TextView) findView(R.id.tv_second_day);
        mTvBack = (TextView) findView(R.id.tv_back);
        mTvSave = (TextView) findView(R.id.tv_audio_save);
        mSvOpenAll = (SwitchView) findView(R.id.sv_open_all);
        mSvDrawRect = (SwitchView) findView(R.id.sv_open_fmq);
        mSvTrack = (SwitchView) findView(R.id.sv_msg_push);
        mSvMsgPush = (SwitchView) findView(R.id.sv_open_push);
        mLinStartTime = findViewById(R.id.lin_start_time);
        mLinEndTime = findViewById(R.id.lin_end_time);
        mLinTimeSetting = findViewById(R.id.lin_time_setting);

        mTvStartHour = findViewById(R.id.tv_start_hour);
        mTvStartMinu = findViewById(R.id.tv_start_minute);
        mTvEndHour = findViewById(R.id.tv_end_hour);
        mTvEndMinu = findViewById(R.id.tv_end_minute);

        mTvStartHour.getPaint().setAntiAlias(true);
        mTvStartHour.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mTvStartMinu.getPaint().setAntiAlias(true);
        mTvStartMinu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mTvEndHour.getPaint().setAntiAlias(false);
        mTvEndHour.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mTvEndMinu.getPaint().setAntiAlias(true);
        mTvEndMinu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mLinStartTime.setOnClickListener(this);
        mLinEndTime.setOnClickListener(this);

        mSvOpenAll.setOnStateChangedListener(this);
        mSvTrack.setOnStateChangedListener(this);
        mSvDrawRect.setOnStateChangedListener(this);
        mSvMsgPush.setOnStateChangedListener(this);

        mLinAudioType = (LinearLayout) findView(R.id.lin_audio_type);
        mStartTime = (TimePicker) findView(R.id.tp_start);
        mEndTime = (TimePicker) findView(R.id.tp_end);
        // 24-hour mode keeps picker hours in 0-23, the same range the 1024 handler accepts from
        // the camera.
        mStartTime.setIs24HourView(true);
        mEndTime.setIs24HourView(true);
        // Scrolling either picker writes straight into model1 through onTimeChanged.
        mStartTime.setOnTimeChangedListener(this);
        mEndTime.setOnTimeChangedListener(this);

        mTvBack.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_audio_save:
                try {
                    // The type is forced to "video_pd" before sending, whatever alarm_type the
                    // camera reported. finish still runs when bean is null or toJson throws, and
                    // in those cases nothing is sent.
                    model1.setAlarm_type("video_pd");
                    if (bean != null)
                        JniClient.transferMessage(mCameraId, AlarmModel1.toJson(model1, bean.getUser(), bean.getPwd()), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.lin_start_time:
                // The dialog opens at model1's current start time in 24-hour mode. It is given
                // mLinStartTime so that onTimeSet can tell which row was tapped.
                dialog = new TimePickerDialog(SettingAlarmFacepdActivity.this, TimePickerDialog.THEME_HOLO_DARK, new OnTimeSelectListener(mLinStartTime), model1.getStart_hour(), model1.getStart_min(), true);
                dialog.show();
                break;
            case R.id.lin_end_time:
                dialog = new TimePickerDialog(SettingAlarmFacepdActivity.this, TimePickerDialog.THEME_HOLO_DARK, new OnTimeSelectListener(mLinEndTime), model1.getStop_hour(), model1.getStop_min(), true);
                dialog.show();
                break;
        }
    }

    /**
     * The target is chosen by the id of the row view passed to the constructor, not by the
     * dialog's TimePicker. Inside onTimeSet, that picker parameter hides the field, hence
     * this.view.
     */
    class OnTimeSelectListener implements TimePickerDialog.OnTimeSetListener {
        View view;

        public OnTimeSelectListener(View view) {
            this.view = view;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            switch (this.view.getId()) {
                case R.id.lin_start_time:
                    // %02d pads to two digits, so 7 becomes "07".
                    mTvStartHour.setText(String.format("%02d", hourOfDay));
                    mTvStartMinu.setText(String.format("%02d", minute));
                    model1.setStart_hour(hourOfDay);
                    model1.setStart_min(minute);
                    h_1 = hourOfDay;
                    m_1 = minute;
                    // Compares the new start with the last stored stop, so the next-day label
                    // updates at once.
                    isNextDay(h_1, m_1, h_2, m_2);
                    break;
                case R.id.lin_end_time:
                    mTvEndHour.setText(String.format("%02d", hourOfDay));
                    mTvEndMinu.setText(String.format("%02d", minute));
                    model1.setStop_hour(hourOfDay);
                    model1.setStop_min(minute);
                    h_2 = hourOfDay;
                    m_2 = minute;
                    isNextDay(h_1, m_1, h_2, m_2);
                    break;
            }
        }
    }


    @Override
    public void CallBackSHIXJasonCommon(String did, String data) {
        Log.e("json", data);
        try {
            jsonObject = new JSONObject(data);
            if (jsonObject.getInt("result") == 0) {
                if (jsonObject.getInt("cmd") == 107) {
                    // Each key is copied only when present, so a missing key leaves model1's
                    // previous value unchanged.
                    if (jsonObject.has("enable")) {
                        model1.setEnable(jsonObject.getInt("enable"));
                    }
                    if (jsonObject.has("level")) {
                        model1.setLevel(jsonObject.getInt("level"));
                    }
                    if (jsonObject.has("audio_out")) {
                        model1.setAudio_out(jsonObject.getInt("audio_out"));
                    }
                    if (jsonObject.has("msg_push")) {
                        model1.setMsg_push(jsonObject.getInt("msg_push"));
                    }
                    if (jsonObject.has("record")) {
                        model1.setRecord(jsonObject.getInt("record"));
                    }
                    if (jsonObject.has("start_min")) {
                        model1.setStart_min(jsonObject.getInt("start_min"));
                    }

                    if (jsonObject.has("stop_min")) {
                        model1.setStop_min(jsonObject.getInt("stop_min"));
                    }
                    if (jsonObject.has("start_hour")) {
                        model1.setStart_hour(jsonObject.getInt("start_hour"));
                    }
                    if (jsonObject.has("stop_hour")) {
                        model1.setStop_hour(jsonObject.getInt("stop_hour"));
                    }
                    if (jsonObject.has("audio_out_file")) {
                        model1.setAlarm_audio_type(jsonObject.getString("audio_out_file"));
                    }
                    if (jsonObject.has("alarm_type")) {
                        model1.setAlarm_type(jsonObject.getString("alarm_type"));
                    }
                    if (jsonObject.has("audio_out_times")) {
                        // Values outside 1 to 5 become 1. For example, 3 stays 3, while 0 and 7
                        // both become 1.
                        if (jsonObject.getInt("audio_out_times") >= 1 && jsonObject.getInt("audio_out_times") <= 5) {
                            model1.setPlay_times(jsonObject.getInt("audio_out_times"));
                        } else {
                            model1.setPlay_times(1);
                        }
                    }
                    if (jsonObject.has("drawrect")) {
                        model1.setDrawrect(jsonObject.getInt("drawrect"));
                    }
                    if (jsonObject.has("track")) {
                        model1.setTrack(jsonObject.getInt("track"));
                    }
                    // Only model1 is touched here. The views are updated when MyHandler processes
                    // 1024.
                    handler.sendEmptyMessage(1024);
                } else if (jsonObject.getInt("cmd") == 108) {
                    handler.sendEmptyMessage(2121);
                } else if (jsonObject.getInt("cmd") == 217) {
                    // "count" is required; a reply without it throws and is dropped by the catch.
                    int count = jsonObject.getInt("count");
                    mAudioTypes.clear();
                    mAudioNames.clear();

                    if (count > 0) {
                        AudioBean defaultAudio = new AudioBean();
                        // In the format without "type[0]", a default entry is put first. For
                        // example, count 2 with names "a.wav" and "b" gives mAudioNames [default,
                        // a.wav, b] and mAudioTypes [default, a, b]. In the "type[i]" format, no
                        // default is added.
                        if (jsonObject.has("type[0]")) {
                            isNewVersionForAudio = true;
                        } else {
                            filename = getResources().getString(R.string.audio_type_default);
                            defaultAudio.setName(filename);
                            mAudioNames.add(defaultAudio);
                            mAudioTypes.add(filename);
                        }


                        // mAudioNames gets one entry per index, even when name[i] is missing, but
                        // mAudioTypes grows only for indices that have a name. The two lists can
                        // therefore differ in length.
                        for (int i = 0; i < count; i++) {
                            AudioBean audio = new AudioBean();
                            key_name = "name[" + i + "]";
                            if (jsonObject.has(key_name)) {
                                filename = jsonObject.getString(key_name);
                                // An empty name is replaced by the default audio label rather than
                                // kept blank.
                                if (TextUtils.isEmpty(filename)) {
                                    filename = getResources().getString(R.string.audio_type_default);
                                }
                                audio.setName(filename);
                                // Only the text after the last dot is dropped. "ring.wav" becomes
                                // "ring" and "a.b.wav" becomes "a.b".
                                if (filename.contains("."))
                                    mAudioTypes.add(filename.substring(0, filename.lastIndexOf(".")));
                                else
                                    mAudioTypes.add(filename);
                            }
                            if (isNewVersionForAudio) {
                                key_type = "type[" + i + "]";
                                if (jsonObject.has(key_type)) {
                                    audio.setType(jsonObject.getInt(key_type));
                                }
                            }
                            mAudioNames.add(audio);
                        }
                    } else {
                        // With count 0 or negative, the lists hold just the default entry.
                        filename = getResources().getString(R.string.audio_type_default);
                        AudioBean defaultAudio = new AudioBean();
                        defaultAudio.setName(filename);
                        mAudioNames.add(defaultAudio);
                        mAudioTypes.add(filename);
                    }
                    // After the audio list arrives, the alarm parameters are requested. Their reply
                    // (cmd 107) then fills the form.
                    JniClient.transferMessage(mCameraId, CommonUtil.getAlarmParms(bean.getUser(), bean.getPwd(), "video_pd"), 0);
                    handler.sendEmptyMessage(3000);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        switch (view.getId()) {
            case R.id.tp_start:
                model1.setStart_hour(hour);
                model1.setStart_min(minute);
                break;
            case R.id.tp_end:
                model1.setStop_hour(hour);
                model1.setStop_min(minute);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No camera reply reaches this screen after it is gone.
        BridgeService.removeSHIXCOMMONInterface(this);
        // The lists are emptied and set to null after this point.
        mAudioNames.clear();
        mAudioTypes.clear();
        mAudioNames = null;
        mAudioTypes = null;
        // Drops pending messages such as 1024, so none reaches views after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void toggleToOn(SwitchView v) {
        switch (v.getId()) {
            case R.id.sv_open_all:
                model1.setEnable(1);
                mSvOpenAll.setOpened(true);
                break;
            case R.id.sv_open_fmq:
                model1.setDrawrect(1);
                mSvDrawRect.setOpened(true);
                break;
            case R.id.sv_msg_push:
                model1.setTrack(1);
                mSvTrack.setOpened(true);
                break;
            case R.id.sv_open_push:
                model1.setMsg_push(1);
                mSvMsgPush.setOpened(true);
                break;
        }
    }

    @Override
    public void toggleToOff(SwitchView v) {
        switch (v.getId()) {
            case R.id.sv_open_all:
                model1.setEnable(0);
                mSvOpenAll.setOpened(false);
                break;
            case R.id.sv_open_fmq:
                model1.setDrawrect(0);
                mSvDrawRect.setOpened(false);
                break;
            case R.id.sv_msg_push:
                model1.setTrack(0);
                mSvTrack.setOpened(false);
                break;
            case R.id.sv_open_push:
                model1.setMsg_push(0);
                mSvMsgPush.setOpened(false);
                break;
        }
    }


    /**
     * Runs on the thread that created it and acts only on 1024, reading the outer fields directly.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> reference;

        public MyHandler(Activity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Copies model1 into all four switches, then into the pickers, the time labels and the
            // h_1 to m_2 fields.
            if (msg.what == 1024) {
                if (model1.getEnable() == 1)
                    mSvOpenAll.setOpened(true);
                else
                    mSvOpenAll.setOpened(false);
                if (model1.getDrawrect() == 1)
                    mSvDrawRect.setOpened(true);
                else
                    mSvDrawRect.setOpened(false);
                if (model1.getTrack() == 1)
                    mSvTrack.setOpened(true);
                else
                    mSvTrack.setOpened(false);
                if (model1.getMsg_push() == 1)
                    mSvMsgPush.setOpened(true);
                else
                    mSvMsgPush.setOpened(false);
                int start_hour = model1.getStart_hour();
                int start_min = model1.getStart_min();
                int stop_hour = model1.getStop_hour();
                int stop_min = model1.getStop_min();
                // Each of the four values is range-checked on its own. An out-of-range value, such
                // as 24 for an hour or -1 for a minute, leaves that picker, label and stored field
                // unchanged.
                if (start_hour >= 0 && start_hour <= 23) {
                    h_1 = start_hour;
                    mStartTime.setCurrentHour(start_hour);
                    mTvStartHour.setText(String.format("%02d", start_hour));
                }
                if (start_min >= 0 && start_min <= 59) {
                    m_1 = start_min;
                    mStartTime.setCurrentMinute(start_min);
                    mTvStartMinu.setText(String.format("%02d", start_min));
                }
                if (stop_hour >= 0 && stop_hour <= 23) {
                    h_2 = stop_hour;
                    mEndTime.setCurrentHour(stop_hour);
                    mTvEndHour.setText(String.format("%02d", stop_hour));
                }
                if (stop_min >= 0 && stop_min <= 59) {
                    m_2 = stop_min;
                    mEndTime.setCurrentMinute(stop_min);
                    mTvEndMinu.setText(String.format("%02d", stop_min));
                }
                // The label is recomputed from the stored fields, which include any values kept
                // from before when a received value failed its range check.
                isNextDay(h_1, m_1, h_2, m_2);
            }
        }
    }

    /**
     * Linear scan over mAudioNames. It returns the index of the first entry whose name equals the
     * argument, or -1 if there is none.
     */
    int findIndexByName(String name) {
        for (int i = 0; i < mAudioNames.size(); i++) {
            if (mAudioNames.get(i).getName().equals(name))
                return i;
        }
        return -1;
    }

    /**
     * Shows the label when the end time is not after the start time. 22:00 to 06:00 shows it, and
     * 08:30 to 08:30 also shows it because equal times count as crossing midnight. 08:00 to 17:00
     * hides it.
     */
    private void isNextDay(int start_hour, int start_min, int end_hour, int end_minu) {
        if (start_hour > end_hour) {
            mTvSecondDay.setVisibility(View.VISIBLE);
        } else if (start_hour == end_hour) {
            if (start_min >= end_minu)
                mTvSecondDay.setVisibility(View.VISIBLE);
            else
                mTvSecondDay.setVisibility(View.INVISIBLE);
        } else {
            mTvSecondDay.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStop() {
        // Only the base behaviour runs. The callback registration stays in place until onDestroy,
        // so replies still update model1 while the screen is stopped.
        super.onStop();
    }
}
