/*
 * Plays back recordings stored on a remote camera, named by the "cameraid" extra, using login data
 * from a CameraParamsVo extra. onCreate registers this activity with BridgeService for callbacks
 * and sends a storage query through JniClient.transferMessage; the JSON replies arriving in
 * CallBackSHIXJasonCommon lead, step by step, to a file list in vos, which mHandler turns into
 * ruler segments before it starts playback. Frames arrive in callBackPlaybackVideoData, are paced
 * there, and are handed one at a time to mHandler, which draws them on the GL monitor. A watchdog
 * thread runs countDown, which asks for a full restart (message 3020) when data stalls after a
 * seek. Dragging the ruler seeks by offset, onStop tears everything down, and onRestart builds it
 * again.
 */
package shix.camerap2p.client.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltatec.ipc.BridgeService;
import com.zaltatec.ipc.JniClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import licon.camerap2p.client.R;

import object.p2pipcam.adapter.CalendarAdapter;
import object.p2pipcam.content.StyleCommon;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.AudioPlayer;
import object.p2pipcam.utils.CommonUtil;
import object.p2pipcam.utils.CustomBuffer;
import object.p2pipcam.utils.CustomBufferData;
import object.p2pipcam.utils.CustomBufferHead;
import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.TakeVideoThread;
import object.p2pipcam.view.MyLiveViewGLMonitor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogForCalendar;
import shix.camerap2p.client.dialogs.DialogLoading;
import shix.camerap2p.client.eventbusbean.IpcStatusModel;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.DateVo;
import shix.camerap2p.client.mode.RecordInfo;
import shix.camerap2p.client.mode.VideoVo;
import shix.camerap2p.client.utils.Constant;
import shix.camerap2p.client.utils.ScreenUtil;
import shix.camerap2p.client.widget.CustomSurfaceView;
import shix.camerap2p.client.widget.OnValueChangeListener;
import shix.camerap2p.client.widget.VideoRulerView;

public class PlayBackActivity extends AppCompatActivity implements BridgeService.PlayBackInterface, BridgeService.DateTimeInterface, View.OnClickListener, View.OnTouchListener, MyLiveViewGLMonitor.OnfigCangeInterface, GestureDetector.OnGestureListener, CalendarAdapter.OnItemClickListenr, BridgeService.SHIXCOMMONInterface, BridgeService.TakePicInterface, BridgeService.WindowRendering, BridgeService.VideoExitInterface, CustomSurfaceView.OnClickListener, BridgeService.BackVideoTimeInterface {
    /**
     * Start code put in the header of every PCM chunk before callBackPlaybackAudioData queues it
     * in AudioBuffer.
     */
    private static final int AUDIO_BUFFER_START_CODE = 16711935;
    /**
     * Distance between two fingers at the last applied pinch sample. onTouch compares each new
     * distance against it to choose zoom in or zoom out, then replaces it.
     */
    private double nLenStart;
    private String status;
    /**
     * Replaced by setTimeZone when the device sends its date-time params. Offsets missing from
     * that table leave the previous text in place.
     */
    private String tzStr = "GMT+08:00";
    Bitmap mBmp = null;
    private boolean isAllVoice = false;
    /**
     * Set once any frame arrives with type 1. It stays true after that.
     */
    public boolean isH264;
    private boolean isOneShow = true;
    /**
     * Guard that lets only one picture save run at a time. takePicture sets it, and
     * savePicToSdcard clears it on each of its exit paths.
     */
    public boolean isPictSave;
    public boolean isPort;
    /**
     * True while a local MP4 recording started through playBackRecord is running. While it is set,
     * onTouchEvent leaves isPlaySeekBar unchanged on ACTION_UP.
     */
    private boolean isTakeVideo;
    private boolean isTakepic;
    private float lastX;
    private float lastY;
    /**
     * External storage root, set in onCreate only when storage was mounted then. The record button
     * reads free space from it.
     */
    private File path = null;
    /**
     * Day string in yyyy-MM-dd form. onItemClick rebuilds it with the month padded to two digits
     * but the day unpadded, so month 3, day 9 gives "-03-9".
     */
    private String key;
    /**
     * Pinch step in pixels, worked out by resetMonitorSize from the finger distance.
     */
    int moveX;
    int moveY;
    public AudioPlayer audioPlayer = null;

    /**
     * Gets only the touches that no view consumed. Each ACTION_UP flips isPlaySeekBar unless a
     * recording is running, and ACTION_SCROLL closes the loading dialog. Every path still passes
     * the event to the superclass.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (this.isTakeVideo) {
                    return super.onTouchEvent(event);
                }
                if (this.isPlaySeekBar) {
                    this.isPlaySeekBar = false;
                    return super.onTouchEvent(event);
                }
                this.isPlaySeekBar = true;
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_SCROLL:
                DialogLoading.getInstance().onDismiss();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Must run before anything reads strDID or bean, which is why onCreate calls it first. Most
     * later commands call bean.getUser() without a null check, so the activity needs the
     * "camera_param_bean" extra.
     */
    private void getDataFromOther() {
        Intent intent = getIntent();
        this.strDID = intent.getStringExtra("cameraid");
        this.bean = (CameraParamsVo) intent.getSerializableExtra("camera_param_bean");
        this.key = getKey();
    }

    ///接收码流数据存放空间
    private byte[] videodata = null;
    private int videoDataLen = 0;
    private int nVideoWidth = 0;
    private int nVideoHeight = 0;

    /**
    *
    *
    * UI控制区域
    *
    * */
    LinearLayout mVideoRulerLayout;// 录像回看
    /**
     * 上下两个布局的显示与隐藏动画
     */
    Animation dismissAnim, showAnim;
    /**
     *
     * 动画由上至下
     */
    private Animation mInFromTopAnim;
    /**
     * 动画由下至上
     */
    private Animation mOutToTopAnim;
    /**
     * Top bar, which slides in and out with mInFromTopAnim and mOutToTopAnim while showBottom
     * moves mVideoRulerLayout.
     */
    LinearLayout mLinMenuLayout;//上面的布局，返回，拍照，照相等等
    ImageButton ibVoice;
    ImageButton mIbCalendar;
    ImageButton mIbBack;
    ImageButton mIbTakeVideo;
    ImageButton ivTakePic;
    private boolean isSecondDown = false;
    VideoRulerView videoRulerView;
    private boolean isPlaySeekBar = true;
    /**
     * Screen size in pixels and density, filled by initScreen.
     */
    int vWidth, vHeight, vDpi;
    TextView textTimeStamp, mTvTakeVideo, mTvCurrentTime;
    ProgressBar pbTakeVideoBar;
    private TextView textView_sdsize = null;
    /**
     * Size of the last frame drawn. takePic sizes its bitmap from these. Message 2 sets them to
     * the screen size instead.
     */
    private int videoHeight, videoWidth;
    private float move_x, move_y;
    private long time;
    boolean isDataComeOn = false;
    private CustomSurfaceView customSurfaceView = null;
    byte[] videobuf;
    private int frameCount = 0;
    /**
     * Size of line_view, measured 100 ms after onCreate and passed on to customSurfaceView.
     */
    private int fatherview_w, fatherview_h;
    LinearLayout line_view,layoutConnPrompt;
    float width, height, left, bottom;
    /**
     * Used only for touches on views other than mMonitor. All of its gesture callbacks below
     * return false.
     */
    private GestureDetector gt = new GestureDetector(this);
    ///音频部分
    private CustomBuffer AudioBuffer = null;
    private boolean isDown = false;
    /**
     * Single-finger positions within the view, kept by onTouch. They are logged on ACTION_UP and
     * then reset to zero.
     */
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;
    private float mOriginalLength;
    private float mCurrentLength;
    /**
     * startTime is the time in ms where playback starts or resumes, and 3020, 3040 and reconnect
     * restarts read it. endTime is the end of the query window: now for today, 23:59:59 for a
     * chosen day. Message 3 ignores frame times at or after endTime.
     */
    long startTime = 0, endTime = 0;
    /**
     * Formats device times (seconds × 1000) for the start commands and logs, in the phone's
     * default time zone.
     */
    @SuppressLint({"SimpleDateFormat"})
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    ///时间部分
    private int oldTime = 0;
    /**
     * Receives the device timestamp, in seconds, of the latest frame or time callback.
     */
    private int newTime = 0;
    private boolean mIsFirst = true;
    /**
     * Database of saved picture paths. savePicToSdcard counts rows per day and per minute.
     */
    private DataBaseHelper helper;
    private String fileName;
    /**
     * Storage figures from onCreate. The record button multiplies the blockSize stored here by a
     * fresh count of available blocks.
     */
    private StatFs stat;
    private String sdSize;
    private String sdAvail;
    private long blockSize;
    private long totalBlocks;
    private long availableBlocks;
    /**
     * Formatted bounds of the today-only file query sent by getVedioFile().
     */
    String dateStringStart;
    String dateStringEnd;
    private String strDID;
    CameraParamsVo bean;

    /**
     * Finger separation on each axis at the last applied pinch sample.
     */
    int xlenOld;
    int ylenOld;
    /**
     * Set when a ruler seek is sent. Message 3 restarts audio once frames reach the seek target,
     * then clears it.
     */
    boolean isNewTime = false;

   /*
   *
   * 回调监听  接口
   * */

    @Override
    public void callBackPlaybackVideoData(String did, byte[] videodata, int type, int videoDataLen, int nVideoWidth, int nVideoHeight, int time) {
        // Pacing. time is the frame's device timestamp in seconds, and oldTimef is 0 only before
        // the first frame. When the second changes, the frames counted in the last second set
        // frameInterval, but only if there were more than 5: 25 frames gives 1000/25 = 40 ms.
        // count then restarts at 1 for the frame that opened the new second.
        if (this.oldTimef == 0) {
            this.oldTimef = time;
        }
        // 每过一秒根据上一秒的帧数估算帧间隔
        if (time - this.oldTimef >= 1) {
            Log.e("playback_", "callBackPlaybackVideoData: " + this.count);
            if (this.count > 5) {
                this.frameInterval = 1000 / this.count;
                Log.e("frame_rate", "callBackPlaybackVideoData: " + this.frameInterval);
            }
            this.oldTimef = time;
            this.count = 1;
        } else {
            this.count++;
        }
        // 距上一帧不足一个帧间隔时等待
        if (this.systime == 0) {
            this.systime = System.currentTimeMillis();
        } else {
            this.chaTime = (long) (this.frameInterval - (System.currentTimeMillis() - this.systime));
            if (this.chaTime > 0) {
                try {
                    Log.e("play_cha", "callBackPlaybackVideoData: " + this.chaTime);
                    Thread.sleep(this.chaTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        this.frameCount++;
        // dateString is used only in the log line below.
        String dateString = this.sdf.format(1000 * ((long) time));
        Log.d("tag", "playback  len:" + videoDataLen + " width:" + nVideoWidth + " height:" + nVideoHeight + "lenTimeI==" + this.lenTimeI + "  dateStringStart:" + dateString + "  time:" + time + "  time1:" + (1000 * ((long) time)) + "  timex:" + this.timex);
        newTime = time;
        long mStartTime = time * 1000L;
        // Detects that a seek has arrived. The whole-second times must be within 5 s of each
        // other: a target of 1000 s and a frame at 1004 s gives 4 < 6. Clearing isBarMoving lets
        // message 3 move the ruler again, and isVideoTrue ends countDown's wait.
        if(Math.abs(BarMoveFinishCurrentTime/1000-mStartTime/1000)<6){
            isBarMoving = false;
            isVideoTrue =true;
        }
        // Message 3 carries the frame time in ms to the main thread. It goes out for every frame,
        // including frames dropped just below.
        Message message = Message.obtain();
        message.what = 3;
        message.obj = mStartTime;
        mHandler.sendMessage(message);
        this.systime = System.currentTimeMillis();

        // Drops this frame if the main thread has not yet drawn the previous one. Handler case 1
        // sets the flag back to true after setYuvFrameData, and onRestart resets it in case a
        // pending draw was removed.
        if (!this.bDisplayFinished) {
            return;
        }
        // The fields must be written before the message is sent, because the handler reads them
        // when it runs. Only frames other than type 1 reach takeVideoThread, and only while
        // recording with a thread present.
        this.bDisplayFinished = false;
        this.videodata = videodata;
        this.videoDataLen = videoDataLen;
        this.nVideoWidth = nVideoWidth;
        this.nVideoHeight = nVideoHeight;
        this.mHandler.sendEmptyMessage(1);
        if (type == 1) {
            this.nVideoWidth = nVideoWidth;
            this.nVideoHeight = nVideoHeight;
            isH264 = true;
        } else if (this.isTakeVideo && this.takeVideoThread != null) {
            this.takeVideoThread.addVideo(videodata, 0, this.nVideoWidth, this.nVideoHeight);
        }
        this.systime = System.currentTimeMillis();
    }

    /**
     * Wraps each PCM chunk in a header holding its length and the fixed start code, then queues
     * it. Chunks that arrive while the player is not playing are discarded, so nothing builds up
     * while voice is off.
     */
    public void callBackPlaybackAudioData(byte[] pcm, int pcmSize) {
        Log.e("audio--", "pcm len " + pcm.length + "   len " + pcmSize);
        if (this.audioPlayer.isAudioPlaying()) {
            CustomBufferHead audio_head = new CustomBufferHead();
            CustomBufferData audio = new CustomBufferData();
            audio_head.length = pcmSize;
            audio_head.startcode = AUDIO_BUFFER_START_CODE;
            audio.head = audio_head;
            audio.data = pcm;
            this.AudioBuffer.addData(audio);
        }
    }

    /**
     * Connects the SurfaceView in customSurfaceView to the native client. When the surface is
     * destroyed it stops the device's file stream and then local playback.
     */
    class SurfaceCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        // 在表面创建时被调用, 延迟设置用于渲染的 surface
        public void surfaceCreated(SurfaceHolder holder) {
            // The surface is handed over from a separate thread after 500 ms, so this creation
            // callback returns at once. The surface is read from playHolder when the delay ends.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        JniClient.setSurface(playHolder.getSurface());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        /**
         * Tells the device to stop sending files before stopping native playback, the same order
         * the exit button uses.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            JniClient.transferMessage(PlayBackActivity.this.strDID, CommonUtil.SHIX_StopVideoFiles(PlayBackActivity.this.bean.getUser(), PlayBackActivity.this.bean.getPwd()), 0);
            JniClient.stopPlayBack(PlayBackActivity.this.strDID);
        }
    }
   /**
    * Set in onCreate before videoCallBack is attached to it.
    */
   private SurfaceHolder playHolder = null;
    private SurfaceCallBack videoCallBack = new SurfaceCallBack();
    /**
     * Handshake flag between the frame callback and handler case 1. True means the next frame may
     * be stored.
     */
    private boolean bDisplayFinished = true;
    TakeVideoThread takeVideoThread;
    FileOutputStream fos;
    /**
     * Seek target in ms from the last ruler release, or -1 when no recording lies at or after the
     * dragged point. Frames within 5 s of it mark the seek done. Message 3 uses a coarser 10 s
     * bucket test to dismiss the dialog and resume audio.
     */
    public long BarMoveFinishCurrentTime;

    /**
     * Today's date as yyyy-MM-dd in the default zone.
     */
    private String getKey() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Runs from message 5321 once a file list has filled vos, and needs vos to be non-empty.
     * mHandler must call it before setVideoTimeSlot, which empties vos. It picks the first listed
     * file and starts at getStartTime for it: a full start the first time, an offset start on
     * later day changes.
     */
    private void startVideoFile() {
        if (this.vos == null || this.vos.size() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.current_has_no_video), Toast.LENGTH_SHORT).show();
            return;
        }
        // A previously chosen path is handed to startPlayBack with 100, the same value used for
        // offset seeks, before strFilePath switches to the new file.
        if (!TextUtils.isEmpty(this.strFilePath)) {
            JniClient.startPlayBack(this.strDID, this.strFilePath, 100);
        }
        this.strFilePath = this.vos.get(0).getFileName();
        isBarMoving = false;
        @SuppressLint({"SimpleDateFormat"}) SimpleDateFormat  sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        startTime = getStartTime(vos.get(0));
        videoRulerView.setCurrentTime(startTime);
        // First start: stop any device stream, wait 100 ms, start native playback with 0, then ask
        // for files from startTime. isOneStart sends every later call down the offset path below.
        if (!isOneStart) {
            isStartVideo = false;
            JniClient.transferMessage(this.strDID, CommonUtil.SHIX_StopVideoFiles(this.bean.getUser(), this.bean.getPwd()), 0);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            JniClient.startPlayBack(this.strDID, this.strFilePath, 0);
            JniClient.transferMessage(this.strDID, CommonUtil.SHIX_StartVideoFiles(this.bean.getUser(), this.bean.getPwd(), sdf1.format(startTime)), 0);
            this.isStartVideo = true;
            isOneStart = true;
            return;
        }
        // Arms the watchdog: countDownList = 10 makes countDown wait about 10 s for buffer
        // movement and post 3020 for a full restart if none comes. isCallBack and isVideoTrue are
        // cleared so the wait is not cut short at once.
        this.isCallBack = false;
        this.isVideoTrue = false;
        this.countDownList = 10;
        JniClient.startPlayBack(this.strDID, this.strFilePath, 100);
        JniClient.transferMessage(this.strDID, CommonUtil.SHIX_StartVideoOffset(this.bean.getUser(), this.bean.getPwd(), sdf1.format(startTime)), 0);
    }
    @SuppressLint({"SimpleDateFormat"})
    long getStartTime(VideoVo vo) {
        Calendar cal = Calendar.getInstance();
        if (this.vo != null) {
            cal.set(Calendar.YEAR, this.vo.getYear());
            cal.set(Calendar.MONTH, this.vo.getMonth() - 1);
            cal.set(Calendar.DAY_OF_MONTH, this.vo.getDay());
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 2);
        startTime = cal.getTimeInMillis();
        if (vo.getStartTime() > startTime) {
            startTime = vo.getStartTime();
        }
        return startTime;
    }

    /**
     * Thread.start may only be called once per Thread object. A second call throws
     * IllegalThreadStateException, so this runs once per thread: at create, and with a new thread
     * in onRestart.
     */
    private void restartPlayBack() {
        this.thread.start();
    }

    /**
     * Watchdog step, run by thread every 100 ms. It does nothing unless armed (countDownList > 0).
     * It disarms at once (-1) and then counts countTime down once per second, polling the read
     * buffer. The first non-negative reading is stored, and any different later reading means data
     * is flowing, so it returns. Negative readings are ignored.
     */
    private void countDown() {
        if (this.countDownList > 0) {
            this.countTime = this.countDownList;
            this.countDownList = -1;
            this.bufSize = -1;
            // The wait also ends when frames reach the seek target (isVideoTrue), when the device
            // reports a failed start (isCallBack), or when a new seek re-arms countDownList. With
            // 10 and an unchanged buffer, 3020 is posted on the tenth pass, after nine one-second
            // sleeps.
            while (this.countDownList < 0 && !this.isVideoTrue && !this.isCallBack && this.countTime > 0) {
                Log.e("playback", "countTime  = " + this.countTime);
                int readbuffersize = JniClient.pPPPCheckReadBuffer(this.strDID, 4);
                Log.e("playback", "readbuffersize   = " + readbuffersize);
                if (readbuffersize >= 0) {
                    if (this.bufSize == -1) {
                        this.bufSize = readbuffersize;
                    } else if (this.bufSize != readbuffersize) {
                        return;
                    }
                }
                this.countTime--;
                if (this.countTime == 0) {
                    this.mHandler.sendEmptyMessage(3020);
                    return;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared between the watchdog thread, callback threads and the main thread. countDownList is
     * the armed wait in seconds (-1 when idle). isCallBack marks a cmd 118 failure, isVideoTrue
     * marks seek arrival, isRunning keeps thread looping, and isStartVideo stops 3040 from sending
     * a full start twice.
     */
    int countTime;
    volatile int countDownList = -1;
    volatile boolean isCallBack, isVideoTrue, isRunning, exit, isStartVideo;
    volatile int bufSize = -1;
    private boolean isZoom = false;

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onIpcStatusOnline(IpcStatusModel model) {
        if (model.getDid().equals(this.strDID)) {
            if (model.getStatus() == 2) {
                Log.e("camera status", "onIpcStatusOnline:  " + model.getDid());
                JniClient.startPlayBack(this.strDID, this.strFilePath, 0);
                JniClient.transferMessage(this.strDID, CommonUtil.SHIX_StartVideoFiles(this.bean.getUser(), this.bean.getPwd(), sdf.format(startTime)), 0);
                this.isStartVideo = true;
                isOneStart = true;
            } else if (model.getStatus() != 0) {
                Toast.makeText(this, getResources().getString(Constant.getIpcStatus(model.getStatus())), Toast.LENGTH_SHORT).show();
                JniClient.stopPlayBack(model.getDid());
                JniClient.transferMessage(this.strDID, CommonUtil.SHIX_StopTalk(this.bean.getUser(), this.bean.getPwd()), 0);
            }
        }
    }

    /**
     * Stores the display's pixel size and density in vWidth, vHeight and vDpi.
     */
    void initScreen() {
        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        this.vWidth = metrics.widthPixels;
        this.vHeight = metrics.heightPixels;
        this.vDpi = metrics.densityDpi;
        Log.e("record", "initScreen: width " + this.vWidth + "  height " + this.vHeight + "  dpi  " + this.vDpi);
    }

    /**
     * Snapshot from the native side as RGB_565, which takes 2 bytes per pixel, so buf must hold
     * picWidth × picHeight × 2 bytes. The saving itself runs on a background thread through
     * takePicture.
     */
    public void onTakePic(byte[] buf, int picWidth, int picHeight) {
        final ByteBuffer buffer = ByteBuffer.wrap(buf);
        this.mBmp = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.RGB_565);
        this.mBmp.copyPixelsFromBuffer(buffer);
        takePicture(this.mBmp);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops playback and the device stream and consumes the key. The
        // activity stays open until the exit callback calls onExit.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        JniClient.stopPlayBack(this.strDID);
        JniClient.transferMessage(this.strDID, CommonUtil.SHIX_StopVideoFiles(this.bean.getUser(), this.bean.getPwd()), 0);
        return true;
    }

    /**
     * Called back through VideoExitInterface. It is the point at which the screen actually closes
     * after a stop.
     */
    public void onExit() {
        finish();
    }

    /**
     * Tap on customSurfaceView. It toggles the ruler and the top bar.
     */
    public void onClick() {
        showBottom();
    }

    @SuppressLint({"SdCardPath"})
    private void savePicToSdcard(Bitmap bmp) {
        synchronized (this) {
            String date = getStrDate();
            String day = date.substring(0, 10);
            Cursor cursorpic = this.helper.queryAllPicture(this.strDID);
            int dayPictureCount = 0;
            while (cursorpic.moveToNext()) {
                String filePath = cursorpic.getString(cursorpic.getColumnIndex("filepath"));
                String fileDay = filePath.substring(filePath.lastIndexOf("/") + 1).substring(0, 10);
                Log.d("tag", "cursorpic.getCount():" + cursorpic.getCount() + " i:" + dayPictureCount + "  date:" + day + "  date1:" + fileDay);
                if (fileDay.toString().equals(day)) {
                    dayPictureCount++;
                }
            }
            // Daily limit: at 500 pictures it shows a toast and saves nothing. The cursor is
            // closed before returning.
            if (dayPictureCount >= 500) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        PlayBackActivity.this.isPictSave = false;
                        Toast.makeText(PlayBackActivity.this, PlayBackActivity.this.getResources().getString(R.string.play_take_pic_show), Toast.LENGTH_LONG).show();
                    }
                });
                cursorpic.close();
                return;
            }
            if (cursorpic != null) {
                cursorpic.close();
            }
            Cursor cursor = this.helper.queryVideoOrPictureByDate(this.strDID, date, "picture");
            // Sequence number within the minute: the number of pictures already recorded for this
            // camera under the same minute string, plus one. The file name becomes
            // <date>_=<DID>!<n>_.jpg.
            int picNumber = cursor.getCount() + 1;
            FileOutputStream stream = null;
            try {
                File dir = new File(Environment.getExternalStorageDirectory(), "LDCamera/pic");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, date + "_=" + this.strDID + "!" + picNumber + "_.jpg");
                stream = new FileOutputStream(file);
                // The database row and the success toast appear only when compress reports
                // success.
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                    stream.flush();
                    this.helper.createVideoOrPic(this.strDID, file.getAbsolutePath(), "picture", date);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(PlayBackActivity.this, PlayBackActivity.this.getResources().getString(R.string.ptz_takepic_ok), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(PlayBackActivity.this, PlayBackActivity.this.getResources().getString(R.string.ptz_takepic_fail), Toast.LENGTH_SHORT).show();
                    }
                });
                Log.d("tag", "exception:" + e.getMessage());
                e.printStackTrace();
                this.isPictSave = false;
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                this.isPictSave = false;
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                throw th;
            }
            // Success path: clear the flag, close the stream and cursor, then recycle the bitmap,
            // which must not be drawn after this.
            this.isPictSave = false;
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            if (bmp != null) {
                bmp.recycle();
            }
        }
    }

    @SuppressLint({"SimpleDateFormat"})
    private String getStrDate() {
        return new SimpleDateFormat("yyyy-MM-dd_HH_mm").format(new Date());
    }

    /**
     * Only one save runs at a time. A shot requested while a save is running is dropped, not
     * queued. The flag is set on the calling thread before the worker starts, so a second call in
     * between is rejected.
     */
    private void takePicture(final Bitmap bmp) {
        if (this.isPictSave) {
            return;
        }
        this.isPictSave = true;
        new Thread() {
            public void run() {
                PlayBackActivity.this.savePicToSdcard(bmp);
            }
        }.start();
    }

    /**
     * Runs after each drawn frame but works only when isTakepic is set, clearing it first. The
     * buffer is videoWidth × videoHeight × 2 bytes, the RGB_565 size: 1280 × 720 gives 1,843,200
     * bytes.
     */
    private void takePic() {
        if (this.isTakepic) {
            this.isTakepic = false;
            final ByteBuffer buffer = ByteBuffer.wrap(new byte[(this.videoWidth * this.videoHeight * 2)]);
            this.mBmp = Bitmap.createBitmap(this.videoWidth, this.videoHeight, Bitmap.Config.RGB_565);
            this.mBmp.copyPixelsFromBuffer(buffer);
            takePicture(this.mBmp);
        }
    }

    /**
     * Only the time-zone value is used. The NTP and daylight arguments are ignored.
     */
    public void callBackDatetimeParams(String did, int ntpEnable, int timezone, int daylightEnable, String ntpServer) {
        setTimeZone(timezone);
    }

    /**
     * Maps an offset in seconds, with the sign opposite to the GMT text, to a zone string: −28800
     * (−8 × 3600) gives GMT+08:00, and 0 gives GMT. Values not listed leave tzStr unchanged.
     */
    private void setTimeZone(int value) {
        switch (value) {
            case -43200:
                this.tzStr = "GMT+12:00";
                return;
            case -39600:
                this.tzStr = "GMT+11:00";
                return;
            case -36000:
                this.tzStr = "GMT+10:00";
                return;
            case -34200:
                this.tzStr = "GMT+09:30";
                return;
            case -32400:
                this.tzStr = "GMT+09:00";
                return;
            case -28800:
                this.tzStr = "GMT+08:00";
                return;
            case -25200:
                this.tzStr = "GMT+07:00";
                return;
            case -21600:
                this.tzStr = "GMT+06:00";
                return;
            case -19800:
                this.tzStr = "GMT+05:30";
                return;
            case -18000:
                this.tzStr = "GMT+05:00";
                return;
            case -16200:
                this.tzStr = "GMT+04:30";
                return;
            case -14400:
                this.tzStr = "GMT+04:00";
                return;
            case -12600:
                this.tzStr = "GMT+03:30";
                return;
            case -10800:
                this.tzStr = "GMT+03:00";
                return;
            case -7200:
                this.tzStr = "GMT+02:00";
                return;
            case -3600:
                this.tzStr = "GMT+01:00";
                return;
            case 0:
                this.tzStr = "GMT";
                return;
            case 3600:
                this.tzStr = "GMT-01:00";
                return;
            case 7200:
                this.tzStr = "GMT-02:00";
                return;
            case 10800:
                this.tzStr = "GMT-03:00";
                return;
            case 12600:
                this.tzStr = "GMT-03:30";
                return;
            case 14400:
                this.tzStr = "GMT-04:00";
                return;
            case 18000:
                this.tzStr = "GMT-05:00";
                return;
            case 21600:
                this.tzStr = "GMT-06:00";
                return;
            case 25200:
                this.tzStr = "GMT-07:00";
                return;
            case 28800:
                this.tzStr = "GMT-08:00";
                return;
            case 32400:
                this.tzStr = "GMT-09:00";
                return;
            case 36000:
                this.tzStr = "GMT-10:00";
                return;
            case 39600:
                this.tzStr = "GMT-11:00";
                return;
            default:
                return;
        }
    }

    /**
     * Clears queued chunks before starting, so audio from before the switch is not played.
     * Synchronized with StopAudio so a start and a stop cannot interleave.
     */
    private void StartAudio() {
        Log.e("audio_option", "StartAudio: ");
        synchronized (this) {
            this.AudioBuffer.ClearAll();
            this.audioPlayer.AudioPlayStart();
        }
    }

    /**
     * Stops first and then clears. Once the player is not playing, callBackPlaybackAudioData stops
     * queuing, so the buffer stays empty.
     */
    private void StopAudio() {
        Log.e("audio_option", "StopAudio: ");
        synchronized (this) {
            this.audioPlayer.AudioPlayStop();
            this.AudioBuffer.ClearAll();
        }
    }

    /**
     * For params 0 to 3, sets lefRitUpDowTag for about one second: onPreExecute sets it on the
     * main thread, the background step sleeps 1000 ms, and onPostExecute clears it. Other values
     * are ignored. If calls overlap, the first task to finish clears the flag.
     */
    public void CallBackOnfigStatu(int param) {
        switch (param) {
            case 0:
                new AsyncTask<Void, Void, Void>() {
                    protected void onPreExecute() {
                        PlayBackActivity.this.lefRitUpDowTag = true;
                    }

                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                            return null;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    protected void onPostExecute(Void result) {
                        PlayBackActivity.this.lefRitUpDowTag = false;
                    }
                }.execute(new Void[0]);
                return;
            case 1:
                new AsyncTask<Void, Void, Void>() {
                    protected void onPreExecute() {
                        PlayBackActivity.this.lefRitUpDowTag = true;
                    }

                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                            return null;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    protected void onPostExecute(Void result) {
                        PlayBackActivity.this.lefRitUpDowTag = false;
                    }
                }.execute(new Void[0]);
                return;
            case 2:
                new AsyncTask<Void, Void, Void>() {
                    protected void onPreExecute() {
                        PlayBackActivity.this.lefRitUpDowTag = true;
                    }

                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                            return null;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    protected void onPostExecute(Void result) {
                        PlayBackActivity.this.lefRitUpDowTag = false;
                    }
                }.execute(new Void[0]);
                return;
            case 3:
                new AsyncTask<Void, Void, Void>() {
                    protected void onPreExecute() {
                        PlayBackActivity.this.lefRitUpDowTag = true;
                    }

                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                            return null;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    protected void onPostExecute(Void result) {
                        PlayBackActivity.this.lefRitUpDowTag = false;
                    }
                }.execute(new Void[0]);
                return;
            default:
                return;
        }
    }

    /**
     * Human-readable size text, in the phone's locale, from the platform Formatter.
     */
    private String formatSize(long size) {
        return Formatter.formatFileSize(this, size);
    }

    public void callBackSetSystemParamsResult(String did, int paramType, int result) {
    }

    /**
     * Click dispatch. The exit button stops the device stream and native playback but does not
     * finish the activity; onExit does that later. The calendar button opens the dialog, the voice
     * button toggles audio, and the picture and record buttons are handled in the switch.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ptz_exit) {
            JniClient.transferMessage(this.strDID, CommonUtil.SHIX_StopVideoFiles(this.bean.getUser(), this.bean.getPwd()), 0);
            JniClient.stopPlayBack(this.strDID);
        } else if (id == R.id.ib_calendar) {
            if (this.forCalendar != null) {
                this.forCalendar.showCalender();
            }
        } else if (id != R.id.ptz_voice) {
            switch (id) {
                case R.id.ptz_takepic:
                    // A picture needs mounted external storage. JniClient.takePic asks the native
                    // side for a frame, which comes back in onTakePic.
                    if (!existSdcard()) {
                        Toast.makeText(this, getResources().getString(R.string.local_picture_show_sd), Toast.LENGTH_LONG).show();
                        return;
                    } else if (existSdcard()) {
                        JniClient.takePic(this.strDID);
                        return;
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.ptz_takepic_save_fail), Toast.LENGTH_LONG).show();
                        return;
                    }
                case R.id.ptz_takevideo:
                    if (!existSdcard()) {
                        return;
                    }
                    // A second press stops recording by calling playBackRecord with false and
                    // restores the idle icon.
                    if (this.isTakeVideo) {
                        this.isTakeVideo = false;
                        JniClient.playBackRecord(this.strDID, Constant.VIDEO_PATH + Constant.getDateTime(this.strDID) + ".mp4", false);
                        mIbTakeVideo.setVisibility(View.VISIBLE);
                        pbTakeVideoBar.setVisibility(View.GONE);
                        mTvTakeVideo.setVisibility(View.GONE);
                        this.mIbTakeVideo.setImageResource(R.drawable.ptz_takevideo);
                        return;
                    }
                    // Free space in MB = blockSize from onCreate × current available blocks / 1024
                    // / 1024. With 4096-byte blocks, 12,800 free blocks give exactly 50 MB, which
                    // still passes. One block fewer is refused.
                    this.stat = new StatFs(this.path.getPath());
                    this.availableBlocks = this.stat.getAvailableBlocks();
                    this.sdAvail = formatSize(this.blockSize * this.availableBlocks);
                    long SDFreeSize = ((this.blockSize * this.availableBlocks) / 1024) / 1024;
                    if (SDFreeSize < 50) {
                        Toast.makeText(this, getResources().getString(R.string.sd_card_size_show), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Starts recording to a new MP4 under Constant.VIDEO_PATH. After the
                    // visibility steps the button is visible with its pressed icon, the progress
                    // bar is hidden, and the "recording" text is shown.
                    JniClient.playBackRecord(this.strDID, Constant.VIDEO_PATH + Constant.getDateTime(this.strDID) + ".mp4", true);
                    mIbTakeVideo.setVisibility(View.GONE);
                    pbTakeVideoBar.setVisibility(View.VISIBLE);
                    this.isTakeVideo = true;
                    mTvTakeVideo.setVisibility(View.VISIBLE);
                    pbTakeVideoBar.setVisibility(View.GONE);
                    mIbTakeVideo.setVisibility(View.VISIBLE);
                    this.mIbTakeVideo.setImageResource(R.drawable.ptz_takevideo_pressed);
                    SystemValue.checkSDStatu = 1;
                    return;
                default:
                    return;
            }
        } else if (this.isAllVoice) {
            this.isAllVoice = false;
            this.ibVoice.setImageResource(R.drawable.ptz_microphone_off1);
            StopAudio();
        } else {
            this.isAllVoice = true;
            this.ibVoice.setImageResource(R.drawable.ptz_microphone_on);
            StartAudio();
        }
    }

    /**
     * "mounted" is the platform's MEDIA_MOUNTED state string.
     */
    private boolean existSdcard() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            return true;
        }
        return false;
    }

    /**
     * Order matters. Extras are read first so strDID and bean exist, views are looked up before
     * callbacks can use them, and the SD-params request is sent after the surface is wired.
     * isRunning is set just before the watchdog thread starts, so its loop runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromOther();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// keep screen
        setContentView(R.layout.playback);
        EventBus.getDefault().register(this);
        this.helper = DataBaseHelper.getInstance(getApplication());
        initUiAndListener();
        initScreen();
        this.vo = new DateVo();
        this.vos = new ArrayList<>();
        this.calendar = Calendar.getInstance();
        this.showAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
        this.dismissAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
        this.mInFromTopAnim = AnimationUtils.loadAnimation(this, R.anim.in_from_top_play);
        this.mInFromTopAnim.setDuration(1000);
        this.mOutToTopAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_top_play);
        this.mOutToTopAnim.setDuration(1000);
        BridgeService.setPlayBackInterface(this);
        BridgeService.addSHIXCOMMONInterface(this);
        BridgeService.addTakePicInterface(this);
        BridgeService.addVideoExitInterface(this);
        BridgeService.addWindowRendering(this);
        BridgeService.addBackVideoTimeInterface(this);
        this.line_view = findViewById(R.id.line_parent);
        this.customSurfaceView = findViewById(R.id.csfv);
        // The layout weight is set to the screen width in pixels and the view is centred inside
        // line_view.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.customSurfaceView.getLayoutParams();
        layoutParams.weight = (float) ScreenUtil.getScreenWidth(this);
        layoutParams.gravity = Gravity.CENTER;
        this.customSurfaceView.setLayoutParams(layoutParams);
        initgetViewW_H();
        this.playHolder = this.customSurfaceView.getHolder();
        this.playHolder.setSizeFromLayout();
        this.playHolder.addCallback(this.videoCallBack);
        this.customSurfaceView.setListener(this);
        // First request. Its cmd 109 reply with status 1 queries today's files; any other status
        // closes the screen through message 3030.
        if (this.bean != null) {
            JniClient.transferMessage(this.strDID, CommonUtil.getSDParms(this.bean.getUser(), this.bean.getPwd()), 0);
        }

        this.AudioBuffer = new CustomBuffer();
        this.audioPlayer = new AudioPlayer(this.AudioBuffer);
        /*
        *
        * 视频回看，点击停止返回
        * */
        Button bt = findViewById(R.id.date_cancel);
        // The stop button sends the same stop pair as the back key and leaves closing to the exit
        // callback.
        bt.setTextColor(getResources().getColor(StyleCommon.STYLE_ALL_BACK_Textcolor));
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JniClient.stopPlayBack(PlayBackActivity.this.strDID);
                JniClient.transferMessage(PlayBackActivity.this.strDID, CommonUtil.SHIX_StopVideoFiles(PlayBackActivity.this.bean.getUser(), PlayBackActivity.this.bean.getPwd()), 0);
            }
        });
        // Storage figures for the record button. StatFs throws IllegalArgumentException on an
        // unusable path, and then status becomes "removed".
        this.status = Environment.getExternalStorageState();
        if (this.status.equals("mounted")) {
            try {
                this.path = Environment.getExternalStorageDirectory();
                this.stat = new StatFs(this.path.getPath());
                this.blockSize = this.stat.getBlockSize();
                this.totalBlocks = this.stat.getBlockCount();
                this.availableBlocks = this.stat.getAvailableBlocks();
                this.sdSize = formatSize(this.blockSize * this.totalBlocks);
                this.sdAvail = formatSize(this.blockSize * this.availableBlocks);
            } catch (IllegalArgumentException e) {
                this.status = "removed";
            }
        }
        // Day taps in the calendar dialog arrive in onItemClick.
        this.forCalendar = DialogForCalendar.getInstance(this);
        this.forCalendar.addOnItemClickListener(this);
        initVideoRule();
        this.isRunning = true;
        restartPlayBack();
    }

    /**
     * 获取播放活动的长、宽,活动的上、下边界
     */
    private void initgetViewW_H() {
        // Delayed 100 ms so that line_view has been laid out. Its size, top and bottom are then
        // passed to the surface view.
        this.line_view.postDelayed(new Runnable() {
            public void run() {
                PlayBackActivity.this.fatherview_w = PlayBackActivity.this.line_view.getWidth();
                PlayBackActivity.this.fatherview_h = PlayBackActivity.this.line_view.getHeight();
                PlayBackActivity.this.customSurfaceView.setFatherW_H(PlayBackActivity.this.fatherview_w, PlayBackActivity.this.fatherview_h);
                PlayBackActivity.this.customSurfaceView.setFatherTopAndBottom(PlayBackActivity.this.line_view.getTop(), PlayBackActivity.this.line_view.getBottom());
            }
        }, 100);
    }

    /**
     * Parses device replies by "cmd". The file-list check compares cmd as the string "116". The
     * other branches read it with getInt, which also accepts numeric strings. A JSONException from
     * any branch is printed and the reply is dropped.
     */
    public void CallBackSHIXJasonCommon(String did, String json) {
        CommonUtil.Log(1, json);
        try {
            jsonObject = new JSONObject(json);
            if (jsonObject.has("cmd")) {
                // File list, used when result >= 0. A count of 0 posts 4242. Otherwise vos is
                // rebuilt from name[0..count-1].
                if (jsonObject.getString("cmd").equals("116")) {
                    JSONObject fileListJson = new JSONObject(json);
                    if (fileListJson.getInt("result") >= 0) {
                        int fileCount = fileListJson.getInt("count");
                        if (fileCount == 0) {
                            this.mHandler.sendEmptyMessage(4242);
                        } else {
                            this.vos.clear();
                            for (int i = 0; i < fileCount; i++) {
                                // Each name needs a "." and at least five '_'-separated parts
                                // before it. Part 0 and part 1 give the start timestamp, part 2
                                // the duration in seconds, and part 4 equal to "m" marks an alarm
                                // recording. A name like "A_B_60_x_m.ext" gives a duration of
                                // 60000 ms and alarm = true.
                                String nameKey = "name[" + i + "]";
                                String name = fileListJson.getString(nameKey);
                                this.tempStr = fileListJson.getString(nameKey);
                                this.tempStr = this.tempStr.substring(0, this.tempStr.indexOf("."));
                                this.tempStrs = this.tempStr.split("_");
                                VideoVo videoVo = new VideoVo();
                                this.tempStrs[0].substring(0, 4);
                                this.tempStrs[0].substring(4, 6);
                                this.tempStrs[0].substring(6, 8);
                                videoVo.setFileName(name);
                                videoVo.setStartTime(VideoVo.str2TimeStamp(this.tempStrs[0], this.tempStrs[1]));
                                videoVo.setDuration(Long.parseLong(this.tempStrs[2]) * 1000);
                                if (this.tempStrs[4].equals("m")) {
                                    videoVo.setAlarm(true);
                                } else {
                                    videoVo.setAlarm(false);
                                }
                                this.vos.add(videoVo);
                            }
                            // 5321 sets the ruler's day, starts the first file and turns vos into
                            // ruler segments.
                            this.mHandler.sendEmptyMessage(5321);
                        }
                    }
                } else if (this.jsonObject.getInt("cmd") == 211) {
                    this.fos = openFileOutput("", Context.MODE_PRIVATE);
                    this.fileName = getFilesDir().getAbsolutePath() + File.separator;
                } else if (this.jsonObject.getInt("cmd") == 115) {
                    int countDate = this.jsonObject.getInt("count");
                    VideoVo.clearDate();
                    for (int i = 0; i < countDate; i++) {
                        String dateKey = "date[" + i + "]";
                        this.tempStr = this.jsonObject.getString(dateKey);
                        VideoVo.addDate(this.tempStr);
                    }
                    this.mHandler.sendEmptyMessage(1024);
                } else if (this.jsonObject.getInt("cmd") == 118) {
                    if (this.jsonObject.getInt("result") == -1) {
                        this.isCallBack = true;
                        this.mHandler.sendEmptyMessage(3020);
                    }
                } else if (this.jsonObject.getInt("cmd") == 109) {
                    if (this.jsonObject.has("status")) {
                        if (this.jsonObject.getInt("status") == 1) {
                            getVedioFile();
                        } else {
                            this.mHandler.sendEmptyMessage(3030);
                        }
                    }
                } else if (this.jsonObject.getInt("cmd") == 120) {
                    // The start acknowledgement is acted on only once while running. Message 3040
                    // sets isStartVideo itself, which keeps it from starting twice.
                    if (this.jsonObject.getInt("result") >= 0 && this.isRunning && !this.isStartVideo) {
                        this.mHandler.sendEmptyMessage(3040);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }

    }

    @SuppressLint({"SimpleDateFormat"})
    private void getVedioFile() {
        Date date = new Date();
        this.calendar.setTime(date);
        this.vo.setYear(this.calendar.get(Calendar.YEAR));
        this.vo.setMonth(this.calendar.get(Calendar.MONTH) + 1);
        this.vo.setDay(this.calendar.get(Calendar.DAY_OF_MONTH));
        this.calendar.set(Calendar.HOUR_OF_DAY, 0);
        this.calendar.set(Calendar.MINUTE, 0);
        this.calendar.set(Calendar.SECOND, 0);
        this.startTime = this.calendar.getTimeInMillis();
        this.endTime = date.getTime();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.dateStringStart = sdf1.format(this.startTime);
        this.dateStringEnd = sdf1.format(this.endTime);

        JniClient.transferMessage(this.strDID, CommonUtil.SHIX_Record_day(this.bean.getUser(), this.bean.getPwd(), 0), 0);
        JniClient.transferMessage(this.strDID, CommonUtil.SHIX_GetVideoFiles(this.bean.getUser(), this.bean.getPwd(), this.dateStringStart, this.dateStringEnd), 0);
    }

    @SuppressLint({"NewApi"})
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.mvg_monitor) {
            return this.gt.onTouchEvent(event);
        }
        int pointerCount = event.getPointerCount();
        // A second finger going down records the starting spans for pinch zoom.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN && 2 == pointerCount) {
            CommonUtil.Log(1, "SHIXNEW MotionEvent.ACTION_POINTER_DOWN ");
            this.mMonitor.setTouchMove(2);
            for (int i = 0; i < pointerCount; i++) {
                int downX = (int) event.getX(i);
                int downY = (int) event.getY(i);
                Point point = new Point(downX, downY);
            }
            this.xlenOld = Math.abs(((int) event.getX(0)) - ((int) event.getX(1)));
            this.ylenOld = Math.abs(((int) event.getY(0)) - ((int) event.getY(1)));
            double lenSquare = (((double) this.xlenOld) * ((double) this.xlenOld)) + (((double) this.ylenOld) * ((double) this.ylenOld));
            this.nLenStart = Math.sqrt(lenSquare);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && 2 == pointerCount) {
            CommonUtil.Log(1, "SHIXNEW MotionEvent.ACTION_MOVE ");
            this.mMonitor.setTouchMove(2);
            for (int i = 0; i < pointerCount; i++) {
                int downX = (int) event.getX(i);
                int downY = (int) event.getY(i);
                Point point = new Point(downX, downY);
            }
            int xlen = Math.abs(((int) event.getX(0)) - ((int) event.getX(1)));
            int ylen = Math.abs(((int) event.getY(0)) - ((int) event.getY(1)));
            int deltaX = Math.abs(xlen - this.xlenOld);
            int deltaY = Math.abs(ylen - this.ylenOld);
            double lenSquare = (((double) xlen) * ((double) xlen)) + (((double) ylen) * ((double) ylen));
            double nLenEnd = Math.sqrt(lenSquare);
            // Moves under 20 px on both axes are ignored without updating the baseline, so slow
            // drifts add up until one axis passes the threshold.
            if (deltaX < 20 && deltaY < 20) {
                CommonUtil.Log(1, "SHIXPPPP moveX < 20 && moveY < 20");
                return false;
            }
            // Zoom is applied only while isPort is false. A larger diagonal grows the view, and a
            // smaller one shrinks it.
            if (!this.isPort) {
                if (nLenEnd > this.nLenStart) {
                    resetMonitorSize(true, nLenEnd);
                    CommonUtil.Log(1, "SHIXPPPP  resetMonitorSize(true, nLenEnd)");
                } else {
                    resetMonitorSize(false, nLenEnd);
                    CommonUtil.Log(1, "SHIXPPPP  resetMonitorSize(false, nLenEnd)");
                }
            }

            // The baseline moves after each applied step, so the next step measures from here.
            this.xlenOld = xlen;
            this.ylenOld = ylen;
            this.nLenStart = nLenEnd;
            return true;
        } else if (pointerCount == 1) {
            // With one pointer the raw action needs no masking.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    CommonUtil.Log(1, "SHIXNEW ACTION_DOWN");

                    this.action_down_x = event.getRawX();
                    this.action_down_y = event.getRawY();
                    this.lastX = this.action_down_x;
                    this.lastY = this.action_down_y;
                    this.x1 = event.getX();
                    this.y1 = event.getY();
                    this.mMonitor.setTouchMove(0);
                    break;
                case MotionEvent.ACTION_UP:
                    this.x2 = event.getX();
                    this.y2 = event.getY();
                    CommonUtil.Log(1, "SHIX1111 Math.abs((x1 - x2)):" + Math.abs(this.x1 - this.x2) + "  Math.abs((y1 - y2)):" + Math.abs(this.y1 - this.y2));
                    this.x1 = 0.0f;
                    this.x2 = 0.0f;
                    this.y1 = 0.0f;
                    this.y2 = 0.0f;
                    this.isDown = false;
                    if (this.mMonitor.getTouchMove() == 0) {

                        CommonUtil.Log(1, "SHIXNEW setViewVisible");
                        this.mIsFirst = true;
                        showBottom();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!this.isDown) {
                        this.x1 = event.getX();
                        this.y1 = event.getY();
                        this.isDown = true;
                    }
                    this.x2 = event.getX();
                    this.y2 = event.getY();
                    if (this.mMonitor.getTouchMove() == 0) {
                        CommonUtil.Log(1, "SHIXNEW ACTION_MOVE");
                        this.move_x = event.getRawX();
                        this.move_y = event.getRawY();
                        // A raw move of more than 40 px on either axis marks a drag, so the coming
                        // ACTION_UP does not toggle the bars.
                        if (Math.abs(this.move_x - this.action_down_x) > 40.0f || Math.abs(this.move_y - this.action_down_y) > 40.0f) {
                            this.mMonitor.setTouchMove(1);
                            CommonUtil.Log(1, "SHIXPPPP  mMonitor.setTouchMove(1)");
                            break;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    public float action_down_x;
    public float action_down_y;

    DialogForCalendar forCalendar;

    protected void onResume() {
        super.onResume();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resizes the monitor's draw rectangle (left, bottom, width, height). A 0×0 rectangle first
     * becomes full screen, and endLen 0 resets it. moveX = endLen / 2, and moveY is scaled by the
     * screen aspect: on 1920×1080 with endLen 500, moveX = 250 and moveY = 1080 × 500 / 1920 / 2 =
     * 140.
     */
    private void resetMonitorSize(boolean larger, double endLen) {
        if (this.mMonitor.height == 0 && this.mMonitor.width == 0) {
            initMatrix((int) this.mMonitor.screen_width, (int) this.mMonitor.screen_height);
        }
        if (endLen == 0.0d) {
            this.mMonitor.setState(0);
            this.mMonitor.setMatrix(0, 0, (int) this.mMonitor.screen_width, (int) this.mMonitor.screen_height);
            CommonUtil.Log(1, "SHIXPPPP move==0 ");
            return;
        }
        this.moveX = (int) (endLen / 2.0d);
        this.moveY = (int) ((((double) this.mMonitor.screen_height) * endLen) / ((double) this.mMonitor.screen_width) / 2.0d);
        // Growing stops once width passes twice the screen width or height passes twice the screen
        // height. left and bottom shift by half the step (125 and 70 in that example), which keeps
        // the centre in place.
        if (larger) {
            CommonUtil.Log(1, "SHIXNEW larger and larger ");
            if (((float) this.mMonitor.width) <= this.mMonitor.screen_width * 2.0f && ((float) this.mMonitor.height) <= this.mMonitor.screen_height * 2.0f) {
                this.mMonitor.left -= this.moveX / 2;
                this.mMonitor.bottom -= this.moveY / 2;
                this.mMonitor.width += this.moveX;
                this.mMonitor.height += this.moveY;
            }
        } else {
            CommonUtil.Log(1, "SHIXPPP smaller and smaller ");
            this.mMonitor.left += this.moveX / 2;
            this.mMonitor.bottom += this.moveY / 2;
            this.mMonitor.width -= this.moveX;
            this.mMonitor.height -= this.moveY;
        }
        // If an edge moves inside the screen or the size drops below it, the rectangle snaps back
        // to full screen, so shrinking never leaves a border.
        if (this.mMonitor.left > 0 || this.mMonitor.width < ((int) this.mMonitor.screen_width) || this.mMonitor.height < ((int) this.mMonitor.screen_height) || this.mMonitor.bottom > 0) {
            initMatrix((int) this.mMonitor.screen_width, (int) this.mMonitor.screen_height);
        }
        // State 1 means zoomed (wider than the screen), and state 0 means normal size.
        if (this.mMonitor.width > ((int) this.mMonitor.screen_width)) {
            this.mMonitor.setState(1);
        } else {
            this.mMonitor.setState(0);
        }
        this.mMonitor.setMatrix(this.mMonitor.left, this.mMonitor.bottom, this.mMonitor.width, this.mMonitor.height);
    }

    /**
     * Full-screen rectangle starting at the origin.
     */
    private void initMatrix(int width, int height) {
        this.mMonitor.left = 0;
        this.mMonitor.bottom = 0;
        this.mMonitor.width = width;
        this.mMonitor.height = height;
    }

    /**
     * Shows or hides the ruler and top bar together. isShowRule also controls message 3: while the
     * ruler is hidden, frame times neither move it nor update startTime.
     */
    private void showBottom() {
        if (this.isShowRule) {
            this.isShowRule = false;
            mVideoRulerLayout.startAnimation(this.dismissAnim);
            mVideoRulerLayout.setVisibility(View.GONE);
            mLinMenuLayout.startAnimation(this.mOutToTopAnim);
            mLinMenuLayout.setVisibility(View.GONE);
            return;
        }
        this.isShowRule = true;
        mVideoRulerLayout.startAnimation(this.showAnim);
        mVideoRulerLayout.setVisibility(View.VISIBLE);
        mLinMenuLayout.startAnimation(this.mInFromTopAnim);
        mLinMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the views and attaches the click listeners. mMonitor receives both the touch
     * listener and the OnfigCangeInterface callback.
     */
    private void initUiAndListener() {
        this.pbTakeVideoBar = findViewById(R.id.take_video_bar);
        this.layoutConnPrompt = findViewById(R.id.layout_connect_prompt);
        this.textTimeStamp = findViewById(R.id.textTimeStamp);
        this.mTvTakeVideo = findViewById(R.id.tv_taking_video);
        this.mIbTakeVideo = findViewById(R.id.ptz_takevideo);
        this.ivTakePic = findViewById(R.id.ptz_takepic);
        this.ivTakePic.setOnClickListener(this);
        this.mIbBack = findViewById(R.id.ptz_exit);
        this.mIbBack.setOnClickListener(this);
        this.mIbCalendar = findViewById(R.id.ib_calendar);
        this.mIbCalendar.setOnClickListener(this);
        this.ibVoice = findViewById(R.id.ptz_voice);
        this.ibVoice.setOnClickListener(this);
        this.mIbTakeVideo.setOnClickListener(this);
        this.mVideoRulerLayout = findViewById(R.id.lin_video_rule_parent);
        this.mMonitor = findViewById(R.id.mvg_monitor);
        this.mMonitor.setOnTouchListener(this);
        this.mMonitor.setOnFigListener(this);
        this.mLinMenuLayout = findViewById(R.id.lin_play_back_option);
        this.mTvCurrentTime = findViewById(R.id.tv_current_time);

    }

    /**
     * True for about one second after CallBackOnfigStatu.
     */
    private boolean lefRitUpDowTag = false;

    MyLiveViewGLMonitor mMonitor;

    @SuppressLint({"HandlerLeak"})
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The first drawn frame switches to landscape, once. In portrait the monitor is
                // width × 3/4 high (1080 gives 810), and in landscape it fills the screen.
                case 1:
                    // The first displayed frame forces landscape, and only once.
                    if (PlayBackActivity.this.isOneShow) {
                        PlayBackActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        PlayBackActivity.this.isOneShow = false;
                    }
                    int widthScreen = PlayBackActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                    int heightScreen = PlayBackActivity.this.getWindowManager().getDefaultDisplay().getHeight();
                    if (PlayBackActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(widthScreen, (widthScreen * 3) / 4);
                        mLayoutParams.gravity = Gravity.CENTER;
                        PlayBackActivity.this.mMonitor.setLayoutParams(mLayoutParams);
                    } else if (PlayBackActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        FrameLayout.LayoutParams mLayoutParams2 = new FrameLayout.LayoutParams(widthScreen, heightScreen);
                        mLayoutParams2.gravity = Gravity.CENTER;
                        PlayBackActivity.this.mMonitor.setLayoutParams(mLayoutParams2);
                    }
                    // Draws the stored frame, then sets bDisplayFinished so the callback thread
                    // may store the next one. takePic runs after that.
                    PlayBackActivity.this.videobuf = PlayBackActivity.this.videodata;
                    PlayBackActivity.this.videoWidth = PlayBackActivity.this.nVideoWidth;
                    PlayBackActivity.this.videoHeight = PlayBackActivity.this.nVideoHeight;
                    PlayBackActivity.this.mMonitor.setYuvFrameData(PlayBackActivity.this.videodata, PlayBackActivity.this.nVideoWidth, PlayBackActivity.this.nVideoHeight);
                    PlayBackActivity.this.bDisplayFinished = true;
                    PlayBackActivity.this.takePic();
                    return;
                // Decodes videodata as an encoded image and returns quietly if that fails.
                // videoWidth and videoHeight are set to the screen size here, not the image size.
                case 2:
                    PlayBackActivity.this.textTimeStamp.setText(PlayBackActivity.this.timeShow);
                    Bitmap frameBitmap = null;
                    try {
                        frameBitmap = BitmapFactory.decodeByteArray(PlayBackActivity.this.videodata, 0, PlayBackActivity.this.videoDataLen);
                    } catch (Exception e) {
                    }
                    if (frameBitmap == null) {
                        return;
                    }
                    if (PlayBackActivity.this.isOneShow) {
                        PlayBackActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        PlayBackActivity.this.isOneShow = false;
                    }
                    int frameWidth = PlayBackActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                    int frameHeight = PlayBackActivity.this.getWindowManager().getDefaultDisplay().getHeight();
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(frameWidth, (frameWidth * 3) / 4);
                    frameParams.gravity = Gravity.CENTER;
                    if (PlayBackActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Bitmap.createScaledBitmap(frameBitmap, frameWidth, (frameWidth * 3) / 4, true);
                    } else if (PlayBackActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Bitmap.createScaledBitmap(frameBitmap, frameWidth, frameHeight, true);
                    }
                    PlayBackActivity.this.videobuf = PlayBackActivity.this.videodata;
                    PlayBackActivity.this.videoWidth = frameWidth;
                    PlayBackActivity.this.videoHeight = frameHeight;
                    PlayBackActivity.this.takePic();
                    return;
                // msg.obj is a frame time in ms as a Long. countGet wraps after 130 messages and
                // clears isOffset each time.
                case 3:
                    PlayBackActivity.this.layoutConnPrompt.setVisibility(View.GONE);
                    PlayBackActivity.this.countGet++;
                    if (PlayBackActivity.this.countGet > 130) {
                        PlayBackActivity.this.isOffset = false;
                        PlayBackActivity.this.countGet = 0;
                    }

                    // The ruler follows playback only when no drag is in progress, the ruler is
                    // visible and the time is before endTime. startTime follows it too, so
                    // restarts resume here.
                    if (!PlayBackActivity.this.isBarMoving) {
                        if (PlayBackActivity.this.isShowRule&&  (Long) msg.obj < PlayBackActivity.this.endTime) {
                            PlayBackActivity.this.videoRulerView.setCurrentTime((Long) msg.obj);
                            PlayBackActivity.this.startTime =(Long) msg.obj;
                        }
                    }
                    // Integer division by 10000 puts times into 10 s buckets, and a difference
                    // below 2 counts as arrival. For a target of 1,000,000 ms (bucket 100), a
                    // frame at 1,015,000 ms (bucket 101) dismisses the dialog and resumes audio
                    // once if voice is on.
                    if (Math.abs((PlayBackActivity.this.BarMoveFinishCurrentTime / 10000) - ((Long) msg.obj / 10000)) < 2) {
                        DialogLoading.getInstance().onDismiss();
                        if (PlayBackActivity.this.isAllVoice && PlayBackActivity.this.isNewTime) {
                            PlayBackActivity.this.StartAudio();
                            PlayBackActivity.this.isNewTime = false;
                        }
                    }
                    return;
                // No files for the query: ask for the recording days again and show a toast.
                case 4242:
                    JniClient.transferMessage(PlayBackActivity.this.strDID, CommonUtil.SHIX_Record_day(PlayBackActivity.this.bean.getUser(), PlayBackActivity.this.bean.getPwd(), 0), 0);
                    Toast.makeText(PlayBackActivity.this, PlayBackActivity.this.getResources().getString(R.string.device_has_no_record), Toast.LENGTH_SHORT).show();
                    return;
                case 1024:
                    PlayBackActivity.this.forCalendar.setDate();
                    return;
                // Full restart. Stop the device stream, wait 100 ms on the main thread, then start
                // native playback with 0 and request files from startTime.
                case 3020:
                    if (!TextUtils.isEmpty(PlayBackActivity.this.strDID)) {
                        PlayBackActivity.this.isStartVideo = false;
                        JniClient.transferMessage(PlayBackActivity.this.strDID, CommonUtil.SHIX_StopVideoFiles(PlayBackActivity.this.bean.getUser(), PlayBackActivity.this.bean.getPwd()), 0);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!PlayBackActivity.this.isStartVideo) {
                            PlayBackActivity.this.isStartVideo = true;
                            JniClient.startPlayBack(PlayBackActivity.this.strDID, PlayBackActivity.this.strFilePath, 0);
                            JniClient.transferMessage(PlayBackActivity.this.strDID, CommonUtil.SHIX_StartVideoFiles(PlayBackActivity.this.bean.getUser(), PlayBackActivity.this.bean.getPwd(), PlayBackActivity.this.sdf.format(PlayBackActivity.this.startTime)), 0);
                            return;
                        }
                        return;
                    }
                    return;
                // Storage not ready: show a toast and close the screen.
                case 3030:
                    Toast.makeText(PlayBackActivity.this, PlayBackActivity.this.getResources().getString(R.string.face_check_sd_status), Toast.LENGTH_SHORT).show();
                    PlayBackActivity.this.finish();
                    return;
                // Start acknowledgement. Sets isStartVideo before sending, so a repeated
                // acknowledgement does nothing.
                case 3040:
                    if (!PlayBackActivity.this.isStartVideo) {
                        PlayBackActivity.this.isStartVideo = true;
                        JniClient.startPlayBack(PlayBackActivity.this.strDID, PlayBackActivity.this.strFilePath, 0);
                        JniClient.transferMessage(PlayBackActivity.this.strDID, CommonUtil.SHIX_StartVideoFiles(PlayBackActivity.this.bean.getUser(), PlayBackActivity.this.bean.getPwd(), PlayBackActivity.this.sdf.format(PlayBackActivity.this.startTime)), 0);
                        JniClient.transferMessage(PlayBackActivity.this.strDID, CommonUtil.SHIX_StartVideoFiles(PlayBackActivity.this.bean.getUser(), PlayBackActivity.this.bean.getPwd(), PlayBackActivity.this.sdf.format(startTime)), 0);
                        return;
                    }
                    return;
                case 4545:
                    PlayBackActivity.this.layoutConnPrompt.setVisibility(View.GONE);
                    return;
                // startVideoFile must run before setVideoTimeSlot, because it reads vos and
                // setVideoTimeSlot empties it.
                case 5321:
                    if (PlayBackActivity.this.videoRulerView != null) {
                        PlayBackActivity.this.videoRulerView.setSelectTime(PlayBackActivity.this.vo.getYear(), PlayBackActivity.this.vo.getMonth(), PlayBackActivity.this.vo.getDay());
                    }

                    PlayBackActivity.this.startVideoFile();
                    PlayBackActivity.this.setVideoTimeSlot();
                    return;
                default:
                    return;
            }
        }


    };

    /**
     * Moves vos into data as ruler segments [start, start + duration). A duration of 60000 ms ends
     * 60 s after the start. Alarm recordings get type 2 and others type 1. vos is left empty.
     */
    private void setVideoTimeSlot() {
        this.data.clear();
        for (VideoVo videoVo : this.vos) {
            RecordInfo info = new RecordInfo();
            info.setStartTime(videoVo.getStartTime());
            info.setEndTime(videoVo.getStartTime() + videoVo.getDuration());
            info.setFileName(videoVo.getFileName());
            if (videoVo.isAlarm()) {
                info.setType(2);
            } else {
                info.setType(1);
            }
            this.data.add(info);
        }
        this.vos.clear();
        this.videoRulerView.setVedioArea(this.data);
    }

    /**
     * Maps a dragged time to a playback time and sets strFilePath as a side effect. A segment
     * containing the time (start inclusive, end exclusive) returns it unchanged. Otherwise the
     * first later-starting segment in list order is used, starting 10 s in, and -1 means none.
     * With segments [1000, 61000) and [120000, 180000), 90000 gives 130000.
     */
    private long getVideoStartTime(List<RecordInfo> datas, long newStartTime) {
        for (RecordInfo info : datas) {
            if (newStartTime >= info.getStartTime() && newStartTime < info.getEndTime()) {
                this.strFilePath = info.getFileName();
                return newStartTime;
            }
        }
        for (RecordInfo info : datas) {
            if (info.getStartTime() > newStartTime) {
                this.strFilePath = info.getFileName();
                return info.getStartTime() + 10000;
            }
        }
        return -1;
    }

    /**
     * isBarMoving is true from the first onMoving until the seek arrives or fails, and it blocks
     * frame-driven ruler moves. isOneStart records that the first full start was sent. isShowRule
     * tracks whether the bars are visible.
     */
    private boolean isBarMoving = false;
    private boolean isOneStart = false;
    private boolean isShowRule = true;
    boolean isFirstShowRule = true;
    private int countGet = 0;

    private boolean isOffset = false;
    private int lenTimeI = 0;
    private int timex = 0;

    /**
     * File name on the device now playing. Empty means none has been chosen, and then onRestart
     * skips the restart.
     */
    private String strFilePath;
    private int startPlayTime = 0;
    List<VideoVo> vos;
    private String timeShow = " ";
    private Calendar calendar;
    JSONObject jsonObject;
    String[] tempStrs;
    /**
     * Selected day. getStartTime, onItemClick and message 5321 read it.
     */
    DateVo vo;
    /**
     * Frames counted in the current second by the pacing in callBackPlaybackVideoData.
     */
    int count;
    String tempStr;

    /**
     * Ruler segments for the selected day, and the source for getVideoStartTime.
     */
    List<RecordInfo> data = new ArrayList();

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
        DialogLoading.getInstance().onDismiss();
        EventBus.getDefault().unregister(this);
        StopAudio();
        if (this.takeVideoThread != null) {
            this.takeVideoThread.stopThread();
        }
        this.isTakeVideo = false;
        this.isRunning = false;
        this.thread.interrupt();
        this.mHandler.removeCallbacksAndMessages(null);
        BridgeService.setPlayBackInterface(null);
        BridgeService.setDateTimeInterface(null);
        BridgeService.removeSHIXCOMMONInterface(this);
        BridgeService.removeTakePicInterface(this);
        BridgeService.removeWindowRendering(this);
        BridgeService.removeVideoExitInterface(this);
        this.exit = false;
        this.isStartVideo = false;
        this.strDID = "";
    }

    @SuppressLint({"LongLogTag"})
    @TargetApi(19)
    protected void onStop() {
        super.onStop();
        DialogLoading.getInstance().onDismiss();
        StopAudio();
        if (this.takeVideoThread != null) {
            this.takeVideoThread.stopThread();
        }
        this.isTakeVideo = false;
        this.isRunning = false;
        this.thread.interrupt();
        this.mHandler.removeCallbacksAndMessages(null);
        BridgeService.setPlayBackInterface(null);
        BridgeService.setDateTimeInterface(null);
        BridgeService.moveBackVideoTimeInterface(this);
        // The stop below is not an exit: the library's exit callback must not close the screen.
        BridgeService.removeVideoExitInterface(this);
        this.exit = false;
        JniClient.transferMessage(this.strDID, CommonUtil.SHIX_StopVideoFiles(this.bean.getUser(), this.bean.getPwd()), 0);
        JniClient.stopPlayBack(this.strDID);
        this.isStartVideo = false;
        this.strDID = "";
    }

    /**
     * Back from onStop: what it cleared is set again, and the file plays on from startTime
     * (message 3020).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        this.strDID = getIntent().getStringExtra("cameraid");
        BridgeService.setPlayBackInterface(this);
        BridgeService.addSHIXCOMMONInterface(this);
        BridgeService.addVideoExitInterface(this);
        BridgeService.addBackVideoTimeInterface(this);
        // A frame whose display message onStop removed would hold back every later one.
        this.bDisplayFinished = true;
        if (this.isAllVoice) {
            StartAudio();
        }
        this.isRunning = true;
        // A thread runs once: a new one runs the same loop.
        this.thread = new Thread(this.thread);
        restartPlayBack();
        // Resumes only if a file had been chosen. Message 3020 restarts from startTime.
        if (!TextUtils.isEmpty(this.strFilePath)) {
            this.mHandler.sendEmptyMessage(3020);
        }
    }

    /**
     * Tapping the selected day only closes the dialog. A day without recordings shows a toast and
     * keeps the dialog open. Any other day closes it, becomes vo, and is queried.
     */
    public void onItemClick(DateVo dateVo) {

        if (dateVo.getYear() == this.vo.getYear() && dateVo.getMonth() == this.vo.getMonth() && dateVo.getDay() == this.vo.getDay()) {
            this.forCalendar.dismiss();
        } else if (!dateVo.isHasVedio()) {
            Toast.makeText(this, getResources().getString(R.string.current_has_no_video), Toast.LENGTH_SHORT).show();
        } else {
            this.forCalendar.dismiss();
            this.key = dateVo.getYear() + "-" + String.format("%02d", new Object[]{Integer.valueOf(dateVo.getMonth())}) + "-" + dateVo.getDay();
            this.vo = dateVo;
            getVedioFile(dateVo);
        }
    }

    @SuppressLint({"SimpleDateFormat"})
    private void getVedioFile(DateVo dateVo) {
        this.calendar.set(Calendar.YEAR, dateVo.getYear());
        this.calendar.set(Calendar.MONTH, dateVo.getMonth() - 1);
        this.calendar.set(Calendar.DAY_OF_MONTH, dateVo.getDay());
        this.calendar.set(Calendar.HOUR_OF_DAY, 0);
        this.calendar.set(Calendar.MINUTE, 0);
        this.calendar.set(Calendar.SECOND, 0);
        this.startTime = this.calendar.getTimeInMillis();
        this.calendar.set(Calendar.HOUR_OF_DAY, 23);
        this.calendar.set(Calendar.MINUTE, 59);
        this.calendar.set(Calendar.SECOND, 59);
        this.endTime =  this.calendar.getTimeInMillis();

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStringStart = sdf1.format(this.startTime);
        String dateStringEnd = sdf1.format(this.endTime);
        JniClient.transferMessage(this.strDID, CommonUtil.SHIX_GetVideoFiles(this.bean.getUser(), this.bean.getPwd(), dateStringStart, dateStringEnd), 0);
    }

    /**
     * Gesture callbacks for touches outside mMonitor. Each returns false and so consumes nothing.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void onRender() {
    }

    /**
     *
     *
     *
     * 录像时间轴
     * */

    private boolean isShowTime = false;

    /**
     * The ruler starts on the day held in calendar, which onCreate sets to now. onMoving shows the
     * time label and blocks frame-driven moves, and onValueChange seeks when the drag is released.
     */
    void initVideoRule() {
        this.videoRulerView = findViewById(R.id.vrv_rule);
        this.videoRulerView.setSelectTime(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH) + 1, this.calendar.get(Calendar.DAY_OF_MONTH));
        this.videoRulerView.setmListener(new OnValueChangeListener() {
            public void onValueChange(float currentTime) {
                // Also becomes startTime when a recording follows, so a later restart (message 3020
                // or reconnect) resumes from the dragged position.
                BarMoveFinishCurrentTime =
                PlayBackActivity.this.getVideoStartTime(PlayBackActivity.this.data, PlayBackActivity.this.videoRulerView.getTimeInMillis(currentTime));
                if (isShowTime){
                    mTvCurrentTime.setVisibility(View.GONE);
                    isShowTime = false;
                }
               // A recording was found: arm the 10 s watchdog, restart native playback with 100
               // and ask for an offset start at the target. Queued audio is dropped when voice is
               // on, and message 3 restarts audio on arrival.
               if (BarMoveFinishCurrentTime > 0){
                   startTime = BarMoveFinishCurrentTime;
                   isCallBack = false;
                   isVideoTrue =false;
                   countDownList = 10;
                   JniClient.startPlayBack(strDID, strFilePath, 100);
                   JniClient.transferMessage(strDID, CommonUtil.SHIX_StartVideoOffset(PlayBackActivity.this.bean.getUser(), PlayBackActivity.this.bean.getPwd(), sdf.format(BarMoveFinishCurrentTime)), 0);
                   isNewTime = true;
                   if (isAllVoice)
                       AudioBuffer.ClearAll();
               }else {
                   // Nothing at or after the dragged point: close the loading dialog, let the
                   // ruler follow playback again, and tell the user.
                   DialogLoading.getInstance().onDismiss();
                   isBarMoving = false;

                    isNewTime = false;
                   Toast.makeText(PlayBackActivity.this,getResources().getString(R.string.current_has_no_video),Toast.LENGTH_SHORT).show();
               }
            }

            public void onMoving(String currentTime) {
                if (!isShowTime) {
                    mTvCurrentTime.setVisibility(View.VISIBLE);
                    isShowTime = true;
                }
                mTvCurrentTime.setText(currentTime);
                isBarMoving = true;
            }
        });
    }

    /**
     * Second of the current pacing window, where 0 means no frame yet. frameInterval is the wait
     * in ms between frames and stays 0 until a second holds more than 5 frames. systime is the
     * wall-clock time when the last frame passed through.
     */
    public int oldTimef = 0;
    boolean isFirst = true;
    double frameInterval = 0.0d;
    long systime;
    long chaTime;
    /**
     * Runs countDown repeatedly, every 100 ms while it is not armed, until isRunning is cleared in
     * onStop or onDestroy, or onRestart puts a new thread in its place.
     */
    Thread thread = new Thread() {
        public void run() {
            // The identity check ends an older thread once onRestart installs a replacement. The
            // replacement runs this same run() as its Runnable, so the check holds for it.
            while (PlayBackActivity.this.isRunning && Thread.currentThread() == PlayBackActivity.this.thread) {
                PlayBackActivity.this.countDown();
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Time-only update in device seconds: 100 gives 100000 ms. Unlike message 3, it sets startTime
     * without any condition. It uses the same 5 s arrival test as the frame callback and posts
     * message 3 for the ruler.
     */
    public void callBackVideoTime(String did, int time) {
        Log.e("playback", "callBackVideoTime: "+time );
        long timeMillis = time*1000l;
        this.sdf.format(timeMillis);
        newTime = time;
        startTime = time * 1000L;
        if(Math.abs(BarMoveFinishCurrentTime/1000-timeMillis/1000)<6){
            isBarMoving = false;
            isVideoTrue =true;
        }
        Message message = Message.obtain();
        message.what = 3;
        message.obj = timeMillis;
        mHandler.sendMessage(message);

    }

}
