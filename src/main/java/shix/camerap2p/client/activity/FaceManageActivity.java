/*
 * Shows the faces stored on a camera and lets the user delete one or open one. It also lets the
 * user add a face through a recognition screen, which requires the camera permission. On creation
 * it reads the camera id, name and parameter bean from the intent, registers with BridgeService
 * for JSON replies and downloads, sends the face-list request and starts a countdown thread.
 * Replies arrive in CallBackSHIXJasonCommon, which parses them and posts message codes to
 * MyHandler; the handler updates the list, empty view, toasts and loading dialog. The shared
 * hasCallBack flag ends the countdown when a reply arrives; otherwise the countdown posts 2010 and
 * the screen closes.
 */
package shix.camerap2p.client.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatec.ipc.BridgeService;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import licon.camerap2p.client.R;

import object.p2pipcam.adapter.FaceListAdapter;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogForDelete;
import shix.camerap2p.client.dialogs.DialogLoading;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.FaceModelVo;
import shix.camerap2p.client.mode.UserFaceModel;

public class FaceManageActivity extends BaseActivity implements BridgeService.SHIXCOMMONInterface, View.OnClickListener, DialogForDelete.onDeleteListener, FaceListAdapter.OnItemClickListener, BridgeService.DownLoadInterFace {
    Button mBtnAddFace;
    CameraParamsVo bean;
    FaceListAdapter mFaceListAdapter;
    LinearLayoutManager mLinearLayoutManager;
    RecyclerView mRcvWhiteList;
    TextView mTvBack;
    TextView mTvNoData;
    /**
     * Seconds left in the current wait; TimeThread counts it down and startTime resets it.
     */
    int timeout = 10;
    Intent intent;
    MyHandler handler;
    String mCameraName;
    String mCameraSsid;
    int position;
    BufferedOutputStream bos;
    FileOutputStream fos;
    /**
     * Volatile so the write made in the reply callback is seen by TimeThread's loop, which runs on
     * its own thread. Setting it to true stops the countdown.
     */
    volatile boolean hasCallBack = false;
    /**
     * Reused buffers for the indexed JSON keys built in getFaceList, emptied before each item.
     */
    StringBuilder sbName = new StringBuilder();
    StringBuilder sbId = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_manage);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        // initData must run first because it creates mFaceListAdapter. initView installs that
        // adapter on the RecyclerView and gives it this activity as listener, so the reverse order
        // would pass a null adapter and fail on setListener.
        initData();
        initView();
    }

    void initView() {
        this.mRcvWhiteList = findViewById(R.id.rcv_white_list);
        this.mTvNoData = findViewById(R.id.tv_has_no_data);
        this.mTvNoData = (TextView) findView(R.id.tv_has_no_data);
        this.mBtnAddFace = findViewById(R.id.btn_add_face);
        this.mBtnAddFace = (Button) findView(R.id.btn_add_face);
        this.mTvBack = (TextView) findView(R.id.tv_back);
        this.mLinearLayoutManager = new LinearLayoutManager(this);
        this.mRcvWhiteList.setLayoutManager(this.mLinearLayoutManager);
        this.mRcvWhiteList.setAdapter(this.mFaceListAdapter);
        registerForContextMenu(this.mRcvWhiteList);
        this.mBtnAddFace.setOnClickListener(this);
        this.mTvBack.setOnClickListener(this);
        this.mFaceListAdapter.setListener(this);
    }

    void initData() {
        DialogForDelete.getInstance().setListener(this);
        // Created here on the main thread, so its messages are handled on that thread and may
        // touch views, even when posted from the bridge callback.
        this.handler = new MyHandler(this);
        this.mCameraName = getIntent().getStringExtra("camera_name");
        this.mCameraSsid = getIntent().getStringExtra("cameraid");
        // bean must be present: its user and password are read just below and on every later
        // request, so a missing extra fails with a NullPointerException.
        this.bean = (CameraParamsVo) getIntent().getSerializableExtra("camera_param_bean");
        // Set to -1 when the caller sent no index; it is only passed on to the recognition screen.
        this.position = getIntent().getIntExtra("index", -1);
        this.mFaceListAdapter = new FaceListAdapter(this);
        BridgeService.addSHIXCOMMONInterface(this);
        BridgeService.setDownLoadInterFace(this);
        DialogLoading.getInstance().showDialog(this, getResources().getString(R.string.get_face_status));
        DialogLoading.getInstance().setCanFinish(true);
        try {
            // Asks the camera for its face list; the reply with cmd 163 fills the adapter.
            JniClient.transferMessage(this.mCameraSsid, UserFaceModel.toJsonString(this.bean.getUser(), this.bean.getPwd()), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Waits for a reply; if none comes, TimeThread posts 2010 after 14 one-second sleeps and
        // the screen closes.
        startTime(15);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any reply, whatever its did, sets hasCallBack and so ends the running countdown before
     * parsing starts. A reply that fails to parse still counts as an answer.
     */
    public void CallBackSHIXJasonCommon(String did, String json) {
        Log.e("cmd", json);
        this.hasCallBack = true;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // result 0 is success and is routed by cmd: 163 carries the face list and 162 confirms
            // a delete. Results from -1 down to -99 are errors. Any other result, such as -100 or
            // a positive value, is ignored.
            if (jsonObject.getInt("result") == 0) {
                if (!jsonObject.has("cmd")) {
                    return;
                }
                if (jsonObject.getInt("cmd") == 163) {
                    getFaceList(jsonObject);
                } else if (jsonObject.getInt("cmd") == 162 && jsonObject.has("result") && jsonObject.getInt("result") == 0) {
                    this.handler.sendEmptyMessage(1012);
                }
            } else if (jsonObject.getInt("result") < 0 && jsonObject.getInt("result") > -100) {
                // In this branch cmd is read without a has check, so an error reply that lacks cmd
                // raises JSONException, which is only printed.
                if (jsonObject.getInt("cmd") == 214 && jsonObject.getInt("result") == -1) {
                    this.handler.sendEmptyMessage(1159);
                } else if (jsonObject.getInt("cmd") == 214 && jsonObject.getInt("result") == -9) {
                    this.handler.sendEmptyMessage(1159);
                } else if (jsonObject.getInt("cmd") == 100) {
                    this.handler.sendEmptyMessage(1014);
                } else {
                    // Other errors are posted as 1013 with the code in arg1.
                    Message msg = new Message();
                    msg.what = 1013;
                    msg.arg1 = jsonObject.getInt("result");
                    this.handler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a device error code to a string resource through UserFaceModel.responseCode; the 1013
     * case shows the text as a toast.
     */
    public String getFaceResultMessage(int result) {
        return getResources().getString(UserFaceModel.responseCode.get(result));
    }

    /**
     * Builds one FaceModelVo per index from keys of the form name[i] and id[i]; with count 2 it
     * reads name[0], id[0], name[1] and id[1]. A reply without count posts no message, so the
     * loading dialog stays up.
     */
    void getFaceList(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("count")) {
            int count = jsonObject.getInt("count");
            // An empty list switches to the no-data view; the adapter is not cleared in this case.
            if (count == 0) {
                this.handler.sendEmptyMessage(1011);
                return;
            }
            // The adapter is cleared before refilling, so a repeated list reply does not duplicate
            // entries.
            this.mFaceListAdapter.clearData();
            for (int i = 0; i < count; i++) {
                FaceModelVo vo = new FaceModelVo();
                this.sbName.delete(0, this.sbName.length());
                this.sbId.delete(0, this.sbId.length());
                this.sbName.append("name[");
                this.sbId.append("id[");
                this.sbName.append(i);
                this.sbId.append(i);
                this.sbName.append("]");
                this.sbId.append("]");
                // A missing key leaves that field of the item unset, but the item is still added.
                if (jsonObject.has(this.sbName.toString())) {
                    vo.setName(jsonObject.getString(this.sbName.toString()));
                }
                if (jsonObject.has(this.sbId.toString())) {
                    vo.setId(jsonObject.getInt(this.sbId.toString()));
                }
                this.mFaceListAdapter.addData(vo);
            }
            // Message 1016 shows the list and refreshes the adapter on the main thread.
            this.handler.sendEmptyMessage(1016);
        }
    }


   /**
    * Request code for the camera-permission prompt, matched in onRequestPermissionsResult.
    */
   private int request_code = 1010;
   String[] permission = new String[]{Manifest.permission.CAMERA};
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == this.request_code) {
            // Only the first result is checked, since only CAMERA is requested; 0 means granted.
            // An interrupted request gives no results and counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Carries the same four extras as onClick, so the recognition screen starts the
                // same way whether the permission was already held or was just granted.
                Intent recognitionIntent = new Intent(this, FaceRecongnitionActivity.class);
                recognitionIntent.putExtra("cameraid", this.mCameraSsid);
                recognitionIntent.putExtra("camera_name", this.mCameraName);
                recognitionIntent.putExtra("index", this.position);
                recognitionIntent.putExtra("camera_param_bean", this.bean);
                startActivity(recognitionIntent);
                return;
            }
            Toast.makeText(this, getResources().getText(R.string.tip_has_no_permission), Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        // Only the add-face and back ids are handled; other clicks do nothing.
        if (id != R.id.btn_add_face) {
            if (id == R.id.tv_back) {
                finish();
            }
        } else if (checkPermissions(permission)) {
            Intent recognitionIntent = new Intent(this, FaceRecongnitionActivity.class);
            recognitionIntent.putExtra("cameraid", this.mCameraSsid);
            recognitionIntent.putExtra("camera_name", this.mCameraName);
            recognitionIntent.putExtra("index", this.position);
            recognitionIntent.putExtra("camera_param_bean", this.bean);
            startActivity(recognitionIntent);
        } else {
            // The answer comes back to onRequestPermissionsResult, which either opens the
            // recognition screen or shows a toast.
            requestPermissions(this.request_code, permission);
        }
    }

    /**
     * Runs on the main thread and turns codes posted by the callback, the countdown and the
     * handler itself into view updates. Every case returns, so none falls through.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> weakReference;

        public MyHandler(Activity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            Log.e("msg", "msg.what " + msg.what);
            switch (msg.what) {
                default:
                    return;
                case 1011:
                    DialogLoading.getInstance().onDismiss();
                    FaceManageActivity.this.mRcvWhiteList.setVisibility(View.GONE);
                    FaceManageActivity.this.mTvNoData.setVisibility(View.VISIBLE);
                    return;
                // Delete confirmed: the adapter's deleteData runs, and if the adapter is then
                // empty the handler posts 1011 to itself to show the no-data view.
                case 1012:
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(FaceManageActivity.this, FaceManageActivity.this.getResources().getString(R.string.delete_success_face), Toast.LENGTH_SHORT).show();
                    FaceManageActivity.this.mFaceListAdapter.deleteData();
                    FaceManageActivity.this.mFaceListAdapter.notifyDataSetChanged();
                    if (FaceManageActivity.this.mFaceListAdapter.getItemCount() == 0) {
                        sendEmptyMessage(1011);
                    }
                    return;
                case 1013:
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(FaceManageActivity.this, FaceManageActivity.this.getFaceResultMessage(msg.arg1), Toast.LENGTH_SHORT).show();
                    return;
                case 1014:
                    Toast.makeText(FaceManageActivity.this, FaceManageActivity.this.getResources().getString(R.string.pppp_status_connect_log_errer), Toast.LENGTH_SHORT).show();
                    FaceManageActivity.this.finish();
                    return;
                case 1016:
                    DialogLoading.getInstance().onDismiss();
                    FaceManageActivity.this.mRcvWhiteList.setVisibility(View.VISIBLE);
                    FaceManageActivity.this.mTvNoData.setVisibility(View.GONE);
                    FaceManageActivity.this.mFaceListAdapter.notifyDataSetChanged();
                    return;
                // Registers for replies again and re-requests the face list as on creation, but
                // does not restart the countdown.
                case 1155:
                    BridgeService.addSHIXCOMMONInterface(FaceManageActivity.this);
                    try {
                        JniClient.transferMessage(FaceManageActivity.this.mCameraSsid, UserFaceModel.toJsonString(FaceManageActivity.this.bean.getUser(), FaceManageActivity.this.bean.getPwd()), 0);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                // Posted by TimeThread when no reply came in time; the screen closes.
                case 2010:
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(FaceManageActivity.this, FaceManageActivity.this.getResources().getString(R.string.pppp_status_connect_timeout), Toast.LENGTH_SHORT).show();
                    FaceManageActivity.this.finish();
                    return;
            }
        }
    }

    /**
     * Resets the shared counter and flag, then starts a new thread; a reply arriving after this
     * call ends that thread's loop.
     */
    void startTime(int second) {
        this.timeout = second;
        this.hasCallBack = false;
        new TimeThread().start();
    }

    class TimeThread extends Thread {
        TimeThread() {
        }

        public void run() {
            // The counter is decremented before it is tested, so startTime(15) posts 2010 on the
            // fifteenth pass, after 14 one-second sleeps; startTime(10) posts after 9. The loop
            // also stops without posting once a reply arrives or the activity is finishing.
            while (FaceManageActivity.this.timeout > 0 && !FaceManageActivity.this.hasCallBack && !FaceManageActivity.this.isFinishing()) {
                FaceManageActivity.this.timeout--;
                if (FaceManageActivity.this.timeout == 0) {
                    FaceManageActivity.this.handler.sendEmptyMessage(2010);
                    return;
                }
                try {
                    // An interrupt only cuts one sleep short; the loop keeps counting.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the sample screen for the tapped face, passing its name and id, with a slide-in from
     * the right.
     */
    public void onItemClick(FaceModelVo vo) {
        this.intent = new Intent(this, FaceSampleActivity.class);
        this.intent.putExtra("cameraid", this.mCameraSsid);
        this.intent.putExtra("camera_name", this.mCameraName);
        this.intent.putExtra("face_user_name", vo.getName());
        this.intent.putExtra("face_user_id", vo.getId());
        this.intent.putExtra("camera_param_bean", this.bean);
        startActivity(this.intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left1);
    }

    public void onDownLoad(String did, byte[] data, int dataLength, int finish, int error) {
        Log.e("cmd", "cmd  " + dataLength);
        try {
            // Writes every chunk; a finish of 0 marks the last chunk, after which both streams are
            // closed. This screen opens no download, so chunks that come with no stream open are
            // not its own and are dropped.
            if (this.bos == null) {
                return;
            }
            this.bos.write(data);
            if (finish == 0) {
                Thread.sleep(5);
                this.bos.close();
                this.fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        try {
            BridgeService.addSHIXCOMMONInterface(this);
            JniClient.transferMessage(this.mCameraSsid, UserFaceModel.toJsonString(this.bean.getUser(), this.bean.getPwd()), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The shared loading dialog is dismissed so it does not outlive this screen.
        DialogLoading.getInstance().onDismiss();
        super.onDestroy();
        MyHandler myHandler = this.handler;
        if (myHandler != null) {
            // Drops queued messages with these codes so that a pending timeout or empty-list
            // update does not reach the destroyed activity.
            myHandler.removeMessages(1010);
            this.handler.removeMessages(1011);
            this.handler.removeMessages(2010);
            this.handler.removeMessages(1153);
            this.handler.removeMessages(1156);
        }
        // Unregisters from BridgeService so no further replies or download chunks are delivered to
        // this instance.
        BridgeService.setDownLoadInterFace(null);
        BridgeService.removeSHIXCOMMONInterface(this);
    }

    /**
     * Shows the loading dialog and calls its startTime, then sends a delete request built from the
     * face's name and id plus the camera credentials. It then starts a 10-second countdown. A
     * reply with cmd 162 and result 0 posts 1012.
     */
    public void onDelete(FaceModelVo vo) {
        try {
            BridgeService.addSHIXCOMMONInterface(this);
            DialogLoading.getInstance().showDialog(this, getResources().getString(R.string.dialog_msg_delete_msg));
            DialogLoading.getInstance().startTime(this);
            JniClient.transferMessage(this.mCameraSsid, UserFaceModel.toJsonString(vo.getName(), vo.getId(), this.bean.getUser(), this.bean.getPwd()), 0);
            startTime(10);
        } catch (JSONException e) {
            // If the request cannot be built, nothing is sent and no countdown starts, so the
            // dialog is closed here.
            e.printStackTrace();
            DialogLoading.getInstance().onDismiss();
        }
    }
}
