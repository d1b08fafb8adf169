/*
 * Guides the phone through putting a camera on a home Wi-Fi network by way of the camera's own
 * access point. The user picks the home network and password, joins the camera AP, and starts a
 * LAN search that finds the camera's DID, opens a P2P session and sends the Wi-Fi settings.
 * BridgeService status reports are turned into MyHandler messages. The first online report sends
 * the settings, the next online report counts as success, and any other non-zero status counts as
 * failure. A countdown view shows failure if no result arrives, while scan broadcasts and
 * network-change events refresh the network list and the connect button.
 */
package shix.camerap2p.client.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaltatec.ipc.BridgeService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import licon.camerap2p.client.R;

import object.p2pipcam.adapter.IpcWifiAdapter;
import object.p2pipcam.adapter.WifiAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogForConfirm;
import shix.camerap2p.client.dialogs.DialogLoading;
import shix.camerap2p.client.eventbusbean.IpcNetChangerModel;
import shix.camerap2p.client.utils.Constant;
import shix.camerap2p.client.utils.WifiManagerUtil;
import shix.camerap2p.client.widget.TimeDownCycleView;

/**
 * Registers itself as a BridgeService listener for status, JSON-command and search callbacks, and
 * as click listener for the network list, the confirm dialog and the countdown view; all of these
 * are attached in onCreate and detached in onDestroy.
 */
public class DevicesConfigActivity extends BaseActivity implements BridgeService.IpcamClientInterface, WifiAdapter.OnItemClickLister, BridgeService.SHIXCOMMONInterface, BridgeService.AddCameraInterface, DialogForConfirm.OnButtonClickListener, TimeDownCycleView.OnToucherLister, IpcWifiAdapter.OnItemClickLister {
    private static final String STR_DID = "did";
    private static final String STR_MSG_PARAM = "msgparam";
    /**
     * Default camera login, used for StartPPPP, inside the set-wifi command, and for the camera
     * record saved after success.
     */
    String strUser = "admin";
    String stdPwd = "admin";


    @BindView(R.id.tv_back)
    TextView tvBack;
    JSONObject jsonObject;
    /**
     * Replaced by the name from the latest LAN search reply; used as the saved camera's display
     * name.
     */
    String strName = "XLCamera";
    boolean isShowPwd;
    /**
     * DID of the camera being configured: preset from the cameraid extra, otherwise filled by
     * callBackSearchResultData; BSMsgNotifyData and the JSON callback ignore reports for other
     * DIDs.
     */
    String strDid;
    /**
     * Marker text that camera access-point SSIDs contain; used both to detect that the phone is on
     * a camera AP and to hide such APs from the home-network list.
     */
    String ap_wifi_start = "IPcam***";
    boolean isStart = false;
    /**
     * Chooses what an online report means: false sends the Wi-Fi settings (message 741), true
     * means the camera came back after the settings were sent (message 745).
     */
    boolean isSettingWifi = false;
    boolean isConfigSuccess = false;
    /**
     * Progress marker: 1 at start, 3 once the target network is entered, 4 when settings are about
     * to be sent, 5 after the camera accepts them; below 3, back exits at once, otherwise it asks
     * first.
     */
    int step = 1;
    @BindView(R.id.tv_to_setting)
    TextView tvToSetting;
    @BindView(R.id.btn_ap_next)
    Button btnApNext;
    @BindView(R.id.lin_open_ap)
    LinearLayout linOpenAp;
    @BindView(R.id.btn_ap_get_wifi)
    Button btnApGetWifi;
    @BindView(R.id.lin_ap_wifi_config)
    LinearLayout linApWifiConfig;
    @BindView(R.id.btn_ap_conn)
    Button btnApConn;
    @BindView(R.id.lin_ap_conn)
    LinearLayout linApConn;
    @BindView(R.id.tv_wifi_rebuild)
    TextView tvWifiRebuild;
    boolean hasSSid = false;
    String cameraId = "";

    @BindView(R.id.rcv_ap_wifi)
    RecyclerView rcvApWifi;
    @BindView(R.id.timeD)
    TimeDownCycleView timeD;
    @BindView(R.id.lin_ipc_config)
    LinearLayout linIpcConfig;
    @BindView(R.id.iv_pwd_visible)
    ImageView ivPwdVisible;
    @BindView(R.id.btn_ap_conn_finish)
    Button btnApConnFinish;
    @BindView(R.id.et_wifi_ssid)
    EditText etWifiSsid;
    @BindView(R.id.et_wifi_pwd)
    EditText etWifiPwd;
    @BindView(R.id.tv_result_config)
    TextView tvResultConfig;
    @BindView(R.id.tv_ap_wifi_name)
    TextView tvApWifiName;

    boolean isApWifi = false;
    WifiAdapter adapter;
    List<ScanResult> ipcScanResults;
    boolean isWifi = false;
    boolean isSearch = false;
    int countResult = 0;
    boolean isStopAll = false;
    /**
     * Home network SSID and password typed by the user, captured when btn_ap_get_wifi is pressed
     * and sent to the camera by setWifi.
     */
    String targetWifiSSID = null;
    /**
     * SSID of the camera's own AP, from the cameraid extra or a list tap; stopAllIpc and
     * startAllIpc match saved cameras against it.
     */
    String ipcWifiSSID;
    String targetWifiPwd = null;
    WifiScanRecvier recvier;
    List<ScanResult> scanResults;
    MyHandler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_config);
        // Views must be bound before the listener registrations below lead to callbacks that touch
        // them.
        ButterKnife.bind(this);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        BridgeService.addIpcamClientInterface(this);
        BridgeService.addSHIXCOMMONInterface(this);
        BridgeService.setAddCameraInterface(this);
        registerRecvier();
        EventBus.getDefault().register(this);
        initView();
        initData();
        // MyHandler is built on the main thread here, so its handleMessage runs on the UI thread
        // whatever thread posted the message.
        handler = new MyHandler(this);
    }

    void initView() {
        LinearLayoutManager apWifiManager = new LinearLayoutManager(this);
        // The adapter only shows scanResults, the filtered home-network list; taps come back
        // through onItemClick.
        adapter = new WifiAdapter(this);
        rcvApWifi.setLayoutManager(apWifiManager);
        rcvApWifi.setAdapter(adapter);
        adapter.setLister(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        ipcScanResults = new ArrayList<>();
        scanResults = new ArrayList<>();
        timeD.setLister(this);

    }

    void initData() {
        // DialogForConfirm is a shared instance, so this screen re-binds itself as its listener
        // before any dialog can be shown.
        DialogForConfirm.getInstance().setListener(this);
        DialogForConfirm.getInstance().setCanceleable(true);
        cameraId = getIntent().getStringExtra("cameraid");
        if (!TextUtils.isEmpty(cameraId)) {
            hasSSid = true;
            // The camera AP SSID is predicted as the marker text plus the second half of the DID;
            // for a 12-character DID, substring(6) keeps its last 6 characters.
            ipcWifiSSID = ap_wifi_start + cameraId.substring(cameraId.length() / 2);
            strDid = cameraId;
        }
        wifiManagerUtil = new WifiManagerUtil(this);
        wifiManagerUtil.setEnableWifi();
    }

    void registerRecvier() {
        recvier = new WifiScanRecvier(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Wi-Fi scan completions reach WifiScanRecvier until onDestroy unregisters it.
        registerReceiver(recvier, intentFilter);
    }


    @OnClick({R.id.tv_back, R.id.btn_ap_next, R.id.btn_ap_get_wifi, R.id.btn_ap_conn, R.id.iv_pwd_visible, R.id.tv_to_setting, R.id.btn_ap_conn_finish, R.id.tv_wifi_rebuild})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                // Before step 3 nothing has been sent to a camera, so leaving is immediate;
                // afterwards the confirm dialog with tag 0 stops the P2P session in onConfirm
                // before finishing.
                if (step < 3) {
                    finish();
                } else {
                    DialogForConfirm.getInstance().showDialog(this, getResources().getString(R.string.text_ap_exit_tip), 0);
                }
                break;
            case R.id.btn_ap_next:
                // isWifi makes later scan broadcasts refresh the home-network list shown in the
                // next panel.
                isWifi = true;
                getWifiList();
                linOpenAp.setVisibility(View.GONE);
                linApWifiConfig.setVisibility(View.VISIBLE);
                tvWifiRebuild.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_ap_get_wifi:
                step = 3;
                targetWifiSSID = etWifiSsid.getText().toString().trim();
                targetWifiPwd = etWifiPwd.getText().toString().trim();
                linApWifiConfig.setVisibility(View.GONE);
                tvWifiRebuild.setVisibility(View.GONE);
                linApConn.setVisibility(View.VISIBLE);
                // The connect button is enabled here only if the phone is already on a camera AP;
                // otherwise onMessageEvent enables it when the network changes.
                if (isConnSSid()) {
                    btnApConn.setEnabled(true);
                }
                break;
            case R.id.btn_ap_conn:
                linApConn.setVisibility(View.GONE);
                step = 3;
                // The countdown starts before the search, so the countdown can end the flow even
                // if no camera is ever found.
                onSettingWifi();
                new Thread(new SearchThread()).start();
                break;
            case R.id.iv_pwd_visible:
                changePsdState();
                break;
            case R.id.tv_to_setting:
                toWifiSetting();
                break;

            case R.id.tv_wifi_rebuild:
                // Only requests a scan; the refreshed list arrives later through WifiScanRecvier.
                wifiManagerUtil.scanWifi();
                break;
            case R.id.btn_ap_conn_finish:
                // Sessions are restarted only if stopAllIpc ran earlier, which startAllIpc checks
                // through isStopAll.
                startAllIpc();
                finish();
                break;

        }
    }

    /**
     * isShowPwd holds the current visibility and is flipped after the transformation and icon are
     * swapped.
     */
    private void changePsdState() {
        if (isShowPwd) {
            etWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivPwdVisible.setImageResource(R.drawable.icon_psd_disable);
        } else {
            etWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivPwdVisible.setImageResource(R.drawable.icon_psd_enable);
        }
        isShowPwd = !isShowPwd;
    }

    void toWifiSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns false when no connection info is available; otherwise a substring test, so a quoted
     * SSID still matches.
     */
    boolean isConnSSid() {
        WifiInfo info = wifiManagerUtil.getConnWifiInfo();
        if (info == null) {
            Log.e("wifi", "isConnSSid: info is null ");
            return false;
        }
        return info.getSSID().contains(ap_wifi_start);

    }

    /**
     * Finds the first scanned SSID containing the second half of cameraId, for example the last 6
     * of 12 characters; returns null if cameraId is empty or nothing matches.
     */
    String getAssignWifi() {
        if (TextUtils.isEmpty(cameraId)) {
            return null;
        }
        int length = cameraId.length();
        String endSSid = cameraId.substring(length / 2, length);
        List<ScanResult> scanResults = wifiManagerUtil.getScanResults();
        for (ScanResult result : scanResults) {
            if (result.SSID.contains(endSSid)) {
                return result.SSID;
            }
        }
        return null;

    }

    /**
     * Rebuilds scanResults in place so the adapter and onItemClick keep indexing the same list;
     * SSIDs that are empty or contain the camera-AP marker are dropped.
     */
    void getWifiList() {
        scanResults.clear();
        List<ScanResult> temp = wifiManagerUtil.getScanResults();
        for (ScanResult result : temp) {
            if (!TextUtils.isEmpty(result.SSID) && !result.SSID.contains(ap_wifi_start)) {
                scanResults.add(result);
            }
        }
        // With an empty result, the adapter keeps its previous list and the SSID field is left as
        // it is.
        if (scanResults.size() > 0) {
            adapter.setResults(scanResults);
            // The first network is pre-filled only when the field is empty, so a user's own choice
            // is never overwritten.
            if (TextUtils.isEmpty(etWifiSsid.getText().toString())) {
                etWifiSsid.setText(scanResults.get(0).SSID);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeD.stopDraw();
        BridgeService.removeIpcClientInterface(this);
        BridgeService.removeSHIXCOMMONInterface(this);
        BridgeService.setAddCameraInterface(null);
        unregisterReceiver(recvier);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void BSMsgNotifyData(String did, int type, int status) {
        Log.e("wifi", did + "   status  " + status);
        // Status 0 reports are ignored entirely, whatever the DID.
        if (status != 0) {
            if (did.equals(strDid)) {
                // Online while isSettingWifi is false means the session is ready for the settings
                // (741); online while it is true means the camera rejoined after being told the
                // new network (745).
                if (status == 2) {//在线
                    if (!isSettingWifi) {
                        handler.sendEmptyMessage(741);
                    } else {
                        handler.sendEmptyMessage(745);
                    }
                } else {
                    // Any other non-zero status for this camera is recorded and counts as failure
                    // (742).
                    Log.e("wifi", "BSMsgNotifyData: " + status);
                    Constant.UpdataCameraStatus(did, status);
                    handler.sendEmptyMessage(742);

                }

            } else {
                // Reports for other cameras only update their stored status and do not affect this
                // flow.
                Constant.UpdataCameraStatus(did, status);
            }
        }

    }

    @Override
    public void BSSnapshotNotify(String did, byte[] rgb, int len) {

    }


    @Override
    public void onItemClick(int pos) {
        // Guards against a tap arriving after the list has shrunk.
        if (scanResults != null && scanResults.size() > pos) {
            etWifiSsid.setText(scanResults.get(pos).SSID);
        }
    }

    WifiManagerUtil wifiManagerUtil;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Mirrors the tv_back handler and always consumes the back key.
                if (step < 3) {
                    finish();
                } else {
                    DialogForConfirm.getInstance().showDialog(this, getResources().getString(R.string.text_ap_exit_tip), 0);
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActionDown() {

    }


    @Override
    public void CallBackSHIXJasonCommon(String did, String jason) {
        Log.e("wifi config", "CallBackSHIXJasonCommon: " + jason);
        if (did.equals(strDid)) {
            try {
                // Any JSON parse error is caught below, so a malformed reply changes nothing and
                // the countdown decides the outcome.
                jsonObject = new JSONObject(jason);
                if (jsonObject.has("cmd")) {
                    int cmd = jsonObject.getInt("cmd");
                    // 114: reply to the set-wifi command
                    if (cmd == 114) {
                        if (jsonObject.has("result")) {
                            if (jsonObject.getInt("result") == 0) {//设置成功
                                // On result 0 the camera is recorded in the database and in
                                // SystemValue.arrayList only when Constant.CheckCameraInfo(strDid)
                                // returns true, so a repeated reply is not added twice when that
                                // check is false.
                                if (Constant.CheckCameraInfo(strDid)) {
                                    addCamera2db(strName, strDid, strUser, stdPwd);// 添加设备
                                    CameraParamsBean bean = new CameraParamsBean();
                                    bean.setDid(strDid);
                                    bean.setUser(strUser);
                                    bean.setPwd(stdPwd);
                                    bean.setName(strName);

                                    SystemValue.arrayList.add(bean);
                                }
                                // Blocks the callback's thread for 500 ms before moving to step 5;
                                // a non-zero result leaves step unchanged and nothing else happens
                                // here.
                                Thread.sleep(500);
                                step = 5;
                                wifiManagerUtil.setEnableNetWork();
                            }

                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void callBackSearchResultData(int cameraType, String mac, String name, String did, String ipAddr, int port) {
        Log.e("wifi", "callBackSearchResultData: " + did);
        // Every search reply overwrites strDid and strName, so with several cameras answering, the
        // last reply wins.
        strDid = did;
        strName = name;
    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {

    }


    /**
     * Shows the progress panel and starts the countdown animation that leads to onActionUpOrTime.
     */
    void onSettingWifi() {
        linIpcConfig.setVisibility(View.VISIBLE);
        timeD.setText();
        timeD.setArc();
    }

    /**
     * Stops the countdown and fills it quickly, marks this camera online (2) in the shared list,
     * and lets the user finish.
     */
    void onSetWifiSuccess() {
        timeD.stopDraw();
        timeD.setTextQuick();
        timeD.setArcQuick();
        btnApConnFinish.setEnabled(true);
        updataCameraStatus(2);
        tvResultConfig.setText(getResources().getString(R.string.text_ap_config_success));
        tvResultConfig.setTextColor(getResources().getColor(R.color.color_biz_blue));
    }

    void onSetWifiFailed() {
        timeD.stopDraw();
        timeD.setTextQuick();
        timeD.setArcQuick();
        // The failed session is stopped and the camera is given status 6 in the shared list before
        // the finish button is enabled.
        StopPPPP(strDid);
        btnApConnFinish.setEnabled(true);
        updataCameraStatus(6);
        tvResultConfig.setText(getResources().getString(R.string.text_ap_config_failed));
        tvResultConfig.setTextColor(getResources().getColor(R.color.color_red));
    }

    /**
     * Updates only the first entry whose DID equals strDid; if none matches, nothing changes.
     */
    public void updataCameraStatus(int status) {
        for (CameraParamsBean params : SystemValue.arrayList) {
            if (params.getDid().equals(strDid)) {
                params.setStatus(status);
                return;
            }
        }
    }

    private void setWifi() {
        // The target password must be at least 8 characters, which matches the WPA minimum.
        // Shorter or null passwords only show a toast (on the UI thread: connIpc calls this from
        // the search thread) and send nothing, so the flow waits until the countdown times out.
        // Nothing was sent, so the next online report must not count as success.
        if (targetWifiPwd == null || targetWifiPwd.length() < 8) {
            isSettingWifi = false;
            runOnUiThread(() -> Toast.makeText(this, getResources().getString(R.string.text_wifi_pwd_error), Toast.LENGTH_SHORT).show());
        } else {
            // Sends the set-wifi command over the P2P session with the default login; the camera's
            // reply arrives in CallBackSHIXJasonCommon as cmd 114.
            JniClient.transferMessage(strDid, CommonUtil.SHIX_SetWifi(strUser, stdPwd, targetWifiSSID, targetWifiPwd, 50), 0);
            // From here the next online report for strDid is treated as success.
            isSettingWifi = true;
            isSearch = false;
        }


    }

    static class MyHandler extends Handler {
        /**
         * The weak reference keeps pending messages from holding the activity in memory.
         */
        WeakReference<Activity> reference;

        public MyHandler(Activity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message first dismisses the shared loading dialog, whichever case follows.
            DialogLoading.getInstance().onDismiss();
            Log.e("wifi", "handleMessage: " + msg.what);
            switch (msg.what) {
                // The session is up: step 4 is set and setWifi is called on the UI thread; setWifi
                // decides whether isSettingWifi stays true.
                case 741:
                    ((DevicesConfigActivity) reference.get()).step = 4;
                    ((DevicesConfigActivity) reference.get()).isStart = false;
                    ((DevicesConfigActivity) reference.get()).isSettingWifi = true;
                    ((DevicesConfigActivity) reference.get()).setWifi();
                    break;
                case 742:
                    ((DevicesConfigActivity) reference.get()).onSetWifiFailed();
                    break;
                case 745:
                    ((DevicesConfigActivity) reference.get()).onSetWifiSuccess();
                    break;
            }
        }
    }

    @Override
    public void onCancel(int tag) {
    }

    @Override
    public void onConfirm(int tag) {
        switch (tag) {
            case 0:
                // Tag 0 is the exit confirmation; the session is stopped only when a DID is known.
                if (!TextUtils.isEmpty(strDid)) {
                    StopPPPP(strDid);
                }
                finish();
                break;
            case 102:
                // Tag 102 joins the camera AP found by getAssignWifi using WPA and disables the
                // connect button until onMessageEvent sees the new network.
                Log.e("wifi", "onConfirm: connect wifi " + getAssignWifi());
                Constant.connectWifi(this, getAssignWifi(), Constant.WIFI_ENC_WPA);
                btnApConn.setEnabled(false);
                break;
        }
    }


    @Override
    public void onActionUpOrTime(float value) {
        Log.e("wifi", "onActionUpOrTime: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvResultConfig.setText(getResources().getString(R.string.text_ap_config_failed));
                tvResultConfig.setTextColor(getResources().getColor(R.color.red));
                btnApConnFinish.setEnabled(true);
            }
        });
    }

    @Override
    public void callBackConnectLook(String did, int connectCount, int lookCount) {

    }

    @Override
    public void onIpcItemClick(int pos) {
        // Choosing a camera AP sets the SSID that stopAllIpc and startAllIpc use, then returns to
        // the home-network form with a fresh list.
        ipcWifiSSID = ipcScanResults.get(pos).SSID;
        linApConn.setVisibility(View.GONE);
        linApWifiConfig.setVisibility(View.VISIBLE);
        tvWifiRebuild.setVisibility(View.VISIBLE);
        getWifiList();
    }

    /*
     * ==========================广播接受者================================
     * */
    static class WifiScanRecvier extends BroadcastReceiver {
        /**
         * Holds a strong reference to the activity, which onDestroy releases by unregistering the
         * receiver.
         */
        Activity activity;

        public WifiScanRecvier(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                Log.e("wifi", "onReceive:scan finish ");
                ((DevicesConfigActivity) activity).getAssignWifi();
                if (((DevicesConfigActivity) activity).isWifi) {
                    ((DevicesConfigActivity) activity).getWifiList();
                }


            }
        }
    }

    /**
     * Searches the LAN for 1.5 s, stops, and waits 0.8 s for replies. If no DID is known yet, it
     * starts a new thread and tries again, until the screen is destroyed.
     */
    private class SearchThread implements Runnable {

        @Override
        public void run() {
            Log.d("wifi", "startSearch");
            JniClient.startSearch();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            JniClient.stopSearch();
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
            // When cameraId was given, strDid is already set, so the first pass goes straight to
            // connIpc after about 2.3 s.
            if (TextUtils.isEmpty(strDid)) {
                if (!isDestroyed()) {
                    new Thread(new SearchThread()).start();
                }
            } else {
                connIpc(strDid);
            }
        }
    }

    /**
     * Runs on the search thread. isStart marks that a connection attempt began; for an empty DID
     * nothing is done.
     */
    void connIpc(String did) {
        if (!TextUtils.isEmpty(did)) {
            isStart = true;
            // When Constant.CheckCameraInfo(did) is false and the camera is already online, the
            // settings are sent at once; when it is false and the camera is offline, the session
            // is restarted with a 500 ms gap; when it is true, a session is simply started and the
            // online report leads to setWifi through message 741.
            if (!Constant.CheckCameraInfo(did)) {
                Log.e("wifi", "callBackSearchResultData: 查看该设备的连接状态");
                if (Constant.isIpcOnLine(did)) {
                    setWifi();
                } else {
                    Log.e("wifi", "callBackSearchResultData: 不在线");
                    StopPPPP(did);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    StartPPPP(did, strUser, stdPwd);
                }
            } else {
                StartPPPP(did, strUser, stdPwd);
            }
        }
    }

    /**
     * Runs on the main thread on each network change and keeps the connect button enabled only
     * while the phone is on a camera AP.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IpcNetChangerModel model) {
        countResult++;
        if (isConnSSid()) {
            btnApConn.setEnabled(true);
        } else {
            btnApConn.setEnabled(false);
        }

    }

    void stopAllIpc() {
        for (CameraParamsBean bean : SystemValue.arrayList) {
            // A saved camera matches when the camera-AP SSID contains the second half of its DID,
            // the same rule used for the predicted SSID in initData.
            if (ipcWifiSSID.contains(bean.getDid().substring(bean.getDid().length() / 2))) {
                StopPPPP(bean.getDid());
            }
        }
        // Recorded so startAllIpc only restarts sessions that this method stopped.
        isStopAll = true;
    }

    void startAllIpc() {
        // Nothing is restarted unless stopAllIpc ran first.
        if (!isStopAll) {
            return;
        }
        for (CameraParamsBean bean : SystemValue.arrayList) {
            // Matching cameras are restarted with their own stored login rather than the default
            // one.
            if (ipcWifiSSID.contains(bean.getDid().substring(bean.getDid().length() / 2))) {
                StartPPPP(bean.getDid(), bean.getUser(), bean.getPwd());
            }
        }
    }

}
