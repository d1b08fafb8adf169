/*
 * Shows the saved cameras in SystemValue.arrayList through the static CameraListAdapter, opens a
 * connection to each one, and keeps the rows current as the bridge service reports back. Status
 * and mode reports, snapshots, connect counts, the EventBus event and deletions all post message
 * codes to PPPPMsgHandler, which updates the adapter and switches between the empty-list add
 * layout and the manage layout. A broadcast receiver registered in onStart applies cameras added
 * or edited elsewhere, writes them to the database and restarts their connections, while a
 * confirmed delete removes the database row, the shared list entry and the session. A row can also
 * be shared as a 2D code image of its did saved to external storage. The bridge callbacks,
 * EventBus subscription and receiver are registered during creation, start or a camera's connect,
 * and are removed in onDestroy.
 */
package shix.camerap2p.client.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.WriterException;
import com.heart.base.utils.SharedPreferenceUtil;
import com.zaltatec.ipc.BridgeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import licon.camerap2p.client.R;

import object.p2pipcam.adapter.CameraListAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;
import object.p2pipcam.utils.DataBaseHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.App;
import shix.camerap2p.client.activity.AddCameraActivity;
import shix.camerap2p.client.activity.Check4GDetailActivity;
import shix.camerap2p.client.activity.PlayActivitySport;
import shix.camerap2p.client.activity.SettingActivity;
import shix.camerap2p.client.dialogs.DialogForConfirm;
import shix.camerap2p.client.eventbusbean.IpcStatusModel;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.utils.Constant;
import shix.camerap2p.client.utils.StartPPPPTaskForBack;

public class FragmentCameraList extends BaseFragment implements View.OnClickListener, BridgeService.IpcamClientInterface
        , AdapterView.OnItemClickListener, BridgeService.SHIXCOMMONInterface, CameraListAdapter.OnAdapterItemListener, DialogForConfirm.OnButtonClickListener {

    // 添加摄像机
    private Button buttonAdd;
    private Button buttonADD2;
    private Button buttonGL;
    /**
     * Message code sent by both the snapshot and the connect/look callbacks; the handler answers
     * it only by refreshing the list.
     */
    private final int SNAPSHOT = 200;
    private LinearLayout layoutAdd, layoutGLA;
    private ListView cameraListView = null;
    private Button btnFourplay, btnEdit;
    private LinearLayout delBottomLayout;
    private SharedPreferences preuser;
    private ProgressDialog progressDialog;
    private TextView textViewShow;
    // 添加摄像机之后广播的接受者
    private CameraInfoReceiver receiver = null;

    /**
     * Static, so the adapter can be reached without a fragment reference; a new one replaces it
     * each time onCreateView runs, and the handler, row callbacks and receiver all read through
     * it.
     */
    public static CameraListAdapter listAdapter;
    // Edit 按钮
    private boolean isEdited = false;
    /**
     * Set true at the end of onCreateView; together with isAddAll it gates message 2011, which
     * starts the bulk connect.
     */
    boolean isInitSucess = false;
    /**
     * Set only by onShow when the shared list has entries, so an empty list never lets message
     * 2011 start the bulk connect.
     */
    boolean isAddAll = false;
    /**
     * Cleared in onDestroy; the synchronized database wrappers below all go through it.
     */
    private DataBaseHelper helper = null;
    // 回调接口
    private static NewUiMainInterface newUiMainInterface;

    /**
     * Bundle key for the camera id; BSMsgNotifyData writes the same key as the literal "did", so
     * the two must stay equal.
     */
    private static final String STR_DID = "did";
    /**
     * Bundle key for the integer parameter, which handler case 0 reads as the new status and case
     * 1 as the connection mode.
     */
    private static final String STR_MSG_PARAM = "msgparam";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_cameralist, container, false);
        // Registration with EventBus and, below, with the bridge status callbacks happens before
        // message 2011 is queued, so replies to the connections it launches already have a
        // listener.
        EventBus.getDefault().register(this);
        buttonAdd = layout.findViewById(R.id.buttonAdd);
        layoutAdd = layout.findViewById(R.id.layoutAdd);
        cameraListView = layout.findViewById(R.id.listviewCamera);
        buttonAdd.setOnClickListener(this);

        layoutGLA = layout.findViewById(R.id.layoutGLA);

        buttonADD2 = layout.findViewById(R.id.buttonADD2);
        buttonADD2.setOnClickListener(this);
        buttonGL = layout.findViewById(R.id.buttonGL);
        buttonGL.setOnClickListener(this);
        btnFourplay = layout.findViewById(R.id.app_home);
        btnFourplay.setOnClickListener(this);
        btnEdit = layout.findViewById(R.id.main_edit);
        btnEdit.setTextColor(getActivity().getResources().getColor(
                StyleCommon.Color_All_Button_Text));
        btnEdit.setOnClickListener(this);
        layout.findViewById(R.id.main_selectall).setOnClickListener(this);
        layout.findViewById(R.id.main_selectreverse).setOnClickListener(this);
        layout.findViewById(R.id.main_delete_camera).setOnClickListener(this);
        delBottomLayout = layout.findViewById(R.id.del_bottom_layout);
        layout.findViewById(R.id.top_relativeLayout).setBackgroundColor(StyleCommon.Color_MainTop);

        textViewShow = layout.findViewById(R.id.textViewShow);
        textViewShow.setTextColor(getActivity().getResources().getColor(
                StyleCommon.Color_All_AddShow_Text));

        // The adapter is built and bound before the handler can run, because every handler case
        // reads it.
        listAdapter = new CameraListAdapter(getActivity(), this, 1);
        listAdapter.setDatas();
        listAdapter.setListener(this);
        cameraListView.setAdapter(listAdapter);
        helper = DataBaseHelper.getInstance(getActivity().getApplication());
        cameraListView.setOnItemClickListener(this);
        BridgeService.addIpcamClientInterface(this);
        isInitSucess = true;
        // Queued rather than run here: the handler starts connections only if isAddAll is already
        // true when it takes the message, and isAddAll is set by onShow from onResume.
        Message msg = new Message();
        msg.what = 2011;
        PPPPMsgHandler.sendMessage(msg);
        layout.findViewById(R.id.topView).setBackgroundResource(R.color.color_all_backgroud_2);
        layout.findViewById(R.id.top_relativeLayout).setBackgroundResource(R.color.color_all_top_bg2_2);
        ((TextView) layout.findViewById(R.id.toptitle)).setTextColor(getActivity().getResources().getColor(R.color.color_all_top_title_2));
        // DialogForConfirm is reached as a singleton, so this fragment claims its listener here
        // and again in onStart; onConfirm and onCancel receive the row position passed to
        // showDialog.
        DialogForConfirm.getInstance().setListener(this);
        DialogForConfirm.getInstance().setCanceleable(true);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onShow runs on every resume; with an empty list it changes nothing and leaves the
        // current layout as it is.
        onShow();
    }

    public void onShow() {
        // 如果数组中有值，就隐藏添加view
        if (SystemValue.arrayList.size() > 0) {
            layoutAdd.setVisibility(View.GONE);
            layoutGLA.setVisibility(View.VISIBLE);
            if (listAdapter != null) {
                listAdapter.refreshData();
            }
            isAddAll = true;
        }
    }

    @Override
    public void onShareadItem(int pos) {
        // Builds a 2D code image from the row's did, saves it as a JPEG and offers it to a share
        // chooser; on WriterException nothing is shared, and the bitmap is recycled in finally
        // either way, after the file has been written.
        Bitmap bitmap = null;
        try {
            bitmap = Constant.Create2DCode(SystemValue.arrayList.get(pos).getDid());
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            Uri uri = savePicToSDcard(bitmap);
            // The read grant is added above SDK 23, the same range in which savePicToSDcard
            // returns a FileProvider uri rather than a file uri.
            if (Build.VERSION.SDK_INT > 23) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时允许读取你共享的图片
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.n_ipc_share_title)));
        } catch (WriterException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    @Override
    public void onDeleteItem(int pos) {
        // Only asks for confirmation; the deletion itself happens in onConfirm with the same
        // position.
        DialogForConfirm.getInstance().showDialog(getActivity(), getResources().getString(R.string.confirm_delete_ipc), pos);
    }

    @Override
    public void onCheck4GItem(int pos) {
        // Opens the 4G detail screen with the row's name, did and credentials under the same extra
        // keys and camera_option 2 that onEditItem sends to the add screen.
        CameraParamsBean deviceinfo = listAdapter.getItemCamera(pos);
        String camera_name = deviceinfo.getName();
        String did = deviceinfo.getDid();
        String admin = deviceinfo.getUser();
        String pwd = deviceinfo.getPwd();
        Intent editintent = new Intent(getActivity(),
                Check4GDetailActivity.class);
        editintent.putExtra("camera_option", 2);
        editintent.putExtra("camera_name", camera_name);
        editintent.putExtra("cameraid", did);
        editintent.putExtra("camera_user", admin);
        editintent.putExtra("camera_pwd", pwd);
        startActivity(editintent);
        getActivity().overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

    @Override
    public void onEditItem(int pos) {
        // Opens AddCameraActivity with camera_option 2, the same value the receiver's KeyFlag 2
        // branch treats as an update of an existing camera.
        CameraParamsBean deviceinfo = listAdapter.getItemCamera(pos);
        String camera_name = deviceinfo.getName();
        String did = deviceinfo.getDid();
        String admin = deviceinfo.getUser();
        String pwd = deviceinfo.getPwd();
        Intent editintent = new Intent(getActivity(),
                AddCameraActivity.class);
        editintent.putExtra("camera_option", 2);
        editintent.putExtra("camera_name", camera_name);
        editintent.putExtra("cameraid", did);
        editintent.putExtra("camera_user", admin);
        editintent.putExtra("camera_pwd", pwd);
        startActivity(editintent);
        getActivity().overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

    @Override
    public void onSettingItem(int pos) {
        showSetting(pos);
    }

    // ------------------------- 删除部分 ------------------------------

    @Override
    public void onConfirm(int position) {
        // Called both from the single-row confirm dialog and from the bulk delete's background
        // thread, so view changes are left to message 12345 rather than made here.
        CameraParamsBean cameraParamsBean = SystemValue.arrayList.get(position);
        String did = cameraParamsBean.getDid();
        // 如果数据库删除了会再返回一个ture
        boolean delSucess = delCameraFromdb(did);
        // When the database delete returns false nothing else happens: the list entry, its session
        // and its saved tip flag all stay as they were.
        if (delSucess) {
            SharedPreferenceUtil.removeIpcPwdTipValue(did);
            // The push-removal command is built from the camera's stored credentials and the app's
            // push token and is sent 100 ms before StopPPPP, while the session is still open.
            String delCmd = CommonUtil.SHIX_DeletePush(cameraParamsBean.getUser(), cameraParamsBean.getPwd(), com.heart.base.utils.Constant.PUSH_TOKEN);
            JniClient.transferMessage(did, delCmd, 0);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            StopPPPP(did);
            // Removing by index after the database step keeps the shared list and the adapter,
            // refreshed through 12345, in step; the position must still point at this did at that
            // moment.
            SystemValue.arrayList.remove(position);
            PPPPMsgHandler.sendEmptyMessage(12345);
        }
    }

    @Override
    public void onCancel(int position) {

    }

    // --------------------------------------------------------------

    private void StartCameraPPPP() {
        // Runs on the worker thread started by message 2011; it sleeps 100 ms before each row, so
        // ten cameras take at least one second to launch, skips null rows, and ignores an
        // interrupted sleep and carries on.
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            CameraParamsBean bean;
            bean = listAdapter.getOnItem(i);
            try { // 每发起一次连接就sleep一次
                Thread.sleep(100);
            } catch (Exception e) {
            }
            if (null != bean) {
                StartPPPP(bean.getDid(), bean.getUser(), bean.getPwd());
            }
        }
    }

    @Override
    public void onStart() {
        // The receiver is created and registered once per fragment instance and is unregistered in
        // onDestroy, not onStop; RECEIVER_NOT_EXPORTED limits it to broadcasts sent from this app.
        if (receiver == null) {
            receiver = new CameraInfoReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("object.newui.client.camerainforeceiver");
            filter.addAction("back");
            filter.addAction("other");
            ContextCompat.registerReceiver(getActivity(), receiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // The dialog listener is claimed again on every start, so confirmations keep arriving here
        // after the fragment returns to the foreground.
        DialogForConfirm.getInstance().setListener(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            helper = null;
        }
        SystemValue.TAG_CAMERLIST = 0;
        super.onDestroy();
        // Undoes the registrations made in onCreateView, the status handler and onStart: both
        // bridge callback lists, EventBus and the receiver.
        BridgeService.removeIpcClientInterface(this);
        BridgeService.removeSHIXCOMMONInterface(this);
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Delivered on an EventBus background thread, so the list refresh goes through PPPPMsgHandler.
     * A true flag queues a StartPPPPTaskForBack on the app executor for each camera whose status
     * is neither 2 nor 8; with cameras at 2, 5 and 8 only the one at 5 is restarted. A false flag
     * only refreshes.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(Boolean stopPPPP) {
        PPPPMsgHandler.sendEmptyMessage(1520);
        if (stopPPPP) {
            for (int i = 0; i < SystemValue.arrayList.size(); i++) {
                CameraParamsBean bean = SystemValue.arrayList.get(i);
                if (bean.getStatus() != 2 && bean.getStatus() != 8) {
                    App.executor.execute(new StartPPPPTaskForBack(bean));
                }
            }
        }
    }

    // 用于广播动画跳转之后的接口
    public interface NewUiMainInterface {
        void CallBackStyle(int Style);
    }

    @Override
    public void onClick(View v) {
        // Every button press vibrates first when ContentCommon.ISVISI is set.
        if (ContentCommon.ISVISI) {
            CommonUtil.Vibrate(getActivity(), 10);
        }
        switch (v.getId()) {
            case R.id.buttonAdd:
                startActivity(new Intent(getActivity(), AddCameraActivity.class));
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                break;
            case R.id.buttonADD2:
                startActivity(new Intent(getActivity(), AddCameraActivity.class));
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                break;
            case R.id.main_edit:
                // Leaving edit mode restores the manage layout and sets the adapter on the list
                // again so the rows are rebuilt; entering it is refused with a toast when the
                // adapter has no rows.
                int number = listAdapter.getCount();
                if (isEdited) {
                    isEdited = false;
                    layoutGLA.setVisibility(View.VISIBLE);
                    delBottomLayout.setVisibility(View.GONE);
                    btnEdit.setText(getResources().getString(R.string.main_edit));
                    listAdapter.setEditMode(false);
                    cameraListView.setAdapter(listAdapter);
                } else {
                    if (number > 0) {
                        layoutGLA.setVisibility(View.GONE);
                        isEdited = true;
                        listAdapter.setEditMode(true);
                        delBottomLayout.setVisibility(View.VISIBLE);
                        btnEdit.setText(getResources().getString(R.string.done));
                    } else {
                        showToast(R.string.main_plea_addcam);
                    }
                }
                break;
            case R.id.main_selectall:
                // Select-all passes false and reverse-selection passes true; what each flag does
                // is decided inside the adapter.
                listAdapter.checkAll(false);
                break;
            case R.id.main_selectreverse:
                listAdapter.checkAll(true);
                break;
            case R.id.main_delete_camera:
                showDelSureDialog();
                break;
        }
    }

    private void showDelSureDialog() {
        // Asks once, then deletes every checked camera on an AsyncTask while a non-cancellable
        // progress dialog is shown.
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setMessage(R.string.del_alert);
        ab.setPositiveButton(R.string.str_ok,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(
                                        getActivity());
                                progressDialog.setMessage(getResources()
                                        .getString(
                                                R.string.main_show_delecting));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                progressDialog.cancel();
                                // With the list now empty the add layout returns and edit mode is
                                // left; otherwise the manage layout is shown only if edit mode is
                                // already off, so a partial delete stays in edit mode.
                                if (SystemValue.arrayList.size() == 0) {
                                    layoutAdd.setVisibility(View.VISIBLE);
                                    layoutGLA.setVisibility(View.GONE);
                                    if (isEdited) {
                                        isEdited = false;
                                        delBottomLayout.setVisibility(View.GONE);
                                        btnEdit.setText(getResources()
                                                .getString(R.string.main_edit));
                                        listAdapter.setEditMode(false);
                                        cameraListView.setAdapter(listAdapter);
                                    }
                                } else {
                                    if (!isEdited) {
                                        layoutAdd.setVisibility(View.GONE);
                                        layoutGLA.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Each checked camera goes as the row's own Delete takes it.
                                for (CameraParamsBean bean : listAdapter.getChecked()) {
                                    // The index is looked up again for each bean because every
                                    // onConfirm removes an entry and shifts later ones; with
                                    // checked rows at 1 and 3, the second is found at 2 once the
                                    // first is gone.
                                    onConfirm(SystemValue.arrayList.indexOf(bean));
                                }
                                return null;
                            }
                        }.execute();
                    }
                });
        ab.setNegativeButton(R.string.str_cancel, null);
        ab.show();

    }

    /**
     * Made with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment and every view change below runs there. Messages sent with
     * sendEmptyMessage carry an empty bundle, giving msgParam 0 and a null did, which only cases 0
     * and 1 read.
     */
    private Handler PPPPMsgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle bd = msg.getData();
            int msgParam = bd.getInt(STR_MSG_PARAM);
            int msgId = msg.what;
            String did = bd.getString(STR_DID);
            switch (msgId) {
                case 0: // 连接状态
                    // Nothing in this case runs, not even the refresh, when the adapter's status
                    // update returns false.
                    if (listAdapter.UpdataCameraStatus(did, msgParam)) {
                        // At status 2 the JSON reply callback is registered and parameter and
                        // capability requests go out; both lookups use getCameraBean on the same
                        // did, so user and password come from the same row, and the bean is posted
                        // on EventBus first.
                        if (msgParam == 2) {
                            CameraParamsBean oldBean = getCameraBean(did);
                            // 注册CallBack
                            BridgeService.addSHIXCOMMONInterface(FragmentCameraList.this);
                            // 得到对应的摄像机
                            CameraParamsBean cameraBean = getCameraBean(did);
                            EventBus.getDefault().post(cameraBean);
                            if (cameraBean != null) {
                                // 发送命令，获取摄像机的参数
                                JniClient.transferMessage(did, CommonUtil
                                        .SHIX_getCameraParms(cameraBean.getUser(),
                                                oldBean.getPwd()), 0);
                                // 发送命令，获取设备能力
                                JniClient.transferMessage(did, CommonUtil
                                        .SHIX_Get_Capability(cameraBean.getUser(),
                                                oldBean.getPwd()), 0);
                            }
                        } else if (msgParam == 5
                                || msgParam == 3
                                || msgParam == 6
                                || msgParam == 7
                                || msgParam == 8) {
                            // Statuses 3, 5, 6, 7 and 8 stop the session and post an
                            // IpcStatusModel; these are the same statuses, besides -1, for which
                            // tapping a row reconnects.
                            StopPPPP(did);
                            IpcStatusModel ipcStatusModel = new IpcStatusModel();
                            ipcStatusModel.setDid(did);
                            ipcStatusModel.setStatus(msgParam);
                            EventBus.getDefault().post(ipcStatusModel);
                        }
                        listAdapter.refreshData();
                    }
                    break;
                case 1: // 连接模式
                    if (listAdapter.UpdataCameraType(did, msgParam)) {
                        listAdapter.refreshData();
                    }
                    break;
                // 1520 only refreshes the list; it is posted from the EventBus thread and after an
                // iccid reply.
                case 1520:
                    listAdapter.refreshData();
                    break;
                case SNAPSHOT:
                    listAdapter.refreshData();
                    break;
                // 12345 follows deletions and also picks the layout, showing the add button again
                // once the shared list is empty.
                case 12345:
                    listAdapter.refreshData();
                    if (SystemValue.arrayList.size() == 0) {
                        layoutAdd.setVisibility(View.VISIBLE);
                        buttonAdd.setVisibility(View.VISIBLE);
                        layoutGLA.setVisibility(View.GONE);
                    } else {
                        layoutAdd.setVisibility(View.GONE);
                        layoutGLA.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2011:
                    // The bulk connect starts on a new thread only if onCreateView has finished
                    // and the list was non-empty at the last onShow.
                    if (isAddAll && isInitSucess) {
                        listAdapter.notifyDataSetChanged();
                        new Thread(new StartCameraPPPP()).start();
                    }
                    break;
            }
        }
    };

    /**
     * These database wrappers are synchronized on the fragment, so the add thread, the bulk-delete
     * task and the receiver never run two of them at once.
     */
    private synchronized boolean delCameraFromdb(String did) {
        return helper.deleteCamera(did);
    }

    private synchronized boolean UpdataCamera2db(String old_did, String cameraname,
                                                 String did, String admin, String pass) {
        return helper.updateCamera(old_did, cameraname, did, admin, pass);
    }

    private synchronized void addCamera2db(String cameraname, String did,
                                           String admin, String pass) {
        if (did == null) {
            return;
        }
        // A null did is skipped above; the result of createCamera is only logged and does not
        // reach the caller.
        boolean islocaldb = helper.createCamera(cameraname, did, admin, pass);
        Log.e("pppp", "run:  add camera 2 db" + islocaldb);
    }

    public void showSetting(int pos) {
        if (ContentCommon.ISVISI)
            CommonUtil.Vibrate(getActivity(), 10);
        CameraParamsBean camera = listAdapter.getItemCamera(pos);
        // The position and the row's credentials are stored in SystemValue before the status
        // check, so they change even when the toast is shown instead.
        SystemValue.position = pos;
        int status = camera.getStatus();
        SystemValue.doorBellAdmin = camera.getUser();
        SystemValue.doorBellPass = camera.getPwd();
        // Only status 2 opens settings, with the row copied into a CameraParamsVo for the intent.
        if (status == 2) { // 已连接才进入设置界面
            CameraParamsVo cameraParamsVo = new CameraParamsVo(camera);
            Intent setIntent = new Intent(getActivity(), SettingActivity.class);
            setIntent.putExtra("cameraid", camera.getDid());
            setIntent.putExtra("camera_name", camera.getName());
            setIntent.putExtra("index", pos);
            setIntent.putExtra("camera_param_bean", cameraParamsVo);
            startActivity(setIntent);
            getActivity().overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        } else {
            showToast(R.string.main_setting_prompt);
        }
    }

    private CameraParamsBean getCameraBean(String did) {
        // Searches the adapter rows ignoring case, unlike findCameraBeanById, which matches the
        // shared list exactly; a report for "abc1" finds a row saved as "ABC1" here but not there.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            CameraParamsBean cameraParamsBean = listAdapter.getOnItem(i);
            if (cameraParamsBean.getDid().equalsIgnoreCase(did)) {
                return cameraParamsBean;
            }
        }
        return null;
    }

    /**
     * Runnable wrapper that lets message 2011 run the method of the same name off the handler's
     * thread.
     */
    class StartCameraPPPP implements Runnable {

        @Override
        public void run() {
            StartCameraPPPP();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (ContentCommon.ISVISI) {
            CommonUtil.Vibrate(getActivity(), 10);
        }

        // Taps do nothing in edit mode.
        if (!isEdited) {
            CameraParamsBean bean = listAdapter.getOnItem(position);
            Log.d("test","00000000");
            if (null == bean) {
                Log.d("test","111111");
                return;
            }
            int status = bean.getStatus();
            Log.d("test","22222222");
            // 未连接的摄像机点击后重新发起连接
            if (status == 5
                    || status == 7
                    || status == 6
                    || status == 3
                    || status == 8
                    || status == -1) {
                Log.d("test","33333333");
                Log.d("test","55555555");
                String did = bean.getDid();
                String admin = bean.getUser();
                String pass = bean.getPwd();
                bean.setStatus(0);
                listAdapter.refreshData();
                StartPPPP(did, admin, pass);
                return;
            }
            if (status != 2) {
                return;
            }
            String did = bean.getDid();
            String cameraname = bean.getName();
            String admin = bean.getUser();
            String pass = bean.getPwd();
            // needShow is true only when the password is one of Constant.PWDS and the tip flag for
            // this did is still false; if either fails it is false.
            boolean needShowMdnf = Constant.PWDS.contains(pass);
            needShowMdnf &= !SharedPreferenceUtil
                    .getIpcPwdTipValue(did);
            int modeP = bean.getMode();
            CameraParamsVo cameraParamsVo = new CameraParamsVo(bean);
            // Playback receives the row's position and a CameraParamsVo copy alongside the plain
            // extras.
            Intent playintent = new Intent(getActivity(), PlayActivitySport.class);
            playintent.putExtra("camera_type", 1);
            playintent.putExtra("stream_type", 3);
            playintent.putExtra("camera_name", cameraname);
            playintent.putExtra("cameraid", did);
            playintent.putExtra("camera_user", admin);
            playintent.putExtra("camera_pwd", pass);
            playintent.putExtra("modep", modeP);
            playintent.putExtra("camera_param_bean", cameraParamsVo);
            playintent.putExtra("index", position);
            playintent.putExtra("needShow", needShowMdnf);
            startActivity(playintent);
        }
    }

    /**
     * @param did   摄像机ID
     * @param type  消息类型
     * @param param 消息参数
     */
    @Override
    public void BSMsgNotifyData(String did, int type, int param) {
        // Wraps each bridge report in a handler message whose what is the report type, so type 0
        // reaches the status case and type 1 the mode case; the same Message object is posted on
        // EventBus and then queued on the handler.
        Log.e("camera status", " type = " + type + "  did = " + did
                + " param = " + param);
        Bundle bd = new Bundle();
        android.os.Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;
        bd.putInt(STR_MSG_PARAM, param);
        bd.putString("did", did);
        msg.setData(bd);
        EventBus.getDefault().post(msg);
        PPPPMsgHandler.sendMessage(msg);
    }

    /**
     * @param did     摄像机ID
     * @param byImage 图片数据
     * @param length  图片数据长度
     */
    @Override
    public void BSSnapshotNotify(String did, byte[] byImage, int length) {
        Log.e("camera status shotn", "callbackConnectLook");
        // An image that cannot be decoded is dropped with a log line; the list is redrawn through
        // message 200 only when the adapter accepts the image for that did.
        Bitmap bmp = BitmapFactory.decodeByteArray(byImage, 0, length);
        if (bmp == null) {
            Log.d("", "bmp can't be decode...");
            return;
        }
        if (listAdapter.UpdateCameraImage(did, bmp)) {
            PPPPMsgHandler.sendEmptyMessage(SNAPSHOT);
        }

    }

    @Override
    public void callBackConnectLook(String did, int connectCount, int lookCount) {
        Log.e("camera status look", "callbackConnectLook");
        // The connect and look counts go into the adapter row and the list is redrawn through the
        // same snapshot message.
        listAdapter.UpdataCameraConnectLook(did, connectCount, lookCount);
        PPPPMsgHandler.sendEmptyMessage(SNAPSHOT);

    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1,
                                   String user2, String pwd2, String user3, String pwd3) {
        Log.d("user", "user1:" + user1 + "\n" + "user2:"
                + user2 + "\n" + "user3:" + user3);
        Log.e("camera status user", "params");
        // Only the third user and password pair reaches the adapter; the other pairs are not
        // stored.
        listAdapter.upadeUserAuthority(did, user3, pwd3);
    }

    public static void setNewUiMainInterface(NewUiMainInterface newUiMainInterface) {
        // Kept in a static field, so it outlives any single fragment instance.
        FragmentCameraList.newUiMainInterface = newUiMainInterface;
    }

    @Override
    public void CallBackSHIXJasonCommon(String did,
                                        String result) {
        // Replies for a did not found exactly in the shared list are dropped; reply fields are
        // then written straight onto the CameraParamsBean at that position.
        int position = findCameraBeanById(did);
        if (position < 0) {
            return;
        }
        // Local: replies of several cameras may be handled at once on the bridge's threads.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            if (null == jsonObject)
                return;
            // Reply 101 with result 0 stores hardware and firmware, then the optional udid,
            // alarm_voice and face_verify; only "default" and "work" turn their flags on, and any
            // other string turns them off. A missing firmware key throws after hardware is already
            // set.
            if (jsonObject.getInt("cmd") == 101) {
                if (jsonObject.getInt("result") == 0) {
                    if (SystemValue.arrayList.get(position).getDid().equals(did)) {
                        SystemValue.arrayList.get(position).setHardware(
                                jsonObject.getString("hardware"));
                        SystemValue.arrayList.get(position).setFirmware(
                                jsonObject.getLong("firmware"));
                        if (jsonObject.has("udid")) {
                            SystemValue.arrayList.get(position).setUdid(
                                    jsonObject.getString("udid"));
                        }
                        if (jsonObject.has("alarm_voice")) {
                            if (jsonObject.getString("alarm_voice").equals("default"))
                                SystemValue.arrayList.get(position).setUseDefaultAudio(true);
                            else
                                SystemValue.arrayList.get(position).setUseDefaultAudio(false);
                        }
                        if (jsonObject.has("face_verify")) {
                            if (jsonObject.getString("face_verify").equals("work"))
                                SystemValue.arrayList.get(position).setFace_verify_enable(true);
                            else
                                SystemValue.arrayList.get(position).setFace_verify_enable(false);
                        }
                    }
                }
            } else if (jsonObject.getInt("cmd") == 102) {
                // In reply 102, 4g_enable, video_pd_enable, upload_face_mlcs and md_track_enable
                // leave their fields unchanged when absent, the first three only ever setting
                // true, while face_verify_enable, audio_dec, sound_light_alarm and
                // SolarEnergy_enable are reset to false or null when absent.
                if (jsonObject.getInt("result") == 0) {
                    if (jsonObject.has("4g_enable")) {
                        if (jsonObject.getInt("4g_enable") == 1) {
                            // A 4g_enable of 1 also sends a follow-up 4G query built from the
                            // stored credentials.
                            JniClient.transferMessage(did, CommonUtil
                                    .SHIX_Get_4G(SystemValue.arrayList.get(position).getUser(), SystemValue.arrayList.get(position).getPwd()), 0);
                            SystemValue.arrayList.get(position).setEnable_4g(true);
                        }
                    }
                    if (jsonObject.has("video_pd_enable")) {
                        if (jsonObject.getInt("video_pd_enable") == 1) {
                            SystemValue.arrayList.get(position).setVideo_pd_enable(true);
                        }
                    }
                    if (jsonObject.has("face_verify_enable")) {
                        if (jsonObject.getInt("face_verify_enable") == 1) {
                            SystemValue.arrayList.get(position).setHasFaceVerify(true);
                        } else {
                            SystemValue.arrayList.get(position).setHasFaceVerify(false);
                        }
                    } else {
                        SystemValue.arrayList.get(position).setHasFaceVerify(false);
                    }
                    if (jsonObject.has("upload_face_mlcs")) {
                        if (jsonObject.getInt("upload_face_mlcs") == 0) {
                            SystemValue.arrayList.get(position).setNeedUploadFace(true);
                        }
                    }
                    if (jsonObject.has("md_track_enable")) {
                        if (jsonObject.getInt("md_track_enable") == 0)
                            SystemValue.arrayList.get(position).setMd_track_enable(false);
                        else
                            SystemValue.arrayList.get(position).setMd_track_enable(true);
                    }
                    if (jsonObject.has("audio_dec")) {
                        // The presence of audio_dec alone marks G711a support; its string is
                        // stored as received.
                        SystemValue.arrayList.get(position).setAudio_dec(jsonObject.getString("audio_dec"));
                        SystemValue.arrayList.get(position).setSupportG711a(true);
                    } else {
                        SystemValue.arrayList.get(position).setAudio_dec(null);
                        SystemValue.arrayList.get(position).setSupportG711a(false);
                    }
                    if (jsonObject.has("sound_light_alarm")) {
                        if (jsonObject.getInt("sound_light_alarm") == 1)
                            SystemValue.arrayList.get(position).setSupportSoundLight(true);
                        else
                            SystemValue.arrayList.get(position).setSupportSoundLight(false);
                    } else {
                        SystemValue.arrayList.get(position).setSupportSoundLight(false);
                    }
                    if (jsonObject.has("SolarEnergy_enable")) {
                        if (jsonObject.getInt("SolarEnergy_enable") == 1)
                            SystemValue.arrayList.get(position).setSolarenergy_enable(true);
                        else
                            SystemValue.arrayList.get(position).setSolarenergy_enable(false);
                    } else {
                        SystemValue.arrayList.get(position).setSolarenergy_enable(false);
                    }
                }

            } else if (jsonObject.getInt("cmd") == 160) {
                if (jsonObject.getInt("result") == 0) {
                    // Reply 160 with result 0 is reported on EventBus as status 2 for this did.
                    IpcStatusModel ipcStatusModel = new IpcStatusModel();
                    ipcStatusModel.setDid(did);
                    ipcStatusModel.setStatus(2);
                    EventBus.getDefault().post(ipcStatusModel);
                }
            } else if (jsonObject.getInt("cmd") == 140) {
                if (jsonObject.getInt("result") == 0) {
                    // Reply 140 saves the iccid for this did and redraws the list through message
                    // 1520.
                    String iccId = jsonObject.getString("iccid");
                    SharedPreferenceUtil.saveIpcIccId(did, iccId);
                    PPPPMsgHandler.sendEmptyMessage(1520);
                }
            }
            jsonObject = null;
        } catch (JSONException e) {
            // A JSONException, such as a reply without cmd or result, ends processing of the reply
            // after the trace is printed.
            e.printStackTrace();
            jsonObject = null;
        }
    }

    private int findCameraBeanById(String did) {
        // Returns the first index in the shared list whose did equals the argument exactly, or -1.
        for (int i = 0; i < SystemValue.arrayList.size(); i++) {
            if (SystemValue.arrayList.get(i).getDid().equals(did)) {
                return i;
            }
        }
        return -1;
    }

    // 注册摄像机之后的广播
    class CameraInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast first notifies the adapter; "other" only asks it to send camera
            // status, while the camera action and "back" are handled through camera_option.
            listAdapter.notifyDataSetChanged();
            String action = intent.getAction();
            if ("other".equals(action)) {
                listAdapter.sendCameraStatus();
            } else {
                // 0xffff 表示没有带 camera_option
                int KeyFlag = intent.getIntExtra("camera_option", 0xffff);
                if ((KeyFlag != 0xffff)) {
                    String name = intent.getStringExtra("camera_name");
                    String did = intent.getStringExtra("cameraid");
                    String user = intent.getStringExtra("camera_user");
                    String pwd = intent.getStringExtra("camera_pwd");
                    // Option 2 updates the database first and touches the adapter and session only
                    // if that succeeds; option 3 updates the adapter and session with no database
                    // write.
                    if (KeyFlag == 2) {
                        listAdapter.refreshData();
                        String old_did = intent.getStringExtra("camera_old_id");
                        if (UpdataCamera2db(old_did, name, did, user, pwd)) {
                            if (listAdapter.UpdateCamera(old_did, name, did,
                                    user, pwd)) {
                                listAdapter.refreshData();
                                // The old id's session is stopped and the new id started with the
                                // new credentials.
                                // The 200 ms pause runs on the receiver's thread, which is the
                                // main thread because no handler was given at registration.
                                StopPPPP(old_did);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                StartPPPP(did, user, pwd);
                            }
                        }
                    } else if (KeyFlag == 3) {
                        String old_did = intent.getStringExtra("camera_old_id");
                        if (listAdapter.UpdateCamera(old_did, name, did, user,
                                pwd)) {
                            listAdapter.refreshData();
                            StopPPPP(old_did);
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            StartPPPP(did, user, pwd);
                        }
                    } else {
                        // New cameras are accepted while fewer than 51 are listed: at 50 the 51st
                        // is added, at 51 a toast refuses it.
                        if (listAdapter.getCount() < 51) {
                            if (listAdapter.AddCamera(name, did, user, pwd)) {

                                Log.e("add camera", "onReceive: " + did);
                                listAdapter.refreshData();
                                // The connection starts at once while the database insert runs on
                                // its own thread, so the row can be connecting before it is
                                // stored.
                                StartPPPP(did, user, pwd);
                                new Thread() {
                                    @Override
                                    public void run() {
                                        addCamera2db(name, did, user, pwd);
                                    }
                                }.start();
                                if (SystemValue.arrayList.size() == 0) {
                                    layoutAdd.setVisibility(View.VISIBLE);
                                    layoutGLA.setVisibility(View.GONE);
                                } else {
                                    layoutAdd.setVisibility(View.GONE);
                                    layoutGLA.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            showToast(R.string.add_camer_no_add);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the bitmap as a quality-70 JPEG under external storage and returns a uri for sharing,
     * or null if anything throws. The name has minute resolution, so two shares in the same minute
     * write the same file. Up to SDK 23 the image also goes into MediaStore and a media scan is
     * broadcast; above it a FileProvider uri with authority package name plus ".provider" is
     * returned.
     */
    private synchronized Uri savePicToSDcard(Bitmap photoBitmap) {
        Uri imageUri = null;
        String fileName = getStrDate();
        FileOutputStream fos = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "LDDDD/pic");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName + ".jpg");
            fos = new FileOutputStream(file);
            if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
                fos.flush();
            }
            String path = file.getPath();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // On this branch a file uri is returned only when insertImage gives a non-empty
                // path, and it points at the copy MediaStore made rather than the JPEG written
                // above.
                String savePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), photoBitmap, "", "");
                Log.d("test", "zhaogenghuai savepath:" + savePath);
                if (savePath != null && savePath.length() > 0) {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    imageUri = Uri.fromFile(new File(getFilePathByContentResolver(getContext(), Uri.parse(savePath))));
                    scanIntent.setData(imageUri);
                    getActivity().sendBroadcast(scanIntent);
                }
            } else {
                imageUri = FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName() + ".provider",
                        new File(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageUri;
    }

    private String getStrDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm");
        return sdf.format(date);
    }

    /**
     * Returns null for a null uri, throws IllegalArgumentException when the query yields no
     * cursor, which savePicToSDcard's catch turns into a null result, and otherwise returns the
     * DATA column only when exactly one row matches; the cursor is closed in finally once the
     * query has returned it.
     */
    private String getFilePathByContentResolver(Context context, Uri uri) {
        /*通过 ContentResolver 查询 content Uri 对应的文件路径*/
        if (null == uri) {
            return null;
        }
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String filePath = null;
        if (null == c) {
            throw new IllegalArgumentException(
                    "Query on " + uri + " returns null result.");
        }
        try {
            if ((c.getCount() != 1) || !c.moveToFirst()) {
            } else {
                filePath = c.getString(
                        c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            c.close();
        }
        return filePath;
    }


}
