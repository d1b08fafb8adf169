/*
 * Shows a camera's stored alarm log for one day and fetches event pictures over the P2P bridge. At
 * start it opens log.txt for writing, registers for JSON replies, and, when the show extra is set,
 * registers for download chunks and sends a first request through JniClient. Replies arrive in
 * CallBackSHIXJasonCommon and file chunks in onDownLoad. These share the stream fields, the
 * isdownloading, isDownloadPic and hasCallBack flags, and hand UI work to MyHandler as message
 * codes. Picking a date or an event reopens the stream before its request goes out, and the
 * event-type buttons refilter BridgeService.alarmLogVos into the shown list.
 */
package shix.camerap2p.client.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatec.ipc.BridgeService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import licon.camerap2p.client.R;

import object.p2pipcam.adapter.AlarmNativeAdapter;
import object.p2pipcam.adapter.CalendarAdapter;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogForAlarmImage;
import shix.camerap2p.client.dialogs.DialogForLogCalender;
import shix.camerap2p.client.dialogs.DialogLoading;
import shix.camerap2p.client.enums.AlarmTypes;
import shix.camerap2p.client.mode.AlarmLogVo;
import shix.camerap2p.client.mode.AlarmModel;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.DateVo;
import shix.camerap2p.client.mode.NativeLogModelVo;
import shix.camerap2p.client.mode.VideoVo;
import shix.camerap2p.client.utils.Constant;
import shix.camerap2p.client.utils.FileAlarmUtil;

/**
 * Implements the bridge callbacks for replies and chunks, the adapter's row check, and both date
 * pickers: the calendar grid and the date dialog.
 */
public class NativeLogActivity extends BaseActivity implements View.OnClickListener,
        BridgeService.SHIXCOMMONInterface, BridgeService.DownLoadInterFace, AlarmNativeAdapter.OnCheckListener, CalendarAdapter.OnItemClickListenr, DialogForLogCalender.OnSelectListener {
    RecyclerView mRcvAlarm;
    TextView mTvBack, mTvDay;
    LinearLayout mLinLogMode;
    Button mBtnStranger, mBtnDetect, mBtnPdDetect;
    Calendar calendar;
    AlarmNativeAdapter alarmNativeAdapter;
    /**
     * Filtered rows given to the adapter. getList clears and refills it, and message 1086 indexes
     * it by position, so it must stay in step with what the adapter shows.
     */
    List<AlarmLogVo> lists;
    LinearLayoutManager linearLayoutManager;
    String mCameraId, mCameraName;
    long startTime, endTime;
    //录像日期
    DialogForLogCalender dialogForCalendar;
    /**
     * Selected date and event-type flags. A button click sets exactly one type flag, and getList
     * reads all of them to filter.
     */
    NativeLogModelVo modelVo;
    /**
     * Comes from the show extra. When false, no request is sent, and onDownLoad, onSelect,
     * onItemClick and onCheck return at once.
     */
    boolean canShow;
    List<Button> mBtns;
    JSONObject responseJson;
    @Nullable
    CameraParamsVo bean;
    /**
     * Gate for onDownLoad: chunks are written only while a log or picture download is under way.
     */
    volatile boolean isdownloading;
    MyHandler handler;
    /**
     * Target of the current download: log.txt for a day's log, or cameraId_name for an event
     * picture.
     */
    volatile File file;
    byte[] buffer;
    String[] tempStrs;
    /**
     * Streams of the current download. bos wraps fos, and each new download replaces both.
     */
    volatile FileOutputStream fos;
    BufferedOutputStream bos;
    /**
     * Size reported by reply 211 or 212.
     */
    volatile int fileSize;
    /**
     * year, month and day are the selected date, with month 1-based. position is the row whose
     * picture was asked for, and message 1086 reads it back.
     */
    int year, month, day, currentMonth, currentDay, position;
    /**
     * Set by onCheck for a picture download. Cleared by reply 211 and after the picture's last
     * chunk.
     */
    volatile boolean isDownloadPic = false;
    int dataSize = 0;
    /**
     * Seconds left on the watchdog; startTime sets it to 15.
     */
    int timeout;
    /**
     * Set by any reply or by the final chunk; the watchdog stops once it is true.
     */
    boolean hasCallBack;
    /** The watchdog armed last; an earlier one stops, so one counter is counted down once a second. */
    volatile TimeThread timeThread;
    /**
     * Storage permissions are needed because downloads are written under
     * Constant.FACE_SAMPLE_PATH.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};//两个权限的string数组
    /**
     * Matched in onRequestPermissionsResult to recognise this request.
     */
    private int requestCode = 1050;//requestCode是请求码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_log);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        // initData must run before initView, because initView uses the adapter, layout manager,
        // modelVo and mBtns that initData creates.
        initData();
        initView();
    }

    /**
     * Reads the intent extras and builds the date dialog, adapter and handler. It sets the
     * selected date to today, then opens the log file if storage permission is held, or asks for
     * it otherwise.
     */
    void initData() {
        mCameraId = getIntent().getStringExtra("cameraid");
        mCameraName = getIntent().getStringExtra("camera_name");
        canShow = getIntent().getBooleanExtra("show", false);
        bean = (CameraParamsVo) getIntent().getSerializableExtra("camera_param_bean");
        lists = new ArrayList<>();
        dialogForCalendar = DialogForLogCalender.getInstance(this);
        dialogForCalendar.setDate();
        dialogForCalendar.setListener(this);
        modelVo = new NativeLogModelVo();
        calendar = Calendar.getInstance();
        mBtns = new ArrayList<>();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so January becomes 1 here.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        modelVo.setYear(year);
        modelVo.setMonth(month);
        modelVo.setDay(day);
        alarmNativeAdapter = new AlarmNativeAdapter(this, mCameraId);
        alarmNativeAdapter.setListener(this);
        linearLayoutManager = new LinearLayoutManager(this);
        currentMonth = month;
        currentDay = day;
        handler = new MyHandler(this);
        // configFile runs now, or later from onRequestPermissionsResult once every permission is
        // granted.
        if (checkPermissions(permissions))
            configFile();
        else requestPermissions(requestCode, permissions);
    }

    private void configFile() {

        // Opening the stream truncates any previous log.txt. The stream stays open until
        // onDownLoad receives the final chunk, another download starts or the screen closes.
        file = new File(Constant.FACE_SAMPLE_PATH + "log.txt");
        try {
            fos = new FileOutputStream(file);
            // Uses a 1,000,000-byte buffer. Data reaches the file when the buffer fills or when
            // the stream closes.
            bos = new BufferedOutputStream(fos, 1000000);


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        CommonUtil.Log(1, "SHIX startTime:" + startTime + "  endTime:" + endTime);
        // From here on, replies reach CallBackSHIXJasonCommon whether or not canShow is set.
        BridgeService.addSHIXCOMMONInterface(this);
        if (canShow) {
            BridgeService.setDownLoadInterFace(this);
            // The loading dialog cannot be cancelled by the user. It goes away only when a handler
            // message dismisses it or when its own timer runs out.
            DialogLoading.getInstance().setCancel(false);
            DialogLoading.getInstance().showDialog(this, getResources().getString(R.string.dialog_msg_data_loading));
            DialogLoading.getInstance().setCount(6);
            DialogLoading.getInstance().startTime(this);
            // Sends the camera a request built from the user and password; bean must be non-null
            // at this point.
            JniClient.transferMessage(mCameraId, CommonUtil.getSDParms(bean.getUser(), bean.getPwd()), 0);
        }
    }

    /**
     * If any permission is denied, a toast is shown and the file stays unopened. configFile runs
     * only when no result is denied, which includes an empty result array.
     */
    @Override
    public void onRequestPermissionsResult(int permCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permCode == requestCode) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, getResources().getString(R.string.tip_has_no_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            configFile();
        }
    }

    /**
     * Binds the views and picks the starting filter from the camera's features. Face verification
     * selects the stranger filter. Without it, pedestrian detection selects the pd filter. With
     * neither, motion is selected but no button is highlighted. With no bean, no filter is set.
     */
    void initView() {
        mTvBack = (TextView) findView(R.id.tv_back);
        mTvDay = (TextView) findView(R.id.tv_select_date);
        mRcvAlarm = (RecyclerView) findView(R.id.rcv_alarm);
        mLinLogMode = findViewById(R.id.lin_alarm_mode);
        mBtnStranger = findViewById(R.id.btn_alarm_stranger);
        mBtnDetect = findViewById(R.id.btn_alarm_detect);
        mBtnPdDetect = findViewById(R.id.btn_pd_detect);

        mBtnStranger.setOnClickListener(this);
        mBtnDetect.setOnClickListener(this);
        mBtnPdDetect.setOnClickListener(this);

        mBtns.add(mBtnDetect);
        mBtns.add(mBtnStranger);
        mBtns.add(mBtnPdDetect);
        mRcvAlarm.setLayoutManager(linearLayoutManager);
        // Must be set before setAdapter, since RecyclerView refuses the change once the adapter
        // has observers.
        alarmNativeAdapter.setHasStableIds(true);
        mRcvAlarm.setAdapter(alarmNativeAdapter);
        mTvBack.setOnClickListener(this);
        mTvDay.setOnClickListener(this);
        // Month and day are padded to two digits, so 3 becomes 03.
        mTvDay.setText(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
        if (bean != null) {
            if (bean.isHasFaceVerify()) {
                mLinLogMode.setVisibility(View.VISIBLE);
                mBtnStranger.setVisibility(View.VISIBLE);
                modelVo.setSelectStranger(true);
                changeStatu(mBtnStranger);
            }
            if (bean.isVideo_pd_enable()) {
                mLinLogMode.setVisibility(View.VISIBLE);
                mBtnPdDetect.setVisibility(View.VISIBLE);
                if (!bean.isHasFaceVerify()) {
                    modelVo.setSelectPdDetect(true);
                    changeStatu(mBtnPdDetect);
                }
            }
            if (bean.isHasFaceVerify() || bean.isVideo_pd_enable()) {

            } else {
                modelVo.setSelectMove(true);
            }
        }
    }

    /**
     * Each filter button selects its event type, clears the other two flags, and refreshes the
     * list through changeStatu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_alarm_detect:
                modelVo.setSelectMove(true);
                modelVo.setSelectPdDetect(false);
                modelVo.setSelectStranger(false);
                changeStatu(mBtnDetect);
                break;
            case R.id.btn_alarm_stranger:
                modelVo.setSelectStranger(true);
                modelVo.setSelectPdDetect(false);
                modelVo.setSelectMove(false);
                changeStatu(mBtnStranger);
                break;
            case R.id.btn_pd_detect:
                modelVo.setSelectMove(false);
                modelVo.setSelectPdDetect(true);
                modelVo.setSelectStranger(false);
                changeStatu(mBtnPdDetect);
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_select_date:
                if (dialogForCalendar != null)
                    dialogForCalendar.showCalender();
                break;
        }
    }

    /**
     * Resets every filter button to black on white and highlights the chosen one. It then rebuilds
     * the list from BridgeService.alarmLogVos using the current modelVo flags, so callers set the
     * flags first.
     */
    private void changeStatu(Button button) {
        for (Button btn : mBtns) {
            btn.setTextColor(Color.BLACK);
            btn.setBackgroundColor(getResources().getColor(R.color.color_white));
        }
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(getResources().getColor(R.color.color_all_statu_text_2));
        alarmNativeAdapter.addAll(getList(BridgeService.alarmLogVos));
    }

    /**
     * Arms a fresh watchdog. Storing the new thread in timeThread makes any earlier TimeThread see
     * it is no longer current and stop at its next check.
     */
    void startTime() {
        timeout = 15;
        hasCallBack = false;
        timeThread = new TimeThread();
        timeThread.start();
    }


    /**
     * Parses each reply and acts on its cmd. 211 records the log size, or posts 2050 when there is
     * none. 212 records a picture size, or posts 3214 and ends the download. 115 lists the days
     * that have records and asks for the selected day's log. 109 reports a reboot (2123) or
     * factory reset (2132). Other cmds are ignored, and JSON that fails to parse is printed and
     * dropped.
     */
    @Override
    public void CallBackSHIXJasonCommon(String did, String jason) {
        // Set before parsing, so any reply, even one that fails to parse, stops the watchdog.
        hasCallBack = true;
        CommonUtil.Log(1, jason);
        try {
            responseJson = new JSONObject(jason);
            if (responseJson.getInt("cmd") == 211) {
                if (responseJson.getInt("result") == 0) {
                    if (responseJson.getInt("fileSize") > 0) {
                        //开始下载文件
                        fileSize = responseJson.getInt("fileSize");
                        // Marks the coming download as the log, so its last chunk posts 1018.
                        isDownloadPic = false;
                    } else {
                        handler.sendEmptyMessage(2050);
                    }
                }

            } else if (responseJson.getInt("cmd") == 212) {
                if (responseJson.getInt("fileSize") > 0) {
                    //开始下载文件
                    fileSize = responseJson.getInt("fileSize");
                } else {
                    // A zero-size picture: 3214 closes the loading dialog and reshows the list.
                    handler.sendEmptyMessage(3214);
                    isdownloading = false;
                }
            } else if (responseJson.getInt("cmd") == 115) {
                //已收到录像日期
                // onDownLoad drops every chunk while this is false, so it is set before the request.
                isdownloading = true;
                // The log request is sent whatever the result is; only the date list below depends
                // on result 0.
                JniClient.transferMessage(mCameraId, AlarmModel.toJsonStringForDownloadFile(year, month, day, bean.getUser(), bean.getPwd()), 0);
                if (responseJson.getInt("result") == 0) {
                    // Dates come as keys date[0] to date[count-1]; for count 2, date[0] and
                    // date[1] are read.
                    int count = responseJson.getInt("count");
                    // Replaces the previous date list rather than adding to it.
                    VideoVo.clearDate();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            lastDate = responseJson.getString("date[" + i + "]");
                            VideoVo.addDate(lastDate);
                        }
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // 1234 passes VideoVo.keys to the calendar dialog and redraws it.
                    handler.sendEmptyMessage(1234);
                }
            } else if (responseJson.getInt("cmd") == 109) {
                // Only a reply with a status field is acted on: 1 posts 2123, and any other value
                // posts 2132.
                if (responseJson.has("status")) {
                    //重启
                    if (responseJson.getInt("status") == 1) {
                        handler.sendEmptyMessage(2123);
                    } else {
                        //恢复出厂
                        handler.sendEmptyMessage(2132);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last date string read from a 115 reply, which is date[count-1] afterwards.
     */
    String lastDate = null;


    /**
     * Appends each chunk to the open stream. A call with finish 0 is the last one: its bytes are
     * still written, then both streams close. That call posts 1018 (parse log) or 1086 (show
     * picture). hasCallBack is also set, which stops the watchdog.
     */
    @Override
    public void onDownLoad(String did, byte[] data, int dataLength, int finish, int error) {
        Log.e("txt", "lenght == " + data.length + " cmd = " + dataLength + " num = " + finish + "len = " + error);
        // Each guard drops the chunk: logs are hidden, no download is active, or there is no
        // stream because the file could not be opened.
        if (!canShow)
            return;
        if (!isdownloading)
            return;
        if (bos == null)
            return;
        try {
            // Writes all of data.length; dataLength is only logged.
            bos.write(data);
            if (finish == 0) {
                Thread.sleep(5);
                // Closing bos first flushes its buffer into fos, so the last chunk reaches the
                // file before fos closes.
                bos.close();
                fos.close();
                isdownloading = false;
                hasCallBack = true;
                if (!isDownloadPic)
                    handler.sendEmptyMessage(1018);
                else {
                    handler.sendEmptyMessage(1086);
                    isDownloadPic = false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The file is lost: the download ends as a failed one.
            isdownloading = false;
            handler.sendEmptyMessage(2010);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a pick in the date dialog; only a day with records acts. It clears the list, shows
     * the date, and closes the dialog. Then it reopens log.txt (truncating it) after closing any
     * unfinished stream, stores the date, and requests that day's log.
     */
    @Override
    public void onSelect(NativeLogModelVo vo) {
        if (!canShow)
            return;
        if (vo.isHasVedio()) {
            alarmNativeAdapter.clear();
            //该日期有录像
            mTvDay.setText(vo.getYear() + "-" + String.format("%02d", vo.getMonth()) + "-" + String.format("%02d", vo.getDay()));
            dialogForCalendar.dismiss();
            file = new File(Constant.FACE_SAMPLE_PATH + "log.txt");
            try {
                // The old handle is closed before log.txt is opened and truncated again.
                closeFile();
                fos = new FileOutputStream(file);
                // Uses a 1,400,000-byte buffer for this download.
                bos = new BufferedOutputStream(fos, 1400000);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            year = vo.getYear();
            month = vo.getMonth();
            day = vo.getDay();
            isdownloading = true;
            JniClient.transferMessage(mCameraId, AlarmModel.toJsonStringForDownloadFile(vo.getYear(), vo.getMonth(), vo.getDay(), bean.getUser(), bean.getPwd()), 0);
        }
    }

    /**
     * Handles a row tap. Type 0 events have no picture, so a toast is shown instead. A picture
     * already on disk with nonzero length is shown at once through 1086. Otherwise the stream is
     * reopened on cameraId_name, the watchdog is armed, and the picture is requested for the
     * selected date.
     */
    @Override
    public void onCheck(AlarmLogVo vo, int position) {
        Log.e("holder ", "vo type " + vo.getType() + "    " + vo.getName());
        if (!canShow)
            return;
        // Stored before any branch, because message 1086 reads lists at this index.
        this.position = position;
        if (vo.getType() == 0) {
            Toast.makeText(this, getResources().getString(R.string.no_pic_for_event), Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, camera id cam1 and name e1.jpg give the file cam1_e1.jpg under
        // FACE_SAMPLE_PATH.
        file = new File(Constant.FACE_SAMPLE_PATH + mCameraId + "_" + vo.getName());
        if (file.exists() && file.length() > 0) {
            handler.sendEmptyMessage(1086);
            return;
        }
        try {
            closeFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos, 1400000);
            // Both flags are set before the request, so the first chunk is kept and the last one
            // posts 1086.
            isDownloadPic = true;
            isdownloading = true;
            BridgeService.setDownLoadInterFace(this);
            DialogLoading.getInstance().showDialog(this, getResources().getString(R.string.dialog_msg_data_loading));
            DialogLoading.getInstance().startTime(this);
            // Two timers run: the loading dialog's own, and TimeThread, which posts 2010 if
            // nothing comes back.
            startTime();
            JniClient.transferMessage(mCameraId,
                    AlarmModel.toJsonStringForDownloadPic(vo.getName(), year, month, day, bean.getUser(), bean.getPwd()),
                    0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a pick in the calendar grid with the same steps as onSelect, but from a DateVo.
     */
    @Override
    public void onItemClick(DateVo vo) {
        if (!canShow)
            return;
        if (vo.isHasVedio()) {
            //该日期有录像
            alarmNativeAdapter.clear();
            mTvDay.setText(vo.getYear() + "-" + String.format("%02d", vo.getMonth()) + "-" + String.format("%02d", vo.getDay()));
            dialogForCalendar.dismiss();
            file = new File(Constant.FACE_SAMPLE_PATH + "log.txt");
            try {
                closeFile();
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos, 1400000);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            year = vo.getYear();
            month = vo.getMonth();
            day = vo.getDay();
            isdownloading = true;
            JniClient.transferMessage(mCameraId, AlarmModel.toJsonStringForDownloadFile(vo.getYear(), vo.getMonth(), vo.getDay(), bean.getUser(), bean.getPwd()), 0);
        }
    }

    /**
     * Refills the shared lists from alarms according to the modelVo flags. Motion keeps event type
     * 2, detect keeps 3, stranger keeps 5, and pd keeps the HUMAN_DETECT type. With no flag set
     * the result is empty. The returned list is the field itself, not a copy.
     */
    private List<AlarmLogVo> getList(List<AlarmLogVo> alarms) {
        lists.clear();
        if (modelVo == null) {
            lists.addAll(alarms);
            return lists;
        }
        // Iterates a copy, so the bridge thread can change alarms meanwhile.
        for (AlarmLogVo vo : new CopyOnWriteArrayList<>(alarms)) {
            if (modelVo.isSelectMove()) {
                if (vo.getEventType() == 2)
                    lists.add(vo);
            }
            if (modelVo.isSelectDetect()) {
                if (vo.getEventType() == 3)
                    lists.add(vo);
            }
            if (modelVo.isSelectStranger()) {
                if (vo.getEventType() == 5)
                    lists.add(vo);
            }
            if (modelVo.isSelectPdDetect()) {
                if (vo.getEventType() == AlarmTypes.HUMAN_DETECT.getType())
                    lists.add(vo);
            }
        }
        return lists;
    }

    /**
     * Closes the file of a download that did not finish (its last chunk closes it otherwise). The
     * buffered bytes are dropped, so a picture cut short is not kept as the event's picture.
     */
    private void closeFile() {
        try {
            if (fos != null)
                fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Detach first, so late chunks and replies no longer reach this activity.
        BridgeService.setDownLoadInterFace(null);
        BridgeService.removeSHIXCOMMONInterface(this);
        closeFile();
        // Drops pending messages so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        dialogForCalendar = null;
        lists.clear();
        // Clears the shared alarm cache, so the next visit starts empty.
        BridgeService.alarmLogVos.clear();
        super.onDestroy();
    }

    /**
     * Created in initData with the no-argument constructor, so it runs on the UI thread's Looper.
     * It maps each message code to a UI step.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> weakReference;

        public MyHandler(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1234:
                    if (dialogForCalendar != null) {
                        // toArray copies the keys, so the dialog gets a snapshot rather than the
                        // live collection.
                        dialogForCalendar.setKeys(Arrays.asList(VideoVo.keys.toArray(new String[0])));
                        dialogForCalendar.setDate();
                    }
                    break;
                case 1018:
                    DialogLoading.getInstance().onDismiss();
                    //解析文件
                    FileAlarmUtil.getAlarmLogInfo(Constant.FACE_SAMPLE_PATH + "log.txt", this, mCameraId);
                    break;
                case 2010:
                    //超时
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(NativeLogActivity.this, getResources().getString(R.string.fail_loading_data), Toast.LENGTH_SHORT).show();
                    break;
                case 2050:
                    //没日志
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(NativeLogActivity.this, getResources().getString(R.string.has_no_alarm), Toast.LENGTH_SHORT).show();
                    break;
                case 1086:
                    DialogLoading.getInstance().onDismiss();
                    // Marks the row's picture as present and redraws only that row before showing
                    // the picture dialog.
                    lists.get(position).setExists(true);
                    alarmNativeAdapter.notifyItemChanged(position);
                    DialogForAlarmImage.getInstance().showDialog(NativeLogActivity.this, lists.get(position), mCameraId);
                    break;
                case 2123:
                    //重启成功
                    DialogLoading.getInstance().onDismiss();
                    // After a reboot, the listener is added again and a record-day request is
                    // resent.
                    BridgeService.addSHIXCOMMONInterface(NativeLogActivity.this);
                    JniClient.transferMessage(mCameraId, CommonUtil.SHIX_Record_day(bean.getUser(), bean.getPwd(), 1), 0);
                    break;
                case 2132:
                    //恢复出厂成功
                    DialogLoading.getInstance().onDismiss();
                    break;
                case 3214:
                    DialogLoading.getInstance().onDismiss();
                    alarmNativeAdapter.addAll(getList(BridgeService.alarmLogVos));
                    break;
                case 1132:
                    //本地读取日志
                    DialogLoading.getInstance().onDismiss();
                    // Reverses the shared list in place before filtering; entries A, B, C become
                    // C, B, A.
                    Collections.reverse(BridgeService.alarmLogVos);
                    alarmNativeAdapter.addAll(getList(BridgeService.alarmLogVos));
                    break;
            }
        }
    }

    /**
     * Counts down once per second. From 15, the 15th decrement reaches 0 after 14 sleeps, about 14
     * s, and posts 2010. Ends early on a reply, when a newer one is armed, or when the activity is
     * finishing.
     */
    class TimeThread extends Thread {
        @Override
        public void run() {
            while (timeout > 0 && !hasCallBack && timeThread == this) {
                if (isFinishing())
                    return;
                timeout--;
                if (timeout == 0) {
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

}
