/*
 * Receives camera events from the native layer through the public callback methods and passes each
 * one to the listener, or list of listeners, registered for that kind of event. Screens register
 * with the static set and add methods and clear with the remove methods. onCreate gives this
 * instance to JniClient, gets the database helper and preferences, and registers a connectivity
 * receiver that onDestroy unregisters; onStartCommand puts the service in the foreground. Alarm
 * types 1 and 2 go through getNotification, which writes an alarm log row and posts a system
 * notification. Every listener field is static, so listeners are shared by all service instances
 * and outlive any one of them.
 */
package com.zaltatec.ipc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import licon.camerap2p.client.R;

import object.p2pipcam.bean.CameraParamsBean;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;
import object.p2pipcam.utils.DataBaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.activity.AlarmLogActivity;
import shix.camerap2p.client.activity.NUIIPCMainActivity;
import shix.camerap2p.client.mode.AlarmLogVo;
import shix.camerap2p.client.mode.AlarmVo;
import shix.camerap2p.client.mode.FaceSdkVo;
import shix.camerap2p.client.receiver.NetWorkChangeReceiver;

/**
 * Service that relays native callbacks to whichever static listener is registered for each kind of
 * event. onCreate hands this instance to JniClient as its callback context. Many methods below
 * have no callers in this class, so treat their names and parameter lists as fixed. Every dispatch
 * checks its listener for null, so events with no listener are dropped.
 */
public class BridgeService extends Service {
    private NotificationManager ntfManager;

    /**
     * Set in onCreate, after JniClient gets this instance, so an early CallBackAppLog can find it
     * null; that method checks for this and skips the write.
     */
    private SharedPreferences preuser;

    // user
    private static UserInterface userInterface;

    /**
     * Built and registered in onCreate and unregistered in onDestroy. The two calls must stay
     * paired, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    IntentFilter filter;

    NetWorkChangeReceiver receiver;

    /**
     * Single listener. It gets the three user and password pairs, the results of type 10 settings
     * writes, and every status message that PPPPMsgNotify passes on.
     */
    public interface UserInterface {
        public void callBackUserParams(String did, String user1, String pwd1,
                                       String user2, String pwd2, String user3, String pwd3);

        public void callBackSetSystemParamsResult(String did, int paramType, int result);

        public void callBackPPPPMsgNotifyData(String did, int type, int param);
    }

    // wifi
    private static WifiInterface wifiInterface;

    /**
     * Single listener. It gets one callBackWifiScanResult call per network found, the current
     * settings from CallBack_WifiParams, the results of type 11 writes, and the PPPPMsgNotify
     * messages.
     */
    public interface WifiInterface {
        public void callBackWifiScanResult(String did, String ssid, String mac,
                                           int security, int dbm0, int mode, int ch, int enctype,
                                           int status);

        public void callBackWifiParams(String did, int mode, String ssid,
                                       int channel, int on, int secu, int wpa_algo,
                                       int wpa_enctype, int wep_authtype, int wep_keyformat, String pwd, String prefix,
                                       String address, String mask, int wpa_radio, int wpa_networktype, int dhcp,
                                       int wifi_link_status, String ethmac);

        public void callBackSetSystemParamsResult(String did, int paramType, int result);

        public void callBackPPPPMsgNotifyData(String did, int type, int param);

    }

    // ipcClient
    private static CopyOnWriteArrayList<IpcamClientInterface> ipcamClientInterfaces = new CopyOnWriteArrayList<IpcamClientInterface>();

    /**
     * Unlike the other kinds, this one is held as a list, so several screens can receive user
     * params, snapshots, status messages and connect counts at the same time. Iterating a
     * copy-on-write list walks a snapshot, so a listener may remove itself during a dispatch
     * without breaking the loop.
     */
    public interface IpcamClientInterface {
        public void callBackUserParams(String did, String user1, String pwd1,
                                       String user2, String pwd2, String user3, String pwd3);

        /**
         * Called from both PPPPSnapshotNotify and CallBack_Snapshot. len is passed as received and
         * is not checked against imgBuf.length.
         */
        public void BSSnapshotNotify(String did, byte[] imgBuf, int len);

        public void BSMsgNotifyData(String did, int type, int param);

        /**
         * Gets the same counts that CallBack_ConnectLookNotify also sends to PlayInterface.
         */
        public void callBackConnectLook(String did, int connectCount,
                                        int lookCount);

    }

    // picture
    private static PictureInterface pictureInterface;

    public interface PictureInterface {
        public void BSMsgNotifyData(String did, int type, int param);
    }

    // video
    private static VideoInterface videoInterface;

    public interface VideoInterface {
        public void BSMsgNotifyData(String did, int type, int param);
    }

    ;

    // play
    private static PlayInterface playInterface;

    /**
     * Single listener. It gets frame data from both CallBack_H264Data overloads, frames from
     * VideoData, PCM from AudioData, MessageNotify messages, camera settings from
     * CallBack_CameraParams and connect counts.
     */
    public interface PlayInterface {
        public void callBackH264Data(String did, byte[] h264Data, int type,
                                     int size);

        /**
         * VideoData fills len with videobuf.length, not with the length the native layer reported.
         */
        public void callBaceVideoData(String did, byte[] videobuf, int h264Data,
                                      int len, int width, int height, int timestamp);

        public void callBackMessageNotify(String did, int msgType, int param);

        public void callBackAudioData(byte[] pcm, int size);

        /**
         * CallBack_CameraParams always passes 0 for extra1 and extra2.
         */
        public void callBackCameraParamNotify(String did, int resolution,
                                              int brightness, int contrast, int mode, int flip, int framerate,
                                              int freq, int osd, int extra1, int extra2);

        public void callBackConnectLook(String did, int connectCount,
                                        int lookCount);


    }

    // playback
    private static PlayBackInterface playBackInterface;

    /**
     * AudioData sends the same PCM buffer to this listener and to PlayInterface, so one audio
     * callback can reach both screens.
     */
    public interface PlayBackInterface {
        public void callBackPlaybackVideoData(String did, byte[] videobuf, int h264Data,
                                              int len, int width, int height, int timestamp);

        public void callBackPlaybackAudioData(byte[] pcm, int size);
    }

    // playback screen: picture taken, render tick, playback stopped, playback time
    private static TakePicInterface takePicInterface;
    private static WindowRendering windowRendering;
    private static VideoExitInterface videoExitInterface;
    private static BackVideoTimeInterface backVideoTimeInterface;

    /**
     * Gets the pixels and size from CallBack_TakePic; the camera id is not passed on.
     */
    public interface TakePicInterface {
        public void onTakePic(byte[] buf, int picWidth, int picHeight);
    }

    public interface WindowRendering {
        public void onRender();
    }

    public interface VideoExitInterface {
        public void onExit();
    }

    public interface BackVideoTimeInterface {
        public void callBackVideoTime(String did, int time);
    }

    // Each kind keeps one listener; remove clears it, whatever it is passed.
    public static void addTakePicInterface(TakePicInterface takePicInterface) {
        BridgeService.takePicInterface = takePicInterface;
    }

    public static void removeTakePicInterface(TakePicInterface takePicInterface) {
        // Clears the field whatever it is passed. Example: screen A adds itself, screen B then
        // adds itself, and A is destroyed and removes itself; the field is now null and B gets no
        // more pictures.
        BridgeService.takePicInterface = null;
    }

    public static void addWindowRendering(WindowRendering windowRendering) {
        BridgeService.windowRendering = windowRendering;
    }

    public static void removeWindowRendering(WindowRendering windowRendering) {
        BridgeService.windowRendering = null;
    }

    public static void addVideoExitInterface(VideoExitInterface videoExitInterface) {
        BridgeService.videoExitInterface = videoExitInterface;
    }

    public static void removeVideoExitInterface(VideoExitInterface videoExitInterface) {
        BridgeService.videoExitInterface = null;
    }

    public static void addBackVideoTimeInterface(BackVideoTimeInterface backVideoTimeInterface) {
        BridgeService.backVideoTimeInterface = backVideoTimeInterface;
    }

    public static void moveBackVideoTimeInterface(BackVideoTimeInterface backVideoTimeInterface) {
        BridgeService.backVideoTimeInterface = null;
    }

    // AddCamera
    private static AddCameraInterface addCameraInterface;

    /**
     * Called once for each device that SearchResult reports. A result whose device id is empty
     * never reaches it.
     */
    public interface AddCameraInterface {
        public void callBackSearchResultData(int cameraType, String strMac,
                                             String strName, String strDeviceID, String strIpAddr, int port);
    }

    // datetime
    private static DateTimeInterface dateTimeInterface;

    /**
     * callBackDatetimeParams is fed by CallBack_DatetimeParams, which does not pass on its
     * timeformat argument.
     */
    public interface DateTimeInterface {
        public void callBackDatetimeParams(String did, int timezone,
                                           int timeson, int ntp_enable, String ntp_svr);

        public void callBackSetSystemParamsResult(String did, int paramType, int result);
    }

    // mail
    private static MailInterface mailInterface;

    /**
     * callBackSetSystemParamsResult here receives only type 16 results.
     */
    public interface MailInterface {
        public void callBackMailParams(String did, String svr, int port,
                                       String user, String pwd, int ssl, String sender,
                                       String receiver1, String receiver2, String receiver3,
                                       String receiver4);

        public void callBackSetSystemParamsResult(String did, int paramType, int result);
    }

    // ftp
    private static FtpInterface ftpInterface;

    /**
     * callBackSetSystemParamsResult here receives only type 17 results.
     */
    public interface FtpInterface {
        public void callBackFtpParams(String did, String svr, String user,
                                      String pwd, String dir, int port, int mode, int upload_interval);

        public void callBackSetSystemParamsResult(String did, int paramType, int result);
    }

    // alarm
    private static AlarmInterface alarmInterface;

    /**
     * The schedule arrives as three ints per weekday, from Sunday to Saturday, followed by
     * linkageControl and alarm_extra. Set results reach it only for type 18.
     */
    public interface AlarmInterface {
        public void callBackAlarmParams(String did, int motion_armed,
                                        int motion_sensitivity, int input_armed, int ioin_level,
                                        int iolink_out_level, int alarmpresetsit, int mail, int snapshot,
                                        int record, int upload_interval, int schedule_enable,
                                        int schedule_sun_0, int schedule_sun_1, int schedule_sun_2, int schedule_mon_0,
                                        int schedule_mon_1, int schedule_mon_2, int schedule_tue_0, int schedule_tue_1,
                                        int schedule_tue_2, int schedule_wed_0, int schedule_wed_1, int schedule_wed_2,
                                        int schedule_thu_0, int schedule_thu_1, int schedule_thu_2, int schedule_fri_0,
                                        int schedule_fri_1, int schedule_fri_2, int schedule_sat_0, int schedule_sat_1,
                                        int schedule_sat_2, int linkageControl, int alarm_extra);

        public void callBackSetSystemParamsResult(String did, int paramType, int result);
    }

    private static SDCardInterface sCardInterface;

    /**
     * Gets the record schedule from CallBack_RecordSchParams and only type 28 set results.
     */
    public interface SDCardInterface {
        public void callBackRecordSchParams(String did,
                                            int record_cover_enable, int record_level, int record_trigger_enable,
                                            int record_timer_enable, int record_sch_sun_0, int record_sch_sun_1,
                                            int record_sch_sun_2, int record_sch_mon_0, int record_sch_mon_1,
                                            int record_sch_mon_2, int record_sch_tue_0, int record_sch_tue_1,
                                            int record_sch_tue_2, int record_sch_wed_0, int record_sch_wed_1,
                                            int record_sch_wed_2, int record_sch_thu_0, int record_sch_thu_1,
                                            int record_sch_thu_2, int record_sch_fri_0, int record_sch_fri_1,
                                            int record_sch_fri_2, int record_sch_sat_0, int record_sch_sat_1,
                                            int record_sch_sat_2, int record_extra_0, int record_extra_1,
                                            int record_extra_2);

        public void callBackSetSystemParamsResult(String did, int paramType,
                                                  int result);
    }

    /**
     * Public, shared and mutable. onCreate reverses its order each time a service instance is
     * created. After one creation it is reversed; after two it is back in its first order.
     */
    public static List<AlarmVo> lists = new ArrayList<AlarmVo>();

    public static List<AlarmLogVo> alarmLogVos = new ArrayList<AlarmLogVo>();

    public static FaceSdkVo faceSdkVo = new FaceSdkVo();

    /**
     * CallBack_CameraStatusParams fills it with only the system version and serial number. The
     * other status fields are dropped.
     */
    private static DoorBellGETSTATU doorBellGETSTATU;

    public interface DoorBellGETSTATU {
        public void CallBackStatu(String sysVer, String sn);
    }


    /**
     * Replaces every registered client with this one. Passing null empties the list, and then no
     * IpcamClientInterface events are delivered at all.
     */
    public static void setIpcamClientInterface(
            IpcamClientInterface ipcamClientInterface) {
        ipcamClientInterfaces.clear();
        if (ipcamClientInterface != null) ipcamClientInterfaces.add(ipcamClientInterface);
    }

    /**
     * addIfAbsent compares with equals, so a listener that registers twice still gets each event
     * once.
     */
    public static void addIpcamClientInterface(IpcamClientInterface ipcamClientInterface) {
        ipcamClientInterfaces.addIfAbsent(ipcamClientInterface);
    }

    /**
     * Removes only the given instance. Any other registered clients keep receiving events.
     */
    public static void removeIpcClientInterface(IpcamClientInterface ipcamClientInterface) {
        ipcamClientInterfaces.remove(ipcamClientInterface);
    }

    /**
     * This setter and the ones below each overwrite one static reference. The newest caller wins,
     * so two screens of the same kind cannot listen at once, and passing null clears the
     * reference.
     */
    public static void setPictureInterface(PictureInterface pictureInterface) {
        BridgeService.pictureInterface = pictureInterface;
    }

    public static void setVideoInterface(VideoInterface videoInterface) {
        BridgeService.videoInterface = videoInterface;
    }

    public static void setWifiInterface(WifiInterface wifiInterface) {
        BridgeService.wifiInterface = wifiInterface;
    }

    public static void setUserInterface(UserInterface userInterface) {
        BridgeService.userInterface = userInterface;
    }

    public static void setAlarmInterface(AlarmInterface alarmInterface) {
        BridgeService.alarmInterface = alarmInterface;
    }

    public static void setDateTimeInterface(DateTimeInterface dateTimeInterface) {
        BridgeService.dateTimeInterface = dateTimeInterface;
    }

    public static void setMailInterface(MailInterface mailInterface) {
        BridgeService.mailInterface = mailInterface;
    }

    public static void setFtpInterface(FtpInterface ftpInterface) {
        BridgeService.ftpInterface = ftpInterface;
    }

    public static void setSDCardInterface(SDCardInterface sCardInterface) {
        BridgeService.sCardInterface = sCardInterface;
    }

    public static void setPlayInterface(PlayInterface playInterface) {
        BridgeService.playInterface = playInterface;
    }

    public static void setPlayBackInterface(PlayBackInterface playBackInterface) {
        BridgeService.playBackInterface = playBackInterface;
    }

    public static void setAddCameraInterface(AddCameraInterface addCameraInterface) {
        BridgeService.addCameraInterface = addCameraInterface;
    }

    private static IPPlayInterface ipPlayInterface;

    /**
     * A second live-view listener. It gets PPPPMsgNotify messages and VideoData frames, but unlike
     * PlayInterface its frames carry no timestamp.
     */
    public interface IPPlayInterface {
        public void callBackH264Data(byte[] h264Data, int type, int size);

        public void callBaceVideoData(String did, byte[] videobuf, int h264Data,
                                      int len, int width, int height);

        public void callBackMessageNotify(String did, int msgType, int param);

        public void callBackAudioData(byte[] pcm, int size);

        public void callBackCameraParamNotify(String did, int resolution,
                                              int brightness, int contrast, int mode, int flip, int framerate);

    }

    public static void setIpPlayInterface(IPPlayInterface ipPlayInterface) {
        BridgeService.ipPlayInterface = ipPlayInterface;
    }

    public static void setDoorBellGETSTATU(DoorBellGETSTATU doorBellGETSTATU) {
        BridgeService.doorBellGETSTATU = doorBellGETSTATU;
    }


    /**
     * Package-private and static. Only the five-argument CallBack_AlarmNotify, which carries file
     * data, feeds it.
     */
    static DownLoadInterFace downLoadInterFace;

    // playback tf record
    public interface DownLoadInterFace {
        /**
         * finish and error are passed through unchanged from the native finished and failed flags.
         */
        public void onDownLoad(String did, byte[] data, int dataLength, int finish,
                               int error);
    }

    public static void setDownLoadInterFace(DownLoadInterFace downLoadInterFace) {
        BridgeService.downLoadInterFace = downLoadInterFace;
    }

    // playback tf record
    private static PlayBackTFInterface playBackTFInterface;

    public interface PlayBackTFInterface {
        /**
         * CallBack_RecordFileSearchResult passes its size, shour and sminute arguments to no one.
         */
        public void callBackRecordFileSearchResult(String did, String filename,
                                                   int filesize, int recordType, int year);
    }

    public static void setPlayBackTFInterface(PlayBackTFInterface playBackTFInterface) {
        BridgeService.playBackTFInterface = playBackTFInterface;
    }

    private String TAG = BridgeService.class.getSimpleName();
    /**
     * Posts alarm notifications under id 1514. onDestroy also uses it to cancel the foreground
     * notification, id R.drawable.app.
     */
    private NotificationManager mCustomMgr;
    /**
     * Holds the latest notification built by getNotification. Each call overwrites it.
     */
    private Notification mNotify2;

    /**
     * Set in onCreate. getNotification reads the camera table and writes alarm log rows through
     * it.
     */
    private DataBaseHelper helper = null;

    /**
     * Each bind creates a new ControllerBinder. Because it hands back this service object itself,
     * it only works for clients in the same process.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("tag", "BridgeService onBind()");
        return new ControllerBinder();
    }

    class ControllerBinder extends Binder {
        /**
         * Gives a bound client direct access to the running service instance.
         */
        public BridgeService getBridgeService() {
            return BridgeService.this;
        }
    }

    boolean isReverse = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("tag", "BridgeService onCreate()");
        // Runs once per service instance. An odd number of creations leaves the shared list
        // reversed, and an even number restores its order.
        Collections.reverse(BridgeService.lists);
        // Stays true from here until onDestroy sets it back to false.
        SystemValue.ISRUN = true;

        mCustomMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        helper = DataBaseHelper.getInstance(getApplication());

        // This is the point from which native events can reach the callback methods below. helper
        // is assigned first, so an early alarm already finds the database helper ready.
        JniClient.setCallBackContext(this);

        // CallBackAppLog writes to these preferences.
        preuser = getSharedPreferences("shix_zhao_user", MODE_PRIVATE);

        receiver = new NetWorkChangeReceiver();
        filter = new IntentFilter();
        // The receiver is told about each connectivity-change broadcast for as long as the service
        // lives.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command. Calling it again with the same id updates the existing
        // foreground notification instead of adding a new one. onDestroy cancels this same id, so
        // the two must stay in step.
        startForeground(R.drawable.app, getNotificationBuilder().build());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a builder with no icon, title or text; callers add those. On Android 8 and later a
     * notification must name a channel, so the channel is created and attached first. On earlier
     * versions the builder is returned as it is.
     */
    private Notification.Builder getNotificationBuilder() {
        Notification.Builder builder = new Notification.Builder(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String id = "1010";
            NotificationChannel notificationChannel = new NotificationChannel(id, "CamEye3", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.canBypassDnd();  // 可否绕过，请勿打扰模式
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.canShowBadge();
            notificationChannel.enableVibration(true);
            notificationChannel.getAudioAttributes();// 获取系统通知响铃音
            notificationChannel.getGroup();
            notificationChannel.setBypassDnd(true);  //设置可以绕过，请勿打扰模式
            notificationChannel.shouldShowLights();//是否会闪光
            notificationChannel.setVibrationPattern(new long[]{100, 100, 100});//设置振动模式
            // Called on every build. Once a channel with this id exists, Android keeps its
            // user-visible settings, so changing the values above does not affect a device where
            // the channel already exists.
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(id);
        }
        return builder;
    }

    @Override
    public void onDestroy() {
        // Marks the service as stopped and drops the foreground notification. The cancel by the
        // same id also removes it if it is still posted.
        super.onDestroy();
        SystemValue.ISRUN = false;
        stopForeground(true);
        mCustomMgr.cancel(R.drawable.app);

        // Must match the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Linear search of the shared camera list, comparing ids without regard to case. Example:
     * "abc" matches a bean whose id is "ABC". Returns the first match, or null when no bean
     * matches.
     */
    private CameraParamsBean getCameraBean(String did) {
        int j = SystemValue.arrayList.size();
        for (int i = 0; i < j; i++) {
            CameraParamsBean bean = SystemValue.arrayList.get(i);
            if (bean.getDid().equalsIgnoreCase(did))
                return bean;
        }
        return null;
    }

    /**
     * Sends every status message, unfiltered, in a fixed order: ipPlayInterface first, then each
     * IpcamClientInterface, then the wifi and user listeners. All of them get the same three
     * values.
     */
    private void PPPPMsgNotify(String did, int msgType, int param) {
        Log.d(TAG, "PPPPMsgNotify  did:" + did + " type:" + msgType + " param:" + param);
        if (ipPlayInterface != null) {
            ipPlayInterface.callBackMessageNotify(did, msgType, param);
        }
        for (IpcamClientInterface ipcamClientInterface : ipcamClientInterfaces) {
            ipcamClientInterface.BSMsgNotifyData(did, msgType, param);
        }
        if (wifiInterface != null) {
            wifiInterface.callBackPPPPMsgNotifyData(did, msgType, param);
        }
        if (userInterface != null) {
            userInterface.callBackPPPPMsgNotifyData(did, msgType, param);
        }
    }

    /**
     * Only PlayInterface receives these messages. Other listeners get status changes through
     * PPPPMsgNotify instead.
     */
    private void MessageNotify(String did, int msgType, int param) {
        Log.d("test_four_2", "MessageNotify did: " + did + " msgType: " + msgType + " param: " + param);
        if (playInterface != null)
            playInterface.callBackMessageNotify(did, msgType, param);
    }

    /**
     * Receives the raw message string from CallBackTransferMessage, and the listener does its own
     * parsing. The only message it never sees is cmd 100 with result -3.
     */
    public interface SHIXCOMMONInterface {
        public void CallBackSHIXJasonCommon(String did, String data);
    }

    /**
     * Held as a list, but the setter keeps at most one listener. Copy on write, since screens set and
     * remove it on the main thread while replies are dispatched on the native layer's thread.
     */
    private static List<BridgeService.SHIXCOMMONInterface> shixCOMMONInterfaces = new CopyOnWriteArrayList<BridgeService.SHIXCOMMONInterface>();

    /**
     * clear runs before add, so only one listener stays registered. A null argument is stored too,
     * and the dispatch loop skips it.
     */
    public static void setSHIXCOMMONInterface(SHIXCOMMONInterface shixcommonInterface) {
        shixCOMMONInterfaces.clear();
        shixCOMMONInterfaces.add(shixcommonInterface);
    }

    /**
     * The same as setSHIXCOMMONInterface: the latest listener replaces the earlier one.
     */
    public static void addSHIXCOMMONInterface(SHIXCOMMONInterface shixcommonInterface) {
        setSHIXCOMMONInterface(shixcommonInterface);
    }

    /**
     * Removes the given listener only, so a screen that is destroyed after another one has set itself
     * does not take that one's replies away.
     */
    public static void removeSHIXCOMMONInterface(SHIXCOMMONInterface shixcommonInterface) {
        shixCOMMONInterfaces.remove(shixcommonInterface);
    }

    /**
     * Parses msg as JSON before forwarding it. The only case that stops forwarding is cmd 100 with
     * result -3: a short toast is shown and listeners get nothing. A message that is not valid
     * JSON, or has no "cmd", throws JSONException, and one with no "{" or a "}" before it can throw
     * StringIndexOutOfBoundsException; both are caught, so the raw msg is still forwarded.
     */
    public void CallBackTransferMessage(String did, String msg, int len) {
        CommonUtil.Log(1, "SHIXTRANS did:" + did + "  buffer:" + msg);
        try {
            msg.substring(msg.indexOf("{"), msg.indexOf("}") + 1);
            // The whole msg is parsed, not a substring. Any text before the first brace makes the
            // parse fail, and the message then goes to the catch and is still forwarded.
            JSONObject jsonObject = new JSONObject(msg);
            int cmd = jsonObject.getInt("cmd");
            // Only cmd 100 is inspected. For example, {"cmd":101} is forwarded without any further
            // check.
            if (cmd == 100) {
                // A cmd 100 message without a result key, or with any result other than -3 (for
                // example 0), falls through and is forwarded.
                if (jsonObject.has("result")) {
                    int result = jsonObject.getInt("result");
                    switch (result) {
                        case -3:// 密码错误
                            // A Toast has to be shown from a thread that has a Looper, so it is
                            // posted to the main thread rather than shown on the calling thread.
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(),
                                    getResources()
                                            .getString(R.string.pppp_status_connect_log_errer),
                                    Toast.LENGTH_SHORT).show());
                            return;
                    }
                }
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        if (shixCOMMONInterfaces != null) {
            // The iterator walks a snapshot of the list, so a listener removed during this loop
            // still gets this one message.
            for (SHIXCOMMONInterface shixcommonInterface : shixCOMMONInterfaces) {
                // Needed because setSHIXCOMMONInterface(null) puts null into the list.
                if (shixcommonInterface != null)
                    shixcommonInterface.CallBackSHIXJasonCommon(did, msg);
            }
        }
    }


    /**
     * framno is only logged. The listener gets the same four values as the four-argument overload.
     */
    public void CallBack_H264Data(String did, byte[] buf, int type, int len, int framno) {
        Log.e("tag", "did=" + did + "  h264=" + buf.length + "   framno  " + framno);
        if (playInterface != null)
            playInterface.callBackH264Data(did, buf, type, len);

    }

    /**
     * Same dispatch as the overload above, with no logging.
     */
    public void CallBack_H264Data(String did, byte[] buf, int type, int len) {
        if (playInterface != null)
            playInterface.callBackH264Data(did, buf, type, len);
    }

    /**
     * The same PCM array goes to both the live and the playback listener, so one of them changing
     * it would affect the other.
     */
    private void AudioData(byte[] pcm, int len) {
        Log.d(TAG, "AudioData: len :+ " + len);
        if(playInterface != null){
            playInterface.callBackAudioData(pcm,len);
        }
        if(playBackInterface != null){
            playBackInterface.callBackPlaybackAudioData(pcm,len);
        }
    }

    /**
     * Both listeners receive videobuf.length as the length. len and framenumber are not passed on,
     * and ipPlayInterface gets no timestamp.
     */
    private void VideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height, int timestamp, int framenumber) {
        if (ipPlayInterface != null)
            ipPlayInterface
                    .callBaceVideoData(did, videobuf, h264Data,
                            videobuf.length, width, height);
        if (playInterface != null) {
            playInterface.callBaceVideoData(did, videobuf, h264Data,
                    videobuf.length, width, height, timestamp);
        }
    }

    /**
     * Sends the image to every registered IpcamClientInterface, as CallBack_Snapshot does.
     */
    private void PPPPSnapshotNotify(String did, byte[] image, int len) {
        Log.d(TAG, "did:" + did + " len:" + len);
        for (IpcamClientInterface ipcamClientInterface : ipcamClientInterfaces)
            ipcamClientInterface.BSSnapshotNotify(did, image, len);

    }

    public void SearchResult(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
        Log.d(TAG, "SearchResult: " + strIpAddr + " " + port);
        // An empty device id ends the call before the listener is reached.
        if (strDeviceID.length() == 0) return;
        if (addCameraInterface != null) {
            addCameraInterface.callBackSearchResultData(cameraType, strMac,
                    strName, strDeviceID, strIpAddr, port);
        }
    }

    /**
     * Empty body: the event is accepted and dropped. The same holds for the group, message, user,
     * sale and app-version callbacks below.
     */
    public void CallBackDevList(String chIsChecked, String gameID,
                                String dsn, String deviceDid, String teacherPwd, int showLog) {
    }

    public void CallBackGroupName(String groupId, String name, int gameID) {
    }

    public void CallBackMessageNumber(int MessageCount, int SystemCount,
                                      int GroupNoticeCount) {

    }

    public void CallBackMessageList(int MessageCount, int SystemCount,
                                    String messageId, String svrOrgId, int popedomFlag, int nSeconds,
                                    int isPush) {

    }

    public void CallBackMessageContent(String messageContent) {

    }

    public void CallBackUerDid(String user, String appid, String did) {

    }

    public void CallBackSaleDevList(String saleid, String appid,
                                    String did, int oauthflag) {
    }

    /**
     * Stores appid under the key "logaid" and ignores str. A null appid leaves the stored value as
     * it was. commit writes synchronously and blocks the calling thread until the write ends.
     */
    public void CallBackAppLog(String appid, String str) {
        Log.d("tes", "---------------------appid----------------" + appid);
        if (appid != null) {
            if (preuser != null) {
                SharedPreferences.Editor useredit = preuser.edit();
                useredit.putString("logaid", appid);
                useredit.commit();
            }
        }
    }

    public void CallBack_AppVersion(String appver) {

    }

    /**
     * Passes all 29 values straight on. Set results for the same schedule arrive separately, as
     * type 28, through CallBack_SetSystemParamsResult.
     */
    public void CallBack_RecordSchParams(final String did, final int record_cover_enable,
                                         int record_level, int record_trigger_enable,
                                         int record_timer_enable, int record_sch_sun_0,
                                         int record_sch_sun_1, int record_sch_sun_2,
                                         int record_sch_mon_0, int record_sch_mon_1, int record_sch_mon_2,
                                         int record_sch_tue_0, int record_sch_tue_1, int record_sch_tue_2,
                                         int record_sch_wed_0, int record_sch_wed_1, int record_sch_wed_2,
                                         int record_sch_thu_0, int record_sch_thu_1, int record_sch_thu_2,
                                         int record_sch_fri_0, int record_sch_fri_1, int record_sch_fri_2,
                                         int record_sch_sat_0, int record_sch_sat_1, int record_sch_sat_2,
                                         int record_extra_0, int record_extra_1, int record_extra_2) {
        Log.d("shix_sd", "shix_sd:\ufffd\ufffd\ufffd\ufffd record_cover_enable:" + record_cover_enable);
        if (sCardInterface != null) {
            sCardInterface.callBackRecordSchParams(did,
                    record_cover_enable, record_level, record_trigger_enable,
                    record_timer_enable, record_sch_sun_0, record_sch_sun_1,
                    record_sch_sun_2, record_sch_mon_0, record_sch_mon_1,
                    record_sch_mon_2, record_sch_tue_0, record_sch_tue_1,
                    record_sch_tue_2, record_sch_wed_0, record_sch_wed_1,
                    record_sch_wed_2, record_sch_thu_0, record_sch_thu_1,
                    record_sch_thu_2, record_sch_fri_0, record_sch_fri_1,
                    record_sch_fri_2, record_sch_sat_0, record_sch_sat_1,
                    record_sch_sat_2, record_extra_0, record_extra_1,
                    record_extra_2);
        }
    }

    /**
     * Sends each result to exactly one listener, chosen by paramType. For example, 11 reaches only
     * wifiInterface, even though userInterface has the same method. Types not listed here are
     * dropped without a log.
     */
    public void CallBack_SetSystemParamsResult(String did, int paramType,
                                               final int result) {
        switch (paramType) {
            case 10: // user
                if (userInterface != null) {
                    userInterface
                            .callBackSetSystemParamsResult(did, paramType, result);
                }
                break;
            case 11: // wifi
                if (wifiInterface != null) {
                    wifiInterface
                            .callBackSetSystemParamsResult(did, paramType, result);
                }
                break;
            case 18: // alarm
                if (alarmInterface != null) {
                    alarmInterface
                            .callBackSetSystemParamsResult(did, paramType, result);
                }
                break;
            case 12: // datetime
                if (dateTimeInterface != null) {
                    Log.d(TAG, "user result:" + result + " paramType:" + paramType);
                    dateTimeInterface
                            .callBackSetSystemParamsResult(did, paramType, result);
                }
                break;
            case 16: // mail
                if (mailInterface != null) {
                    mailInterface
                            .callBackSetSystemParamsResult(did, paramType, result);
                }
                break;
            case 17: // ftp
                if (ftpInterface != null) {
                    ftpInterface
                            .callBackSetSystemParamsResult(did, paramType, result);
                }
                break;
            case 28: // record schedule
                if (sCardInterface != null) {
                    sCardInterface
                            .callBackSetSystemParamsResult(did, paramType, result);
                }
                break;

        }

    }

    /**
     * Sends a fixed set of values to PlayInterface. record_mode, record_sdfull and IsSDFull are
     * not passed on.
     */
    public void CallBack_CameraParams(String did, int resolution, int brightness,
                                      int contrast, int mode, int flip, int ptz_center_onstart,
                                      int led_mode, final int record_mode, int record_time,
                                      int record_sdfull, int IsSDFull) {
        if (playInterface != null) {
            playInterface.callBackCameraParamNotify(did, resolution,
                    brightness, contrast, mode, flip, ptz_center_onstart, led_mode, record_time, 0, 0);
        }


    }

    /**
     * Only alarm types 1 and 2 produce a notification; any other type is only logged. The result
     * of getNotification is not used here, and it is null when the camera is not stored in the
     * database.
     */
    public void CallBack_AlarmNotify(String did, int alarmType) {
        Log.d("tag", "callBack_AlarmNotify did:" + did + " alarmtype:" + alarmType);
        switch (alarmType) {
            case 1: // motion
                getNotification(getResources().getString(R.string.alerm_motion_alarm), did, true);
                break;
            case 2: // GPIO
                getNotification(getResources().getString(R.string.alerm_gpio_alarm), did, true);
                break;
        }
    }

    /**
     * Only logged; no listener receives the connection details.
     */
    public void CallBack_Checkhandle(String did, String RemoteAddr, String MyLocalIp, String MyWanIp, int mode) {
        Log.d("test", "CallBack_Checkhandle did:" + did + "  RemoteAddr:" + RemoteAddr + "  MyLocalAddr:" + MyLocalIp + " MyWanAddr:" + MyWanIp + "  mode:" + mode);
    }

    /**
     * Forwards the file name, file size, record type and year. The start hour and minute are
     * dropped.
     */
    public void CallBack_RecordFileSearchResult(String did, String filename, int filesize, int size, int recordType, int shour, int sminute, int year) {
        Log.d(TAG, "CallBack_RecordFileSearchResult did: " + did + " filename: " + filename + " size: " + filesize);
        if (playBackTFInterface != null) {
            playBackTFInterface.callBackRecordFileSearchResult(did, filename, filesize, recordType, year);
        }
    }

    /**
     * The listener does not receive type; its third argument is VideoLen.
     */
    public void CallBack_PlaybackVideoData(String did, byte[] pVideoData, int VideoLen, int Len, int width, int heigh, int timestamp, int type) {
        Log.d(TAG, "CallBack_PlaybackVideoData  len:" + Len + " width:" + width + " height:" + heigh + "  time:" + timestamp);
        if (playBackInterface != null) {
            playBackInterface.callBackPlaybackVideoData(did, pVideoData, VideoLen, Len, width, heigh, timestamp);
        }
    }

    /**
     * After JniClient.takePic(did): buf is the picture in RGB_565 (width * height * 2 bytes).
     */
    public void CallBack_TakePic(String did, byte[] buf, int width, int height) {
        if (takePicInterface != null)
            takePicInterface.onTakePic(buf, width, height);
    }

    public void CallBack_Render(String did) {
        if (windowRendering != null)
            windowRendering.onRender();
    }

    /**
     * After stopPlayBack(did) has stopped the playback.
     */
    public void CallBack_VideoExit(String did) {
        if (videoExitInterface != null)
            videoExitInterface.onExit();
    }

    /**
     * The playback position, time in seconds since 1970.
     */
    public void CallBack_PlaybackTime(String did, int time) {
        if (backVideoTimeInterface != null)
            backVideoTimeInterface.callBackVideoTime(did, time);
    }

    /**
     * Shares its name with the two-argument alarm callback but differs in parameters. It carries
     * downloaded file data to the download listener, not an alarm.
     */
    public void CallBack_AlarmNotify(final String did, byte[] fileData, int fileLength, int finished, int failed) {
        if (downLoadInterFace != null) {
            downLoadInterFace.onDownLoad(did, fileData, fileLength, finished, failed);
        }
    }

    /**
     * Sends the counts to every IpcamClientInterface and then to PlayInterface.
     */
    public void CallBack_ConnectLookNotify(final String did, final int connectCount, final int lookCount) {
        CommonUtil.Log(1, "CallBack_ConnectLookNotify connectcount:" + connectCount + "  lookcount:" + lookCount);

        for (IpcamClientInterface ipcamClientInterface : ipcamClientInterfaces) {
            ipcamClientInterface.callBackConnectLook(did, connectCount, lookCount);
        }
        if (playInterface != null) {
            playInterface.callBackConnectLook(did, connectCount, lookCount);
        }

    }


    private void CallBackSendMusicProcess(String FileName, int process, int UserData, int filesize) {

    }

    /**
     * Only szSysVer and szSN reach the listener. The camera id and the other status fields are
     * dropped.
     */
    public void CallBack_CameraStatusParams(String did, String szSysVer,
                                            String szProductModel, String szSN,
                                            int nAlarmEnable, int nRecordType, int nSDCardStatus,
                                            int nOnline) {
        Log.d("ddd", "CallBack_CameraStatusParams sysver:" + szSysVer);
        if (doorBellGETSTATU != null) {
            doorBellGETSTATU.CallBackStatu(szSysVer, szSN);
        }
    }

    /**
     * The user listener is called first, then each IpcamClientInterface, with the same seven
     * values.
     */
    public void CallBack_UserParams(String did, String user1, String pwd1,
                                    String user2, String pwd2, String user3, String pwd3) {
        Log.d("ddd", "CallBack_UserParams");
        if (userInterface != null) {
            userInterface.callBackUserParams(did, user1, pwd1, user2, pwd2,
                    user3, pwd3);
        }
        for (IpcamClientInterface ipcamClientInterface : ipcamClientInterfaces) {
            ipcamClientInterface.callBackUserParams(did, user1, pwd1, user2,
                    pwd2, user3, pwd3);
        }
    }

    public void CallBack_AlarmParams(String did, int motion_armed,
                                     int motion_sensitivity, int input_armed, int ioin_level,
                                     int iolink_out_level, int alarmpresetsit, int mail, int snapshot,
                                     int record, int upload_interval, int schedule_enable,
                                     int schedule_sun_0, int schedule_sun_1, int schedule_sun_2, int schedule_mon_0, int schedule_mon_1,
                                     int schedule_mon_2, int schedule_tue_0, int schedule_tue_1,
                                     int schedule_tue_2, int schedule_wed_0, int schedule_wed_1,
                                     int schedule_wed_2, int schedule_thu_0, int schedule_thu_1,
                                     int schedule_thu_2, int schedule_fri_0, int schedule_fri_1,
                                     int schedule_fri_2, int schedule_sat_0, int schedule_sat_1,
                                     int schedule_sat_2, int linkage, int alarm_extra) {
        if (alarmInterface != null) {
            alarmInterface.callBackAlarmParams(did, motion_armed,
                    motion_sensitivity, input_armed, ioin_level,
                    iolink_out_level, alarmpresetsit, mail, snapshot, record,
                    upload_interval, schedule_enable, schedule_sun_0,
                    schedule_sun_1, schedule_sun_2, schedule_mon_0,
                    schedule_mon_1, schedule_mon_2, schedule_tue_0,
                    schedule_tue_1, schedule_tue_2, schedule_wed_0,
                    schedule_wed_1, schedule_wed_2, schedule_thu_0,
                    schedule_thu_1, schedule_thu_2, schedule_fri_0,
                    schedule_fri_1, schedule_fri_2, schedule_sat_0,
                    schedule_sat_1, schedule_sat_2,linkage, alarm_extra);
        }
    }

    /**
     * timeformat is not passed on, and the listener gets no way to read it.
     */
    public void CallBack_DatetimeParams(String did, int ntpenable, int tmezone,
                                        int daylight_enable, String ntpsvr, int timeformat) {
        if (dateTimeInterface != null) {
            dateTimeInterface.callBackDatetimeParams(did, ntpenable, tmezone,
                    daylight_enable, ntpsvr);
        }
    }

    public void CallBack_MailParams(String did, String svr, int port,
                                    String user, String pwd, int ssl, String sender,
                                    String recv1, String recv2, String recv3, String recv4) {
        if (mailInterface != null) {
            mailInterface.callBackMailParams(did, svr, port, user, pwd, ssl,
                    sender, recv1, recv2, recv3, recv4);
        }
    }

    public void CallBack_FtpParams(String did, String svr, String user,
                                   String pwd, String dir, int port, int mode, int upload_interval) {
        if (ftpInterface != null) {
            ftpInterface.callBackFtpParams(did, svr, user, pwd, dir, port,
                    mode, upload_interval);
        }
    }

    /**
     * Only logged. The network settings are not kept or sent on, and the PTZ and DDNS callbacks
     * below behave the same way.
     */
    public void CallBack_NetworkParams(String did, String ip, String mask,
                                       String gate, String dns1, String dns2, int mode, int u32_port,
                                       int u32_mtu) {
        Log.d("ddd", "CallBack_NetworkParams");
    }

    public void CallBack_PTZParams(String did, int speed, int point,
                                   int vbarrel, int hbarrel, int rc_0, int rc_1, int rc_2, int rc_3,
                                   int rc_4) {
        Log.d("ddd", "CallBack_PTZParams");
    }

    public void CallBack_DDNSParams(String did, int enable, String svr,
                                    String user, String pwd, String domain, int delay, int lasttime) {
        Log.d("ddd", "CallBack_DDNSParams");
    }

    /**
     * Called once for each network the camera reports, so the listener builds its own list.
     */
    public void CallBack_WifiScanResult(String did, String ssid, String mac,
                                        int security, int dbm0, int mode, int ch, int enctype, int status) {
        Log.d("tag", "CallBack_WifiScanResult");
        if (wifiInterface != null) {
            wifiInterface.callBackWifiScanResult(did, ssid, mac, security,
                    dbm0, mode, ch, enctype, status);
        }
    }

    /**
     * Passes all 19 values unchanged, including the password.
     */
    public void CallBack_WifiParams(final String did, int mode, String ssid,
                                    int channel, int on, int secu, int wpa_algo, int wpa_enctype,
                                    int wep_authtype, int wep_keyformat, final String pwd,
                                    String prefix, String address, String mask, int wpa_radio,
                                    int wpa_networktype, int dhcp, int wifi_link_status, String ethmac) {
        Log.d("ddd", "CallBack_WifiParams  wifi_link_status\ufffd\ufffd" + wifi_link_status);
        if (wifiInterface != null) {
            wifiInterface.callBackWifiParams(did, mode, ssid, channel, on,
                    secu, wpa_algo, wpa_enctype, wep_authtype, wep_keyformat,
                    pwd, prefix, address, mask, wpa_radio, wpa_networktype, dhcp,
                    wifi_link_status, ethmac);
        }
    }

    /**
     * Only logged; the access-point name and password reach no listener.
     */
    public void CallBack_APParams(String did, String apssid, String appwd) {
        Log.d("shix", "CallBack_APParams---ssid=" + apssid + "pwd=" + appwd);
    }

    /**
     * Same dispatch as PPPPSnapshotNotify.
     */
    public void CallBack_Snapshot(String did, byte[] imgData, int imgLen) {
        Log.d("ddd", "CallBack_Snapshot");
        for (IpcamClientInterface ipcamClientInterface : ipcamClientInterfaces) {
            ipcamClientInterface.BSSnapshotNotify(did, imgData, imgLen);
        }
    }

    /**
     * With isSPush true, it looks up the camera's name, writes an alarm log row and posts the
     * notification under id 1514. It returns null, with no row and no notification, if did is not
     * stored. With isSPush false, it builds a notification that opens the main screen but does not
     * post it. Only true is passed within this class.
     */
    private Notification getNotification(String content, String did, boolean isSPush) {
        String ticker = "";
        PendingIntent contentIntent;
        Intent mainIntent = null;
        Date dt = new Date();

        String title = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The same 24-hour, zero-padded string goes into the log row and the notification's time
        // field.
        String time = sdf.format(dt);

        if (isSPush) {
            boolean isExist = false;
            // Columns are read by position: 1 is the camera name and 2 is its id, so this depends
            // on the column order of the camera table.
            Cursor cameralist_cursor = helper.fetchAllCameras();
            if (cameralist_cursor != null) {
                // The scan stops at the first row whose id matches did exactly; case matters here,
                // unlike in getCameraBean.
                while (cameralist_cursor.moveToNext() && !isExist) {
                    String name = cameralist_cursor.getString(1);
                    String did2 = cameralist_cursor.getString(2);
                    cameralist_cursor.getString(3);
                    cameralist_cursor.getString(4);
                    Log.d("tag", "notification  name:" + name + " id:" + did2);
                    if (did.equals(did2)) {
                        isExist = true;
                        title = name;
                    }
                }

                if (cameralist_cursor != null)
                    cameralist_cursor.close();
            }
            // An alarm from a camera that is not in the table produces no log row and no
            // notification.
            if (!isExist) {
                return null;
            }
            Log.d("tag", "alarm name:" + title);
            mainIntent = new Intent(this, AlarmLogActivity.class);
            ticker = title + " " + content;
            // The log row is written before the notification is built, so the alarm is stored even
            // if posting fails later.
            helper.insertAlarmLogToDB(did, content, time);
            mainIntent.putExtra("cameraid", did);
            mainIntent.putExtra("camera_name", title);
            mainIntent.putExtra("log_content", content);
            mainIntent.putExtra("play_tag_log", 1);
        } else {
            // Opens the main screen as a launcher entry in a new task, and uses the app name as
            // the title.
            mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setClass(this, NUIIPCMainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ticker = getResources().getString(com.heart.base.R.string.app_name) + " " + content;
            title = getResources().getString(com.heart.base.R.string.app_name);
        }
        // The builder names channel "1010" on Android 8 and later.
        mNotify2 = getNotificationBuilder().setSmallIcon(R.drawable.app).setTicker(ticker)
                .setWhen(System.currentTimeMillis()).build();
        // Plain assignment replaces any flags set by build(). The notification is then kept when
        // the user clears all notifications.
        mNotify2.flags = Notification.FLAG_NO_CLEAR;

        // The request code and Intent stay the same from call to call, so FLAG_UPDATE_CURRENT
        // replaces the extras with the latest alarm's values. FLAG_IMMUTABLE gives the explicit
        // mutability that newer Android versions require.
        contentIntent = PendingIntent.getActivity(this, R.drawable.app,

                mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The custom layout shows title, content, time and the app icon in the four views set
        // below.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
        mNotify2.contentIntent = contentIntent;
        mNotify2.contentView = contentView;
        mNotify2.contentView.setTextViewText(R.id.no_title, title);
        mNotify2.contentView.setTextViewText(R.id.no_content, content);
        mNotify2.contentView.setTextViewText(R.id.no_time, time);
        mNotify2.contentView.setImageViewResource(R.id.no_img, R.drawable.app);

        if (isSPush) {
            // DEFAULT_ALL adds the default sound, vibration and lights. Id 1514 differs from the
            // foreground id, so each alarm replaces the previous alarm notification but never the
            // foreground one.
            mNotify2.defaults = Notification.DEFAULT_ALL;
            mCustomMgr.notify(1514, mNotify2);
        }

        return mNotify2;
    }

}
