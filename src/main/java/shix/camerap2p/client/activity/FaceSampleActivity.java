/*
 * Lists the face samples stored on a camera for one face user, saves each sample's image to a
 * local folder, and lets the user delete one sample or the whole face user. initData registers for
 * JSON and download callbacks from BridgeService and requests the list. CallBackSHIXJasonCommon
 * and onDownLoad run off the main thread; they turn each camera reply into a numbered message for
 * MyHandler, which updates the UI. A list reply fills list, and the handler then starts
 * downloadPic. That thread fetches one file at a time, sharing fos, bos, file, vo and
 * isDownloading with the callbacks. It waits until a reply or the last chunk clears isDownloading.
 */
package shix.camerap2p.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatec.ipc.BridgeService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import licon.camerap2p.client.R;

import object.p2pipcam.adapter.FaceSampleAdapter;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogForConfirm;
import shix.camerap2p.client.dialogs.DialogLoading;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.FaceSampleVo;
import shix.camerap2p.client.mode.UserFaceModel;
import shix.camerap2p.client.utils.Constant;

/**
 * 人脸样本列表
 *
 */

public class FaceSampleActivity extends BaseActivity implements BridgeService.SHIXCOMMONInterface, View.OnClickListener, BridgeService.DownLoadInterFace, FaceSampleAdapter.OnItemClickListener, DialogForConfirm.OnButtonClickListener {


    TextView mTvBack, mTvClear;
    ListView mRcvSample;
    FaceSampleAdapter sampleAdapter;

    String mCameraId;
    String mCameraName;
    MyHandler handler;
    List<FaceSampleVo> list;
    StringBuffer sbName;
    StringBuffer sbId;
    JSONObject response;
    /**
     * Set by the download thread before each request and cleared by the handler or callbacks.
     * volatile lets the download thread's wait loop see a change made on another thread.
     */
    volatile boolean isDownloading = false;
    volatile int fileSize = 0;
    int dataSize = 0;
    CameraParamsVo bean;
    /**
     * Opened per file by the download thread and written by onDownLoad on the callback thread. It
     * is not reset to null after a file finishes.
     */
    volatile FileOutputStream fos;
    BufferedOutputStream bos;
    String mFaceUserName;
    int mFaceUserId;
    String rootPath;
    FaceSampleVo vo;
    volatile File file;
    int count;
    Intent intent;
    volatile boolean isRunning = true;
    /**
     * Index of the last tapped sample, kept so the deletion reply (message 6018) knows which entry
     * to remove.
     */
    static int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_sample);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        initData();
        initView();
    }

    /**
     * Needs the intent extras cameraid, face_user_id, face_user_name and camera_param_bean, whose
     * credentials go into every request. Callbacks are registered before the first request is sent
     * so the list reply is not missed.
     */
    void initData() {
        mCameraId = getIntent().getStringExtra("cameraid");
        mCameraName = getIntent().getStringExtra("camera_name");
        mFaceUserName = getIntent().getStringExtra("face_user_name");
        bean = (CameraParamsVo) getIntent().getSerializableExtra("camera_param_bean");
        mFaceUserId = getIntent().getIntExtra("face_user_id", -1);
        list = new ArrayList<>();
        sbName = new StringBuffer();
        sbId = new StringBuffer();
        handler = new MyHandler(this);
        rootPath = Constant.FACE_SAMPLE_PATH;
        BridgeService.addSHIXCOMMONInterface(this);
        BridgeService.setDownLoadInterFace(this);
        try {
            DialogLoading.getInstance().showDialog(FaceSampleActivity.this, getResources().getString(R.string.dialog_msg_data_loading));
            JniClient.transferMessage(mCameraId, UserFaceModel.toJsonString(mFaceUserId, mFaceUserName, bean.getUser(), bean.getPwd()), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    void initView() {
        mTvBack = (TextView) findView(R.id.tv_back);
        mTvClear = (TextView) findView(R.id.tv_sample_clear);
        mRcvSample = (ListView) findView(R.id.rcv_face_sample);
        sampleAdapter = new FaceSampleAdapter(this);
        mRcvSample.setAdapter(sampleAdapter);
        sampleAdapter.setListener(this);
        mTvBack.setOnClickListener(this);
        mTvClear.setOnClickListener(this);
    }

    /**
     * 人脸操作回调结果
     *
     * @param code
     * @return
     */
    public String getFaceResultMessage(int code) {
        // Looks up the message resource for a camera result code in UserFaceModel.responseCode and
        // loads it.
        return getResources().getString(UserFaceModel.responseCode.get(code));
    }


    @Override
    public void CallBackSHIXJasonCommon(String did, String json) {
        CommonUtil.Log(1, json);
        try {
            response = new JSONObject(json);
            // A non-zero result of any command is sent to the handler as 5560 with the code in
            // arg1. That shows the mapped message and clears isDownloading, so a download waiting
            // on this reply moves to the next file.
            if (response.getInt("result") == 0) {
                if (response.getInt("cmd") == 165) {
                    getFaceSampleList(response);
                } else if (response.getInt("cmd") == 213) {
                    if (response.has("fileSize")) {
                        fileSize = response.getInt("fileSize");
                        // A size of 0 means no chunks will follow for this file. The streams are
                        // closed and the flag is cleared here, so the download thread keeps the
                        // empty file and moves on. Because the thread only skips files with a
                        // length above 0, that file is requested again on the next visit.
                        if (fileSize == 0) {
                            isDownloading = false;
                            try {
                                bos.close();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(1331);
                        }
                    }
                } else if (response.getInt("cmd") == 166) {
                    handler.sendEmptyMessage(6018);
                } else if (response.getInt("cmd") == 162) {
                    if (response.has("result")) {
                        handler.sendEmptyMessage(2022);
                    }
                }
            } else {
                Message message = new Message();
                message.what = 5560;
                message.arg1 = response.getInt("result");
                handler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_sample_clear:
                DialogForConfirm.getInstance().setListener(this);
                // The 334 code is passed back to onConfirm and onCancel, and both ignore it.
                DialogForConfirm.getInstance().showDialog(FaceSampleActivity.this, getResources().getString(R.string.dialog_msg_confirm), 334);
                break;
        }
    }

    /**
     * 获取人脸样本列表
     *
     * @param response
     * @throws JSONException
     */
    void getFaceSampleList(JSONObject response) throws JSONException {
        // Reads fields named by index. For count 2 the keys are name[0], id[0], name[1] and id[1].
        // A missing key leaves that field at its default, and the entry is still added. If there
        // is no count key, no message is posted and the loading dialog stays until dismissed
        // elsewhere.
        if (response.has("count")) {
            int count = response.getInt("count");
            if (count == 0) {
                handler.sendEmptyMessage(6661);
                return;
            } else {
                for (int i = 0; i < count; i++) {
                    FaceSampleVo vo = new FaceSampleVo();
                    // The two buffers are reused across iterations, so they are emptied before
                    // each key is built.
                    sbName.delete(0, sbName.length());
                    sbId.delete(0, sbId.length());
                    sbName.append("name[");
                    sbId.append("id[");
                    sbName.append(i);
                    sbId.append(i);
                    sbName.append("]");
                    sbId.append("]");
                    if (response.has(sbName.toString())) {
                        vo.setName(response.getString(sbName.toString()));
                    }
                    if (response.has(sbId.toString())) {
                        vo.setId(response.getInt(sbId.toString()));
                    }
                    // Entries are appended to the existing list, which is never cleared here.
                    list.add(vo);
                }
                handler.sendEmptyMessage(1024);
            }
        }
    }


    @Override
    public void onItemClick(FaceSampleVo vo, int index) {
        position = index;
        DialogLoading.getInstance().showDialog(FaceSampleActivity.this, getResources().getString(R.string.data_loading));
        DialogLoading.getInstance().setCanFinish(false);
        DialogLoading.getInstance().startTime(FaceSampleActivity.this);

        try {
            Thread.sleep(500);
            BridgeService.addSHIXCOMMONInterface(this);
            JniClient.transferMessage(mCameraId, UserFaceModel.toJsonString(vo.getId(), mFaceUserName, vo.getName(), bean.getUser(), bean.getPwd()), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks list in order on a background thread and posts 3321 when done or stopped, which
     * dismisses the loading dialog.
     */
    void downloadPic() {

        new Thread() {
            @Override
            public void run() {
                int i = 0;
                while (i < list.size() && isRunning) {
                    vo = list.get(i);
                    try {

                        file = new File(rootPath + vo.getName());
                        // The index advances before the folder check, so a rejected name is
                        // skipped rather than retried forever.
                        i++;
                        // A sample name such as ../other resolves outside the sample folder and is
                        // not written.
                        if (!isInSampleFolder(file)) {
                            continue;
                        }
                        // skip samples already stored locally
                        if (!file.exists() || file.length() == 0) {
                            fos = new FileOutputStream(file);
                            // onDownLoad writes each chunk into this buffered stream, which holds
                            // up to 1,000,000 bytes before flushing to fos.
                            bos = new BufferedOutputStream(fos, 1000 * 1000);
                            isDownloading = true;
                            JniClient.transferMessage(mCameraId, UserFaceModel.toJsonString(vo.getName(), bean.getUser(), bean.getPwd()), 0);
                            // wait until the download callback clears the flag, or the screen
                            // closes: then no more chunks come, so the part is closed and dropped
                            while (isDownloading && isRunning) {
                            }
                            // The flag is still set only when the wait ended because isRunning
                            // went false.
                            if (isDownloading) {
                                bos.close();
                                file.delete();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(3321);
            }
        }.start();

    }

    /**
     * Appending x and taking the parent yields the folder part of rootPath: /a/b/ gives /a/b, and
     * /a/b/pre also gives /a/b. Canonical paths resolve .. and links, and the trailing separator
     * stops /a/bc/f from matching /a/b. Any IOException counts as outside.
     */
    private boolean isInSampleFolder(File f) {
        try {
            File base = new File(rootPath + "x").getAbsoluteFile().getParentFile();
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return f.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCancel(int which) {

    }

    @Override
    public void onConfirm(int which) {
        try {
            BridgeService.addSHIXCOMMONInterface(this);
            DialogLoading.getInstance().showDialog(FaceSampleActivity.this,getResources().getString(R.string.dialog_msg_delete_msg));
            DialogLoading.getInstance().startTime(FaceSampleActivity.this);
            DialogLoading.getInstance().setCanFinish(false);
            JniClient.transferMessage(mCameraId, UserFaceModel.toJsonString(mFaceUserName, mFaceUserId, bean.getUser(), bean.getPwd()), 0);
        } catch (JSONException e) {
            DialogLoading.getInstance().onDismiss();
            e.printStackTrace();
        }
    }


    /**
     * Receives streamed chunks for the file being downloaded. A chunk is written before the check,
     * and finish of 0 marks the last one. The short sleep before closing lets the buffered write
     * settle. Data that arrives while fos is null is dropped.
     */
    @Override
    public void onDownLoad(String did, byte[] bytes, int dataLength, int finish, int error) {

        try {
            if (fos != null) {
                bos.write(bytes);
                if (finish == 0) {
                    Thread.sleep(20);
                    bos.close();
                    fos.close();
                    handler.sendEmptyMessage(1332);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing isRunning stops the download loop before its next file, or ends its wait for the
        // file in progress. Queued handler messages are also dropped, so none of them touches the
        // finished activity.
        isRunning = false;
        // Unregistering means later replies and chunks no longer reach this finished activity.
        BridgeService.removeSHIXCOMMONInterface(this);
        BridgeService.setDownLoadInterFace(null);
        DialogForConfirm.getInstance().setListener(null);
        DialogLoading.getInstance().onDismiss();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * handler更新UI
     */
    class MyHandler extends Handler {
        WeakReference<Activity> weakReference;

        public MyHandler(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5560:
                    DialogLoading.getInstance().onDismiss();
                    isDownloading = false;
                    Toast.makeText(FaceSampleActivity.this, getFaceResultMessage(msg.arg1), Toast.LENGTH_SHORT).show();
                    break;
                case 6661:
                    DialogLoading.getInstance().onDismiss();
                    break;

                // The adapter is filled before downloads start, so rows appear at once. Each
                // finished file (1332) refreshes them.
                case 1024:
                    sampleAdapter.addAll(list);
                    downloadPic();
                    break;
                case 3321:
                    DialogLoading.getInstance().onDismiss();
                    isDownloading = false;
                    break;
                case 1332:
                    isDownloading = false;
                    sampleAdapter.notifyDataSetChanged();
                    break;
                case 1331:
                    isDownloading = false;
                    DialogLoading.getInstance().onDismiss();
                    break;
                case 5210:
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(FaceSampleActivity.this, getResources().getString(R.string.delete_fail_face), Toast.LENGTH_SHORT).show();
                    break;
                case 6018:
                    DialogLoading.getInstance().onDismiss();
                    // The local image of the removed sample is deleted only if its path stays
                    // inside the sample folder.
                    file = new File(rootPath + list.get(position).getName());
                    if (isInSampleFolder(file) && file.exists()) {
                        file.delete();
                    }
                    list.remove(position);
                    // With the last sample gone, the screen returns to FaceManageActivity with the
                    // camera extras. It still reloads the adapter below before finishing.
                    if (list.size() == 0) {
                        intent = new Intent(FaceSampleActivity.this, FaceManageActivity.class);
                        intent.putExtra("cameraid", mCameraId);
                        intent.putExtra("camera_name", mCameraName);
                        intent.putExtra("camera_param_bean", bean);
                        startActivity(intent);
                        finish();
                    }
                    sampleAdapter.addAll(list);
                    break;
                case 2022:
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(FaceSampleActivity.this, getResources().getString(R.string.delete_success_face), Toast.LENGTH_SHORT).show();

                    intent = new Intent(FaceSampleActivity.this, FaceManageActivity.class);
                    intent.putExtra("cameraid", mCameraId);
                    intent.putExtra("camera_name", mCameraName);
                    intent.putExtra("camera_param_bean", bean);
                    startActivity(intent);
                    finish();
                    break;
                case 2023: {
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(FaceSampleActivity.this, getResources().getString(R.string.delete_fail_face), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

}
