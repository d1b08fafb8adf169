/*
 * Shows and edits the face-verification alarm settings of one camera, using the camera id, name
 * and parameter bean passed in the launching intent. On start it registers for JSON replies from
 * BridgeService and asks the camera either for its alert-sound list or directly for its alarm
 * parameters. A sound-list reply (cmd 217) fills the sound spinner data and then requests the
 * parameters. A parameters reply (cmd 107) is copied into model1, and MyHandler then pushes that
 * model onto the switches, time pickers, time labels and spinners on the handler's thread.
 * Switches, pickers, dialogs and spinners write user edits back into model1, which Save serializes
 * and sends; a cmd 108 reply closes the screen.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
 * 人脸识别报警设置
 */
public class SettingAlarmFaceActivity extends BaseActivity implements View.OnClickListener,
        BridgeService.SHIXCOMMONInterface, TimePicker.OnTimeChangedListener, SwitchView.OnStateChangedListener {

    /**
     * Last known start (h_1:m_1) and end (h_2:m_2) times, kept so isNextDay can compare both ends
     * when only one of them changes; the inline pickers do not update them.
     */
    int h_1 = 0, m_1 = 0, h_2 = 0, m_2 = 0;

    /**
     * Holds the most recently opened time dialog; each click replaces it with a new one.
     */
    TimePickerDialog dialog;

    /**
     * Working copy of every alarm setting: filled from the camera's cmd 107 reply, edited by the
     * controls, and serialized as a whole on save.
     */
    AlarmModel1 model1;

    /**
     * Camera login and capability data from the intent; may be null, in which case initData sends
     * no request and Save sends nothing.
     */
    CameraParamsVo bean;
    String mCameraId, mCameraName;
    MyHandler handler;
    TextView mTvBack, mTvPlayTime, mTvSecondDay;
    TextView mTvStartHour, mTvStartMinu, mTvEndHour, mTvEndMinu;
    LinearLayout mLinStartTime, mLinEndTime, mLinTimeSetting;

    LinearLayout mLinAudioType;
    Spinner mAudioType;
    /**
     * Display labels for the sound spinner, with any file extension stripped; they become the
     * spinner's adapter data on message 3000.
     */
    List<String> mAudioTypes;
    /**
     * Sound entries in spinner order; the selected spinner position indexes this list to pick the
     * name and type written to model1.
     */
    List<AudioBean> mAudioNames;

    Spinner mPlayTimes;
    RelativeLayout mLinPlayTime;
    /**
     * Fixed choices 1 to 5 for how many times the alert sound plays, filled in initData.
     */
    List<String> mPlayTimeList = new ArrayList<String>();

    //全局开关，提示音开关,消息推送开关,录像
    TextView mTvSave;
    SwitchView mSvOpenAll, mSvOpenfmq, mSvOpenPush, mSvRecord;

    TimePicker mStartTime;
    TimePicker mEndTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_alarm_face);
        SetTab(SettingAlarmFaceActivity.this,
                StyleCommon.Color_All_Top_StatuBar_Bg);
        // initData must come first: it creates model1, the handler and the lists that the
        // listeners set up in initView use.
        initData();
        initView();
    }

    void initData() {
        mCameraId = getIntent().getStringExtra("cameraid");
        mCameraName = getIntent().getStringExtra("camera_name");
        bean = (CameraParamsVo) getIntent().getSerializableExtra("camera_param_bean");
        BridgeService.addSHIXCOMMONInterface(this);
        model1 = new AlarmModel1();
        handler = new MyHandler(this);
        mAudioNames = new ArrayList<AudioBean>();
        mAudioTypes = new ArrayList<String>();
        mPlayTimeList.add("1");
        mPlayTimeList.add("2");
        mPlayTimeList.add("3");
        mPlayTimeList.add("4");
        mPlayTimeList.add("5");
        BridgeService.addSHIXCOMMONInterface(this);
        // With G711a support the first request is for the sound list, and its reply then asks for
        // the alarm parameters; otherwise the parameters are requested straight away and no sound
        // list is loaded.
        if (bean != null && bean.isSupportG711a()) {
            JniClient.transferMessage(mCameraId, AudioBean.toJson(bean.getUser(), bean.getPwd()), 0);
        } else if (bean != null) {
            JniClient.transferMessage(mCameraId, CommonUtil.getAlarmParms(bean.getUser(), bean.getPwd(), "face_verify"), 0);
        }
    }

    void initView() {
        mTvSecondDay = (TextView) findView(R.id.tv_second_day);
        mTvBack = (TextView) findView(R.id.tv_back);
        mTvSave = (TextView) findView(R.id.tv_audio_save);
        mSvOpenAll = (SwitchView) findView(R.id.sv_open_all);
        mSvOpenfmq = (SwitchView) findView(R.id.sv_open_fmq);
        mSvOpenPush = (SwitchView) findView(R.id.sv_msg_push);
        mSvRecord = (SwitchView) findView(R.id.sv_record);
        mTvPlayTime = findViewById(R.id.tv_audio_play_times);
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
        // Tapping the start or end row opens a TimePickerDialog; see onClick.
        mLinStartTime.setOnClickListener(this);
        mLinEndTime.setOnClickListener(this);
        mSvRecord.setOnStateChangedListener(this);
        mSvOpenAll.setOnStateChangedListener(this);
        mSvOpenPush.setOnStateChangedListener(this);
        mSvOpenfmq.setOnStateChangedListener(this);
        mLinAudioType = (LinearLayout) findView(R.id.lin_audio_type);
        mAudioType = (Spinner) findView(R.id.spinner_audio_type);
        mAudioType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With the newer list format every position is a real sound; with the older one,
                // position 0 is the prepended default entry and is sent as an empty sound name.
                if (isNewVersionForAudio) {
                    model1.setAlarm_audio_type(mAudioNames.get(position).getName());
                } else {
                    if (position == 0) {
                        model1.setAlarm_audio_type("");
                    } else {
                        model1.setAlarm_audio_type(mAudioNames.get(position).getName());
                    }
                }
                // The type is copied in both cases; for old-format entries it is whatever
                // AudioBean holds when no type was set.
                model1.setAudio_file_type(mAudioNames.get(position).getType());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mLinPlayTime = (RelativeLayout) findView(R.id.lin_play_times);
        mPlayTimes = (Spinner) findView(R.id.spinner_audio_play_times);
        mPlayTimes.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPlayTimeList));
        mPlayTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Labels are the numbers 1 to 5, so position p gives a count of p + 1; for
                // example, position 2 gives 3.
                model1.setPlay_times(Integer.parseInt(mPlayTimeList.get(position)));
                // isShowOne starts true, so the first selection callback leaves the label alone
                // and only clears the flag; later selections also update the label.
                if (!isShowOne) {
                    mTvPlayTime.setText(mPlayTimeList.get(position));
                }
                isShowOne = false;
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mStartTime = (TimePicker) findView(R.id.tp_start);
        mEndTime = (TimePicker) findView(R.id.tp_end);
        // Both inline pickers use 24-hour mode, which matches the 0-23 hour values read from and
        // written to the model.
        Boolean is24Hour = true;
        mStartTime.setIs24HourView(is24Hour);
        mEndTime.setIs24HourView(is24Hour);
        mStartTime.setOnTimeChangedListener(this);
        mEndTime.setOnTimeChangedListener(this);
        mTvBack.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_end_time:
                // The dialog opens on the model's current end time and reports back through an
                // OnTimeSelectListener tied to the clicked row, which tells it which end to
                // update.
                dialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_DARK, new OnTimeSelectListener(mLinEndTime), model1.getStop_hour(), model1.getStop_min(), true);
                dialog.show();
                break;
            case R.id.lin_start_time:
                dialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_DARK, new OnTimeSelectListener(mLinStartTime), model1.getStart_hour(), model1.getStart_min(), true);
                dialog.show();
                break;
            case R.id.tv_audio_save:
                try {
                    // The alarm type is forced to face_verify before serializing, whatever the cmd
                    // 107 reply set it to.
                    model1.setAlarm_type("face_verify");
                    // A JSONException while building the payload is only logged; nothing is sent
                    // and the screen stays open.
                    if (bean != null)
                        JniClient.transferMessage(mCameraId, AlarmModel1.toJson(model1, bean.getUser(), bean.getPwd()), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * Reused for each incoming reply; holds the most recently parsed message.
     */
    JSONObject jsonObject; //json object for common class

    String key_name, key_type, filename;
    /**
     * Set when a sound-list reply carries type[0]; no shown code sets it back to false, so it
     * stays true for the rest of this screen's life.
     */
    boolean isNewVersionForAudio = false;

    /**
     * Parses each JSON reply from the camera and dispatches on cmd: 107 carries the alarm
     * settings, 108 acknowledges a save, and 217 lists alert sounds. Replies with a non-zero
     * result are ignored, and a JSONException, such as one from a missing result or cmd key, is
     * only logged. UI work is not done here; it is posted to MyHandler as messages 1024, 2121 and
     * 3000.
     */
    @Override
    public void CallBackSHIXJasonCommon(String did, String result) {
        Log.e("json",result);
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject.getInt("result") == 0) {
                if (jsonObject.getInt("cmd") == 107) {
                    // Each field is optional; a key absent from the reply leaves the value already
                    // held by model1 unchanged.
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
                        // Counts outside 1 to 5 fall back to 1 so they always match an entry of
                        // mPlayTimeList; for example, 0 or 9 becomes 1.
                        if (jsonObject.getInt("audio_out_times") >= 1 && jsonObject.getInt("audio_out_times") <= 5) {
                            model1.setPlay_times(jsonObject.getInt("audio_out_times"));
                        } else {
                            model1.setPlay_times(1);
                        }
                    }
                    handler.sendEmptyMessage(1024);
                } else if (jsonObject.getInt("cmd") == 108) {
                    handler.sendEmptyMessage(2121);
                } else if (jsonObject.getInt("cmd") == 217) {
                    int count = jsonObject.getInt("count");
                    mAudioTypes.clear();
                    mAudioNames.clear();
                    // Example in the old format, with count 2 and names a.wav and b: mAudioNames
                    // holds default, a.wav, b, and mAudioTypes holds the default label, a, b. If
                    // type[0] is present, no default is prepended and indexes follow the camera's
                    // list directly.
                    if (count > 0) {
                        AudioBean defaultAudio = new AudioBean();
                        if (jsonObject.has("type[0]")) {
                            isNewVersionForAudio = true;
                        } else {
                            filename = getResources().getString(R.string.audio_type_default);
                            defaultAudio.setName(filename);
                            mAudioNames.add(defaultAudio);
                            mAudioTypes.add(filename);
                        }
                        for (int i = 0; i < count; i++) {
                            AudioBean nbean = new AudioBean();
                            key_name = "name[" + i + "]";
                            if (jsonObject.has(key_name)) {
                                filename = jsonObject.getString(key_name);
                                // An empty name is shown and stored as the localized default
                                // label.
                                if (TextUtils.isEmpty(filename)) {
                                    filename = getResources().getString(R.string.audio_type_default);
                                }
                                nbean.setName(filename);
                                if (filename.contains(".")) {
                                    // Only the part before the last dot is shown, so tone.v1.wav
                                    // appears as tone.v1; the full name stays in the AudioBean for
                                    // matching and saving.
                                    int index = filename.lastIndexOf(".");
                                    mAudioTypes.add(filename.substring(0, index));
                                } else {
                                    mAudioTypes.add(filename);
                                }
                            }
                            if (isNewVersionForAudio) {
                                key_type = "type[" + i + "]";
                                if (jsonObject.has(key_type)) {
                                    nbean.setType(jsonObject.getInt(key_type));
                                }
                            }
                            mAudioNames.add(nbean);
                        }
                    } else {
                        // An empty list still gets one default entry so the spinner has something
                        // to select.
                        filename = getResources().getString(R.string.audio_type_default);
                        AudioBean defaultAudio = new AudioBean();
                        defaultAudio.setName(filename);
                        mAudioNames.add(defaultAudio);
                        mAudioTypes.add(filename);
                    }
                    // The parameters are requested only after the sound list is built, so
                    // mAudioNames is already filled for findIndexByName by the time the cmd 107
                    // reply is handled.
                    JniClient.transferMessage(mCameraId, CommonUtil.getAlarmParms(bean.getUser(), bean.getPwd(), "face_verify"), 0);
                    // Message 3000 rebuilds the sound spinner's adapter from mAudioTypes on the
                    // handler's thread.
                    handler.sendEmptyMessage(3000);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Suppresses the label update on the first play-count selection callback only.
     */
    boolean isShowOne = true;
    /**
     * Dialog callback bound to the row that opened it; the row id, not the TimePicker argument,
     * decides whether the start or the end time is updated.
     */
    class OnTimeSelectListener implements TimePickerDialog.OnTimeSetListener {
        View view;
        public OnTimeSelectListener(View view) {
            this.view = view;
        }
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            switch (this.view.getId()) {
                case R.id.lin_end_time:
                    // Updates the labels, the model and the cached end time together, then
                    // re-evaluates the next-day hint with the new pair.
                    mTvEndHour.setText(String.format("%02d", hourOfDay));
                    mTvEndMinu.setText(String.format("%02d",minute));
                    model1.setStop_hour(hourOfDay);
                    model1.setStop_min(minute);
                    h_2 = hourOfDay;
                    m_2 =minute;
                    isNextDay(h_1, m_1, h_2, m_2);
                    break;
                case R.id.lin_start_time:
                    mTvStartHour.setText(String.format("%02d",hourOfDay));
                    mTvStartMinu.setText(String.format("%02d",minute));
                    model1.setStart_hour(hourOfDay);
                    model1.setStart_min(minute);
                    h_1 = hourOfDay;
                    m_1 =minute;
                    isNextDay(h_1, m_1, h_2, m_2);
                    break;
            }
        }
    }

    /**
     * Inline picker changes go straight into model1 but do not touch the labels, the cached h_/m_
     * values or the next-day hint.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        switch (view.getId()) {
            case R.id.tp_end:
                model1.setStop_hour(hourOfDay);
                model1.setStop_min(minute);
                break;
            case R.id.tp_start:
                model1.setStart_hour(hourOfDay);
                model1.setStart_min(minute);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further replies from reaching this destroyed screen.
        BridgeService.removeSHIXCOMMONInterface(this);
        mAudioNames.clear();
        mAudioTypes.clear();
        mAudioNames = null;
        mAudioTypes = null;
        // Dropping pending messages keeps handleMessage from updating views or calling finish
        // after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each switch sets its model field to 1 and mirrors the state back onto the switch;
     * toggleToOff does the same with 0.
     */
    @Override
    public void toggleToOn(SwitchView view) {
        switch (view.getId()) {
            case R.id.sv_msg_push:
                model1.setMsg_push(1);
                mSvOpenPush.setOpened(true);
                break;
            case R.id.sv_open_all:
                model1.setEnable(1);
                mSvOpenAll.setOpened(true);
                break;
            case R.id.sv_open_fmq:
                model1.setAudio_out(1);
                mSvOpenfmq.setOpened(true);
                break;
            case R.id.sv_record:
                model1.setRecord(1);
                mSvRecord.setOpened(true);
                break;
        }
    }

    @Override
    public void toggleToOff(SwitchView view) {
        switch (view.getId()) {
            case R.id.sv_msg_push:
                model1.setMsg_push(0);
                mSvOpenPush.setOpened(false);

                break;
            case R.id.sv_open_all:
                model1.setEnable(0);
                mSvOpenAll.setOpened(false);
                break;
            case R.id.sv_open_fmq:
                model1.setAudio_out(0);
                mSvOpenfmq.setOpened(false);
                break;
            case R.id.sv_record:
                model1.setRecord(0);
                mSvRecord.setOpened(false);
                break;
        }
    }

    /**
     * Runs on the looper of the thread that created it (onCreate, through initData), so the UI
     * changes for replies from CallBackSHIXJasonCommon happen there. Message 1024 applies model1
     * to the controls, 2121 closes the screen after a save, and 3000 installs the sound list.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> reference;

        public MyHandler(Activity activity) {
            reference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1024:
                    if (model1.getEnable() == 1) {
                        mSvOpenAll.setOpened(true);
                    } else {
                        mSvOpenAll.setOpened(false);
                    }
                    if (model1.getRecord() == 1) {
                        mSvRecord.setOpened(true);
                    } else {
                        mSvRecord.setOpened(false);
                    }
                    if (model1.getAudio_out() == 1) {
                        mSvOpenfmq.setOpened(true);
                    } else {
                        mSvOpenfmq.setOpened(false);
                    }
                    if (model1.getMsg_push() == 1) {
                        mSvOpenPush.setOpened(true);
                    } else {
                        mSvOpenPush.setOpened(false);
                    }

                    // Out-of-range hours or minutes are skipped, leaving both the picker and the
                    // cached h_/m_ value as they were; for example, a stop_hour of 24 keeps the
                    // previous end hour.
                    int start_hour = model1.getStart_hour();
                    int start_min = model1.getStart_min();
                    int stop_hour = model1.getStop_hour();
                    int stop_min = model1.getStop_min();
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
                    isNextDay(h_1, m_1, h_2, m_2);

                    // indexOf maps the count to its spinner position, so 3 maps to index 2; the
                    // row is only shown once a value has been applied.
                    if (model1.getPlay_times() >= 0) {
                        mTvPlayTime.setText(model1.getPlay_times() + "");
                        mPlayTimes.setSelection(mPlayTimeList.indexOf(model1.getPlay_times() + ""));
                        mLinPlayTime.setVisibility(View.VISIBLE);
                    }

                    // The sound row appears only when a list exists and the model has a sound
                    // name; an empty name, or one not in the list, selects position 0.
                    if (mAudioTypes.size() > 0) {
                        if (model1.getAlarm_audio_type() != null) {
                            if (TextUtils.isEmpty(model1.getAlarm_audio_type())) {
                                mAudioType.setSelection(0);
                            } else {
                                int index = findIndexByName(model1.getAlarm_audio_type());
                                if (index > -1) {
                                    mAudioType.setSelection(index);
                                } else {
                                    mAudioType.setSelection(0);
                                }
                            }
                            mLinAudioType.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2121:
                    finish();
                    break;
                case 3000://更新提示音类型
                    // Setting a new adapter replaces any earlier list; the saved sound is selected
                    // separately, in message 1024.
                    mAudioType.setAdapter(new ArrayAdapter<String>(SettingAlarmFaceActivity.this, android.R.layout.simple_list_item_1, mAudioTypes));
                    break;
            }
        }
    }

    /**
     * 按文件名查找提示音的下标，找不到返回 -1
     */
    int findIndexByName(String audiotype) {
        int iRet = -1;
        // Linear scan by exact, case-sensitive name that returns the first match; with names
        // default, a.wav, b, looking up a.wav gives 1.
        for (int i = 0; i < mAudioNames.size(); i++) {
            if (mAudioNames.get(i).getName().equals(audiotype)) {
                iRet = i;
                break;
            }
        }
        return iRet;
    }

    /**
     * Shows the next-day hint when the end time is at or before the start, meaning the window
     * crosses midnight. For example, 22:30 to 06:00 takes the h_1 > h_2 branch and shows it, 08:00
     * to 08:00 shows it through m_1 >= m_2, and 08:00 to 09:15 hides it.
     */
    private void isNextDay(int h_1, int m_1, int h_2, int m_2) {
        if (h_1 > h_2) {
            mTvSecondDay.setVisibility(View.VISIBLE);
        } else if (h_1 == h_2) {
            if (m_1 >= m_2) {
                mTvSecondDay.setVisibility(View.VISIBLE);
            } else {
                mTvSecondDay.setVisibility(View.INVISIBLE);
            }
        } else {
            mTvSecondDay.setVisibility(View.INVISIBLE);
        }
    }
}
