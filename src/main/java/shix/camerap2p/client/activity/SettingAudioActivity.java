/*
 * Lets the user view and change a camera's codec, resolution, audio switches, volumes and two
 * two-way mode choices. onCreate shows a spinner dialog, registers with BridgeService and, when a
 * camera bean was passed in, sends a get request built from its user and password. A reply whose
 * cmd is "127" is parsed in CallBackSHIXJasonCommon into the model, codec flags, resolution lists
 * and selected indices, and a VIDEOAUDIOPARAMS message makes mHandler copy them into the views.
 * User edits change those same fields, and OK packs them into a "set_videoaudio" JSON with cmd
 * 128, sends it with JniClient.transferMessage and closes the screen. onDestroy unregisters the
 * callback.
 */
package shix.camerap2p.client.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltatec.ipc.BridgeService;

import java.util.ArrayList;
import java.util.List;

import licon.camerap2p.client.R;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.utils.CommonUtil;
import object.p2pipcam.view.SwitchView;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.VideoAudioModel;

public class SettingAudioActivity extends BaseActivity implements View.OnClickListener,
        GestureDetector.OnGestureListener, View.OnTouchListener, BridgeService.SHIXCOMMONInterface, SeekBar.OnSeekBarChangeListener {

    private String TAG = "SettingAudioActivity";
    /**
     * Device id from the "cameraid" extra; every transferMessage call here is sent to it.
     */
    private String strDID = null;
    private String cameraName = null;
    /**
     * Camera parameters from the intent, which supply user and pwd for both requests. When null,
     * no get request goes out and OK only closes the screen.
     */
    CameraParamsVo bean;
    /**
     * Replaced as a whole by each 127 reply, then edited by the switches and seek bars, then read
     * by setVideoAudio.
     */
    private VideoAudioModel videoAudioModel;

    /**
     * Set true when a reply is applied, so the timeout runnable leaves the dialog alone once data
     * has arrived.
     */
    private boolean successFlag = false;
    /**
     * In milliseconds as postDelayed uses it, so the dialog waits 3 seconds for a reply.
     */
    private final int TIMEOUT = 3000;
    private final int VIDEOAUDIOPARAMS = 3;// 获取音频参数
    /**
     * Fed from onTouchEvent. Every OnGestureListener method below returns false or does nothing,
     * so no gesture has an effect here.
     */
    private final GestureDetector gestureDetector = new GestureDetector(this);
    private RadioGroup group1;
    private RadioButton rb1, rb2;
    private RadioGroup group2;
    private RadioButton rb1_2, rb2_2;
    private Spinner spinner_main, spinner_sub;

    private SwitchView sv_input_enable,sv_output_enable;
    private  TextView mTvOutputValue,mTvInputValue;
    private SeekBar mSbOutputVale,mSbInputValue;

    /**
     * The device callback only fills fields and posts VIDEOAUDIOPARAMS. All view changes happen
     * here, on the thread that created the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VIDEOAUDIOPARAMS) {
                // The flag and the cancel come before the null check, so the dialog closes even
                // when no model could be built.
                successFlag = true;
                progressDialog.cancel();
                if (videoAudioModel==null)
                    return;

                // Code 0 stands for H264 and 1 for H265, the same mapping the callback and
                // setVideoAudio use. Checking a button also fires group1's listener, which writes
                // the same value back.
                if (main_code == 0) {
                    rb1.setChecked(true);
                    rb2.setChecked(false);
                } else {
                    rb2.setChecked(true);
                    rb1.setChecked(false);
                }
                if (sub_code == 0) {
                    rb1_2.setChecked(true);
                    rb2_2.setChecked(false);
                } else {
                    rb2_2.setChecked(true);
                    rb1_2.setChecked(false);
                }
                // Adapters are built only now, after the callback has filled mainResolutions
                // and subResolutions.
                // setSelection must follow setAdapter so the stored index applies to the new
                // adapter.
                spinner_main.setAdapter(showSpnner(mainResolutions));
                spinner_sub.setAdapter(showSpnner(subResolutions));

                // The index comes from the callback's match. For example, list
                // ["1920x1080","1280x720"] with current "1280X720" matches at i=1 because
                // equalsIgnoreCase is used, so the second item is selected.
                spinner_main.setSelection(main_ret);
                spinner_sub.setSelection(sub_ret);
                // Only 1 opens the switch; any other value shows it closed.
                if (videoAudioModel.getAudio_input_enbale()==1)
                    sv_input_enable.setOpened(true);
                else
                    sv_input_enable.setOpened(false);
                if (videoAudioModel.getAudio_output_enbale()==1)
                    sv_output_enable.setOpened(true);
                else
                    sv_output_enable.setOpened(false);
                // Volumes above 100 are pinned to the bar's maximum. The model is also
                // overwritten, so the pinned value is what setVideoAudio sends. For example, a
                // reported 150 is shown and sent as getMax().
                if (videoAudioModel.getAudio_input_volume()>100)
                {
                    mSbInputValue.setProgress(mSbInputValue.getMax());
                    mTvInputValue.setText(String.valueOf(mSbInputValue.getMax()));
                    videoAudioModel.setAudio_input_volume(mSbInputValue.getMax());
                }else {
                    mTvInputValue.setText(String.valueOf(videoAudioModel.getAudio_input_volume()));
                    mSbInputValue.setProgress(videoAudioModel.getAudio_input_volume());
                }

                if (videoAudioModel.getAudio_output_volume()>100)
                {
                    mSbOutputVale.setProgress(mSbOutputVale.getMax());
                    mTvOutputValue.setText(String.valueOf(mSbOutputVale.getMax()));
                    videoAudioModel.setAudio_output_volume(mSbOutputVale.getMax());
                }else {
                    mSbOutputVale.setProgress(videoAudioModel.getAudio_output_volume());
                    mTvOutputValue.setText(String.valueOf(videoAudioModel.getAudio_output_volume()));
                }

                // -1 means no reply has carried video_outdoor yet, so both buttons keep their
                // layout look. A value of 0 highlights indoor on the left, and any other value
                // highlights outdoor on the right.
                if (mVideoOutDoor!=-1)
                {
                    if (mVideoOutDoor==0)
                    {
                        changeMode(mBtnInDoor,mBtnOutDoor,true);
                    }
                    else{
                        changeMode(mBtnOutDoor,mBtnInDoor,false);
                    }
                }

                // Line in (1) is drawn as the left option; every other value highlights the
                // microphone on the right.
                if (mAudioLineIn!=-1)
                {
                    if (mAudioLineIn==1)
                    {
                       changeMode(mBtnLineIn,mBtnMic,true);
                    }
                    else {
                        changeMode(mBtnMic,mBtnLineIn,false);
                    }
                }
            }
        }
    };

    private Button btnOk = null;
    private Button btnCancel = null;
    private ProgressDialog progressDialog = null;
    /**
     * Posted from onCreate with TIMEOUT as delay. If no reply has been applied by then, it closes
     * the dialog with no message and the screen keeps its defaults.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (!successFlag) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        videoAudioModel = new VideoAudioModel();
        // Reads strDID and bean first, because the request below needs both.
        getDataFromOther();
        setContentView(R.layout.settingaudio);
        // The dialog must exist before setListener, which attaches its key listener.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.vedio_get_params));
        progressDialog.show();
        mHandler.postDelayed(runnable, TIMEOUT);
        // The lists exist before any reply, so setVideoAudio can tell that none has come; each
        // reply fills lists of its own.
        mainResolutions = new ArrayList<String>();
        subResolutions = new ArrayList<String>();
        // The views must be found before setListener and the styling below, which use btnOk and
        // btnCancel.
        findView();
        setListener();
        // Registering before the request is sent lets the reply reach CallBackSHIXJasonCommon.
        BridgeService.addSHIXCOMMONInterface(this);
        // With no bean nothing is requested, and the dialog only closes when the timeout runs.
        if (bean != null)
            JniClient.transferMessage(strDID, CommonUtil.SHIX_GetVideoAudioParms(bean.getUser(), bean.getPwd()), 0);
        /*****************************************APP通用样式设置***********************************************/
        TextView tv_video_title = findViewById(R.id.tv_camera_setting);
        tv_video_title.setTextColor(getResources().getColor(StyleCommon.Color_All_Top_Title));
        btnCancel.setTextColor(getResources().getColor(StyleCommon.STYLE_ALL_BACK_Textcolor));
        findViewById(R.id.topView).setBackgroundColor(getResources().getColor(StyleCommon.Color_All_Backgroud));
        findViewById(R.id.Relative_top).setBackgroundColor(getResources().getColor(StyleCommon.Color_All_Top_Bg));
        btnOk.setTextColor(getResources().getColor(StyleCommon.Color_All_Button_Text));
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);

        /*****************************************APP通用样式设置完成***********************************************/
    }

    @Override
    protected void onPause() {
        // Sets the same out_to_right/in_from_left animation pair that Cancel uses, each time the
        // screen pauses.
        overridePendingTransition(R.anim.out_to_right,
                R.anim.in_from_left);
        super.onPause();
    }

    private void setListener() {
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Consuming the back key keeps the dialog up until a reply or the timeout closes it. Other
        // keys return false and get normal handling.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ContentCommon.ISVISI) {
            CommonUtil.Vibrate(SettingAudioActivity.this, 10);
        }
        switch (v.getId()) {
            case R.id.alerm_ok:// 下发音频参数设置
                setVideoAudio();
                break;

            case R.id.alerm_cancel:
                finish();
                overridePendingTransition(R.anim.out_to_right,
                        R.anim.in_from_left);
                break;

            // mVideoOutDoor is sent as video_outdoor: 1 for outdoor, drawn on the right, and 0 for
            // indoor, drawn on the left.
            case R.id.btn_door_out:
                mVideoOutDoor=1;
                changeMode(mBtnOutDoor,mBtnInDoor,false);
                break;

            case R.id.btn_door_in:
                mVideoOutDoor=0;
                changeMode(mBtnInDoor,mBtnOutDoor,true);
                break;

            // mAudioLineIn is sent as audio_line_in: 1 for line in, drawn on the left, and 0 for
            // microphone, drawn on the right.
            case R.id.btn_line_in:
                mAudioLineIn=1;
                changeMode(mBtnLineIn,mBtnMic,true);
                break;

            case R.id.btn_mic:
                mAudioLineIn=0;
                changeMode(mBtnMic,mBtnLineIn,false);
                break;

            default:

                break;

        }
    }

    /**
     * Both stay -1 until a reply or a button sets them, and setVideoAudio sends whatever value
     * they hold.
     */
    int mVideoOutDoor=-1;
    int mAudioLineIn=-1;


    /**
     * Needs bean and a filled mainResolutions/subResolutions, because main_ret and sub_ret index
     * those lists; without them nothing is sent. The screen closes right after sending and does
     * not wait for any confirmation.
     */
    private void setVideoAudio() {
        if (bean == null || mainResolutions.isEmpty() || subResolutions.isEmpty()) {
            finish();
            return;
        }
        String sendjson = null;
        if(videoAudioModel==null)
            videoAudioModel = new VideoAudioModel();
        try {
            JSONObject json = new JSONObject();
            json.put("pro", "set_videoaudio");
            // Set requests use cmd 128; the matching get reply is recognised by cmd "127".
            json.put("cmd", 128);
            json.put("user", bean.getUser());
            json.put("pwd", bean.getPwd());
            json.put("audio_input_enbale", videoAudioModel.getAudio_input_enbale());
            json.put("audio_output_enbale", videoAudioModel.getAudio_output_enbale());
            json.put("video_outdoor", mVideoOutDoor);
            json.put("audio_line_in", mAudioLineIn);
            if (main_code == 0) {
                json.put("main_code", "H264");
            } else {
                json.put("main_code", "H265");
            }
            json.put("sub_code", sub_code == 0 ? "H264" : "H265");
            // The main resolution is sent exactly as listed, while the sub one is upper-cased. For
            // example, "1280x720" goes out as "1280X720".
            json.put("main_current_resolution", mainResolutions.get(main_ret));
            json.put("sub_current_resolution", subResolutions.get(sub_ret).toUpperCase());
            json.put("audio_input_volume", videoAudioModel.getAudio_input_volume());
            json.put("audio_output_volume", videoAudioModel.getAudio_output_volume());
            sendjson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonUtil.Log(1, "SHIXTRANS main_code:" + main_code + "  sub_code:" + sub_code);
        CommonUtil.Log(1, "SHIXTRANS setAlermsend:" + sendjson);
        BridgeService.addSHIXCOMMONInterface(this);
        JniClient.transferMessage(strDID, sendjson, 0);
        // Closing here also runs onDestroy, which unregisters the callback.
        finish();
    }

    /**
     * When run with successFlag still false, it shows the set-failed toast.
     */
    private Runnable settingRunnable = new Runnable() {
        public void run() {
            if (!successFlag) {
                successFlag = false;
                showToast(R.string.alerm_set_failed);
            }
        }
    };

    /**
     * Clears successFlag, then schedules settingRunnable on mHandler.
     */
    private void setTimeOut() {
        successFlag = false;
        mHandler.postAtTime(settingRunnable, TIMEOUT);
    }

    /**
     * Filled only by the 127 callback. main_ret and sub_ret are positions in these lists.
     */
    private List<String> mainResolutions;// 分辨率列表
    private List<String> subResolutions = null;
    /**
     * Written by the callback's match and again by every spinner selection, so it follows what the
     * spinner shows.
     */
    private int main_ret = 0;
    private int sub_ret = 0;

    /**
     * The adapter shows the given list using the platform's simple spinner item and drop-down
     * layouts.
     */
    private ArrayAdapter<String> showSpnner(List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passes the activity's touch events to the gesture detector and returns its result.
        return gestureDetector.onTouchEvent(event);
    }

    private void findView() {
        btnOk = findViewById(R.id.alerm_ok);
        btnCancel = findViewById(R.id.alerm_cancel);
        /*
         * 主码流和子码流的编码方式
		 */
        group1 = findViewById(R.id.group1);
        rb1 = findViewById(R.id.rb1);
        rb2 = findViewById(R.id.rb2);

        // rb1 gives main_code 0 and rb2 gives 1; any other id leaves it unchanged.
        group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CommonUtil.Log(1, "SHIXTRANS main_code:" + main_code);
                if (checkedId == rb1.getId()) {
                    main_code = 0;
                    CommonUtil.Log(1, "SHIXTRANS main_code:" + main_code);
                } else if (checkedId == rb2.getId()) {
                    main_code = 1;
                    CommonUtil.Log(1, "SHIXTRANS main_code:" + main_code);
                }
            }
        });
        group2 = findViewById(R.id.group2);
        rb1_2 = findViewById(R.id.rb1_2);
        rb2_2 = findViewById(R.id.rb2_2);
        // Same mapping for the sub stream: rb1_2 gives 0 and rb2_2 gives 1.
        group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CommonUtil.Log(1, "SHIXTRANS sub_code:" + sub_code);
                if (checkedId == rb1_2.getId()) {
                    sub_code = 0;
                    CommonUtil.Log(1, "SHIXTRANS sub_code:" + sub_code);
                } else if (checkedId == rb2_2.getId()) {
                    sub_code = 1;
                    CommonUtil.Log(1, "SHIXTRANS sub_code:" + sub_code);
                }
            }
        });
        // 下拉框
        spinner_main = findViewById(R.id.spinner_main);
        spinner_sub = findViewById(R.id.spinner_sub);
        // Also fires after setAdapter and setSelection in the handler, which keeps main_ret equal
        // to the shown position. The view is cast to TextView, the root of simple_spinner_item, so
        // its text can be coloured black.
        spinner_main.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                main_ret = position;
                TextView tv = (android.widget.TextView) view;
                tv.setTextColor(getResources().getColor(R.color.color_black));// 设置颜色
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Same as the main spinner, for sub_ret.
        spinner_sub.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sub_ret = position;
                TextView tv = (android.widget.TextView) view;
                tv.setTextColor(getResources().getColor(R.color.color_black));// 设置颜色
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sv_input_enable=findViewById(R.id.sv_input_audio);
        sv_input_enable.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The switch state is stored as 1/0 in the model, which is the form setVideoAudio
                // sends.
                sv_input_enable.setOpened(true);
                videoAudioModel.setAudio_input_enbale(1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                sv_input_enable.setOpened(false);
                videoAudioModel.setAudio_input_enbale(0);
            }
        });

        sv_output_enable=findViewById(R.id.sv_output_audio);
        sv_output_enable.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sv_output_enable.setOpened(true);
                videoAudioModel.setAudio_output_enbale(1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                sv_output_enable.setOpened(false);
                videoAudioModel.setAudio_output_enbale(0);
            }
        });

        mTvOutputValue=(TextView)findView(R.id.tv_output_value);
        mTvInputValue=(TextView)findView(R.id.tv_input_value);
        mSbOutputVale=(SeekBar)findView(R.id.sb_output_value);
        mSbInputValue=(SeekBar)findView(R.id.sb_input_value);
        // Both bars share this activity's listener methods, which tell them apart by view id.
        mSbOutputVale.setOnSeekBarChangeListener(this);
        mSbInputValue.setOnSeekBarChangeListener(this);
        mLinVideoMode=findViewById(R.id.lin_video_model_choose);
        mLinAudioMode=findViewById(R.id.lin_audio_mode_choose);
        mBtnOutDoor=findViewById(R.id.btn_door_out);
        mBtnInDoor=findViewById(R.id.btn_door_in);
        mBtnLineIn=findViewById(R.id.btn_line_in);
        mBtnMic=findViewById(R.id.btn_mic);

        // All four mode buttons are handled by onClick, which tells them apart by id.
        mBtnOutDoor.setOnClickListener(this);
        mBtnInDoor.setOnClickListener(this);
        mBtnLineIn.setOnClickListener(this);
        mBtnMic.setOnClickListener(this);
    }

    LinearLayout mLinVideoMode;
    LinearLayout mLinAudioMode;
    Button mBtnOutDoor,mBtnInDoor;
    Button mBtnLineIn,mBtnMic;

    /**
     * source is the chosen option and gets a left or right rounded background depending on isLeft,
     * plus the title colour. target gets a flat #cccccc background and the top-bar colour as text.
     * For example, choosing indoor calls changeMode(mBtnInDoor, mBtnOutDoor, true).
     */
    private void changeMode(Button source,Button target,boolean isLeft)
    {
        if (isLeft)
            source.setBackgroundResource(R.drawable.bg_rectangle_left);
        else
            source.setBackgroundResource(R.drawable.bg_rectangle_right);
        target.setBackgroundColor(Color.parseColor("#cccccc"));
        target.setTextColor(getResources().getColor(StyleCommon.Color_All_Top_Bg));
        source.setTextColor(getResources().getColor(StyleCommon.Color_All_Top_Title));
    }

    /**
     * Each extra is null when the caller did not put it, and the bean is cast from its
     * Serializable form.
     */
    private void getDataFromOther() {
        Intent intent = this.getIntent();
        strDID = intent.getStringExtra("cameraid");
        cameraName = intent.getStringExtra("camera_name");
        bean = (CameraParamsVo) intent.getSerializableExtra("camera_param_bean");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops device replies from reaching a destroyed activity.
        BridgeService.removeSHIXCOMMONInterface(this);
    }

    private int main_code = 0, sub_code = 0;
    /**
     * Overwritten by every incoming message. The 127 branch parses again into a local that hides
     * this field.
     */
    JSONObject json;

    @Override
    public void CallBackSHIXJasonCommon(String did, String jason) {
        CommonUtil.Log(1, jason);
        try {
            json = new JSONObject(jason);
            if (json.has("cmd")) {
                String cmd = json.getString("cmd");
                if (cmd.equals("127")) // 获取音频参数
                {
                    String main_current_resolution = "";
                    String sub_current_resolution = "";
                    JSONObject json;
                    try {
                        // The model is rebuilt from the raw text before the lists are read. Any
                        // failure below therefore leaves the new model without a handler message.
                        videoAudioModel = VideoAudioModel.jsonToModel(jason);
                        json = new JSONObject(jason);
                        // getInt and getString throw JSONException when a key is missing. The
                        // catch then drops the rest of the reply, and the dialog is closed only by
                        // the timeout.
                        int main_resolution_sum = json.getInt("main_resolution_sum");
                        // New lists, so a later reply does not add to the ones the spinners show.
                        mainResolutions = new ArrayList<String>();
                        subResolutions = new ArrayList<String>();
                        // This key is optional. When it is absent, the string stays "", nothing
                        // matches, and main_ret keeps its earlier value.
                        if (json.has("main_current_resolution")) {
                            main_current_resolution = json.getString("main_current_resolution");
                        }
                        // Anything other than H264, compared case-insensitively, is treated as
                        // code 1. The sub stream's codec is its own, or the main one's when absent.
                        if (json.getString("main_code").equalsIgnoreCase("H264")) {
                            main_code = 0;
                        } else {
                            main_code = 1;
                        }
                        sub_code = json.optString("sub_code", json.getString("main_code")).equalsIgnoreCase("H264") ? 0 : 1;

                        if (json.has("video_outdoor"))
                        {
                            mVideoOutDoor=json.getInt("video_outdoor");
                        }

                        if (json.has("audio_line_in"))
                        {
                            mAudioLineIn=json.getInt("audio_line_in");
                        }

                        // Keys are read as literal strings such as "main_resolution[0]" and
                        // "main_resolution[1]" for a sum of 2. If several entries match the
                        // current value, the last index wins.
                        for (int i = 0; i < main_resolution_sum; i++) {
                            String main_resolution = "";
                            main_resolution = json
                                    .getString("main_resolution["
                                            + i + "]");
                            if (main_current_resolution.equalsIgnoreCase(main_resolution)) {
                                main_ret = i;
                            }
                            mainResolutions.add(main_resolution);
                        }
                        int sub_resolution_sum = json
                                .getInt("sub_resolution_sum");
                        // Unlike the main one, the sub current resolution is required, so its
                        // absence aborts the reply.
                        sub_current_resolution = json
                                .getString("sub_current_resolution");
                        for (int i = 0; i < sub_resolution_sum; i++) {
                            String sub_resolution = "";
                            sub_resolution = json
                                    .getString("sub_resolution["
                                            + i + "]");
                            if (sub_current_resolution
                                    .equalsIgnoreCase(sub_resolution)) {
                                sub_ret = i;
                            }
                            subResolutions.add(sub_resolution);
                        }
                        // Only the view work goes through mHandler; every field above is already
                        // set by this point.
                        mHandler.sendEmptyMessage(VIDEOAUDIOPARAMS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so touches passed here are not consumed.
        return false;
    }

    /**
     * All gesture callbacks below return false or do nothing.
     */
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
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId())
        {
            case R.id.sb_output_value:
                mTvOutputValue.setText(String.valueOf(seekBar.getProgress()));
                break;

            case R.id.sb_input_value:
                mTvInputValue.setText(String.valueOf(seekBar.getProgress()));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The model takes the volume only when a drag or tap ends, so setVideoAudio sends the last
        // released position. A value never touched stays as the reply set it.
        switch (seekBar.getId())
        {
            case R.id.sb_output_value:
                mTvOutputValue.setText(String.valueOf(seekBar.getProgress()));
                videoAudioModel.setAudio_output_volume(seekBar.getProgress());
                break;

            case R.id.sb_input_value:
                mTvInputValue.setText(String.valueOf(seekBar.getProgress()));
                videoAudioModel.setAudio_input_volume(seekBar.getProgress());
                break;
        }
    }
}
