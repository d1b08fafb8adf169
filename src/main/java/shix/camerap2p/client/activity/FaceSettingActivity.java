/*
 * Lets the user check or delete the face library on a camera, and upload the library bundled in
 * the app's assets when the camera lacks it or runs an older one. Requests go out through
 * JniClient.transferMessage, and replies come back as JSON in CallBackSHIXJasonCommon, which
 * routes on cmd and result and passes UI work to MyHandler as message codes. An upload runs as a
 * chain: a confirm (221 or 223) sends the file request, a cmd 209 reply sends the upload command,
 * cmd 210 posts 2020 to stream data on a worker thread, and 1010 then polls camera parameters
 * until face_verify reports work. readLibraryFile must fill data before 2020 arrives, and
 * onConfirm must set fileLibrarySize before the request goes out.
 */
package shix.camerap2p.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatec.ipc.BridgeService;
import com.zaltatec.ipc.JniClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import licon.camerap2p.client.R;

import object.p2pipcam.content.StyleCommon;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogForConfirm;
import shix.camerap2p.client.dialogs.DialogLoading;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.UploadFileModel;
import shix.camerap2p.client.mode.UploadFileRequestModel;
import shix.camerap2p.client.mode.UserFaceModel;
import shix.camerap2p.client.utils.Constant;

public class FaceSettingActivity extends BaseActivity implements View.OnClickListener, DialogForConfirm.OnButtonClickListener, BridgeService.SHIXCOMMONInterface {
    TextView mTvBack;
    String mCameraId;
    String mCameraName;
    Button mBtnCheck;
    Button mBtnDelete;
    DialogForConfirm dialogForConfirm;
    MyHandler handler;
    JSONObject jsonObject;
    /**
     * Asset name under library/, used both to read the bytes and as the file name sent to the
     * camera.
     */
    String fileLibraryName = "face_mlcs_tar_gz";
    /**
     * Asset byte count taken from available() in onConfirm; it stays 0 until a 221 or 223 confirm,
     * and the 3344 progress step does nothing while it is 0.
     */
    int fileLibrarySize  ;
    /**
     * Whole library as read by readLibraryFile; it is null until then, and UploadFile sends
     * exactly these bytes.
     */
    byte[] data;
    Intent intent;
    CameraParamsVo bean;
    Bundle bundle;
    /**
     * Counts camera-parameter re-requests made while face_verify is not yet work; it goes back to
     * 0 when the limit is reached.
     */
    int mCameraParamTimes=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_face_setting);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        initView();
        initData();

    }

    void initView() {
        mTvBack = (TextView) findView(R.id.tv_back);
        mBtnCheck=(Button) findView(R.id.btn_look_face_list);
        mBtnDelete=(Button) findView(R.id.btn_delete_face_library);
        mTvBack.setOnClickListener(this);
        mBtnCheck.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
    }

    void initData() {
        mCameraName=getIntent().getStringExtra("camera_name");
        mCameraId=getIntent().getStringExtra("cameraid");
        bean= (CameraParamsVo) getIntent().getSerializableExtra("camera_param_bean");
        handler=new MyHandler(this);
        dialogForConfirm=DialogForConfirm.getInstance();
        dialogForConfirm.setListener(this);
        // Registers for JSON replies for the life of the screen; onDestroy removes the
        // registration.
        BridgeService.addSHIXCOMMONInterface(this);
    }

    @Override
    public void onClick(View v) {
        // The confirm dialog is shared: other screens take its listener (FaceSampleActivity clears
        // it), and every confirm of this screen follows a click here.
        dialogForConfirm.setListener(this);
        switch (v.getId()
                ) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_look_face_list:
                BridgeService.addSHIXCOMMONInterface(this);
                DialogLoading.getInstance().showDialog(this, getResources().getString(R.string.get_face_status));
                DialogLoading.getInstance().setCanFinish(true);
                // The reply comes back as cmd 214, carrying either a version_string or result -1
                // or -9 when there is no usable library.
                JniClient.transferMessage(mCameraId, CommonUtil.SHIX_Get_Face_Library_Info(bean.getUser(),bean.getPwd()), 0);
                break;
            case R.id.btn_delete_face_library:
                // Only asks for confirmation; the delete itself is sent from onConfirm with code
                // 220.
                dialogForConfirm.showDialog(this,this.getResources().getString(R.string.dialog_msg_confirm),220);
                break;
        }
    }

    @Override
    public void onConfirm(int requestCode) {
        switch (requestCode){
            case 220:
                try {
                    DialogLoading.getInstance().showDialog(this, getResources().getString(R.string.dialog_msg_data_loading));
                    DialogLoading.getInstance().startTime(FaceSettingActivity.this);
                    DialogLoading.getInstance().setCanFinish(true);
                    BridgeService.addSHIXCOMMONInterface(this);
                    // The camera answers with cmd 167.
                    JniClient.transferMessage(mCameraId, UserFaceModel.delete2JsonString(bean.getUser(),bean.getPwd()),0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 221:
                try {
                    // available() on the asset stream is taken as the full size; readLibraryFile
                    // reads the same asset into data separately, and the 3344 progress step
                    // divides by this size.
                    InputStream is=this.getAssets().open("library/"+fileLibraryName);
                    fileLibrarySize = is.available();
                    is.close();
                    Log.e("upload 221","up library"+fileLibraryName+"          "+fileLibrarySize);
                    JniClient.transferMessage(mCameraId, UploadFileRequestModel.toJsonStringForFace(fileLibraryName, fileLibrarySize,bean.getUser(),bean.getPwd()), 0);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Sends the same request as 221; the two codes differ only in what onCancel does.
            case 223:
                try {
                    InputStream is=this.getAssets().open("library/"+fileLibraryName);
                    fileLibrarySize = is.available();
                    is.close();
                    Log.e("upload 223","up library    "+fileLibraryName+"          "+fileLibrarySize);
                    JniClient.transferMessage(mCameraId, UploadFileRequestModel.toJsonStringForFace(fileLibraryName, fileLibrarySize,bean.getUser(),bean.getPwd()), 0);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onCancel(int requestCode) {
        switch (requestCode){
            case 220:

                break;
            // Declining the newer library still opens the face manager with the library already on
            // the camera.
            case 221:
                intent =new Intent(this,FaceManageActivity.class);
                intent.putExtra("cameraid",mCameraId);
                intent.putExtra("camera_name",mCameraName);
                intent.putExtra("camera_param_bean",bean);
                startActivity(intent);
                break;
            case 223:
                break;
        }
    }


    /**
     * Looks up the string resource that UserFaceModel.responseCode pairs with a device result
     * code.
     */
    public String getFaceResultMessage(int code) {
        return getResources().getString(UserFaceModel.responseCode.get(code));
    }

    @Override
    public void CallBackSHIXJasonCommon(String did, String json) {
        CommonUtil.Log(1, json);
        try {
            jsonObject = new JSONObject(json);

            // The code acts only on result 0 and on -1 to -99; any other result is dropped with no
            // UI change, so a loading dialog stays up.
            if (jsonObject.getInt("result") == 0) {
                if (jsonObject.getInt("cmd") == 167) {
                    // The runnable keeps this reply; the field takes the next one.
                    final JSONObject reply = jsonObject;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (reply.getInt("result") == 0) {
                                    Toast.makeText(FaceSettingActivity.this, FaceSettingActivity.this.getResources().getString(R.string.delete_success_face), Toast.LENGTH_SHORT).show();
                                    int index = Constant.getIndex(bean);
                                    if (index!=-1){
                                        SystemValue.arrayList.get(index).setFace_verify_enable(false);
                                    }
                                } else {
                                    Toast.makeText(FaceSettingActivity.this, FaceSettingActivity.this.getResources().getString(UserFaceModel.responseCode.get(reply.getInt("result"))), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            DialogLoading.getInstance().onDismiss();
                        }
                    });
                }else if (jsonObject.getInt("cmd")==214){
                    // A success reply without version_string leads to nothing more.
                    if (jsonObject.has("version_string")){
                        getFaceLibInfo(jsonObject.getString("version_string"));
                    }
                }else if (jsonObject.getInt("cmd")==209){
                    // cmd 209 accepts the file request; this answers with the upload command,
                    // using the size set in onConfirm, and the camera follows with cmd 210.
                    JniClient.transferMessage(mCameraId, UploadFileModel.toJsonStringForFace(fileLibraryName, fileLibrarySize,0,bean.getUser(),bean.getPwd()), 0);
                }else if (jsonObject.getInt("cmd")==210){
                    handler.sendEmptyMessage(2020);
                }else if (jsonObject.getInt("cmd")==101){
                    // cmd 101 is the parameter reply asked for by 1010 and by each 4133 retry.
                    if (jsonObject.has("face_verify")){
                        int index = Constant.getIndex(bean);
                        if (jsonObject.getString("face_verify").equals("work")) {
                            SystemValue.arrayList.get(index).setFace_verify_enable(true);
                            handler.sendEmptyMessage(4132);
                        }else {
                            SystemValue.arrayList.get(index).setFace_verify_enable(false);
                            handler.sendEmptyMessage(4133);
                        }
                    }

                }
            } else  if (jsonObject.getInt("result")<0&&jsonObject.getInt("result")>-100) {
                // For cmd 214, results -1 and -9 lead to the 223 upload prompt instead of an error
                // toast.
                if ((jsonObject.getInt("cmd")==214&&jsonObject.getInt("result")==-1)||(jsonObject.getInt("cmd")==214&&jsonObject.getInt("result")==-9)){
                    handler.sendEmptyMessage(1159);
                }else {

                // Any other negative result shows its message and closes the screen.
                Message msg = new Message();
                msg.what=5560;
                msg.arg1 = jsonObject.getInt("result");
                handler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long LenSent = 0;
    public long LenAll = 0;
    /**
     * Streams data on a new thread in 10240-byte frames numbered from 1. It posts 3344 with the
     * running total after each frame, 5210 on a failed send and 1010 once every byte has gone out.
     * For example, 25000 bytes go as 10240, 10240 and 4520, so 3344 carries 10240, 20480 and
     * 25000.
     */
    public void UploadFile(final byte[] data, final String did) {
        // Reset on each call; the worker thread updates them, and handleMessage reads the copy in
        // msg.obj.
        LenSent = 0;
        LenAll = 0;
        new Thread() {
            public void run() {
                try {
                    InputStream input = new ByteArrayInputStream(data);
                    LenAll = input.available();
                    byte[] buffer = new byte[10240];
                    boolean ret = true;
                    int FramNo = 0;
                    while (ret) {
                        // While more than 102400 bytes wait in channel 6's write buffer, the loop
                        // sleeps 50 ms and checks again without reading the next chunk.
                        if (JniClient.pPPPCheckWriteBuffer(mCameraId, 6) > 102400) {
                            Thread.sleep(50);
                            continue;
                        }
                        int len = input.read(buffer);
                        if (len != -1) {
                            FramNo++;
                            LenSent += len;
                            if (JniClient.pPPPSendFileData(did, buffer, len, FramNo, 0) < 0) {
                                handler.sendEmptyMessage(5210);
                                break;
                            } else {
                                Thread.sleep(10);
                                Message msg = new Message();
                                msg.what = 3344;
                                // LenSent is boxed to a Long here, and the 3344 case casts obj
                                // back to Long.
                                msg.obj = LenSent;
                                handler.sendMessage(msg);
                            }

                        } else {
                            ret = false;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed send or an exception leaves LenSent short of data.length, so 1010 is
                // not sent.
                if (LenSent == data.length) {
                    try {
                        Thread.sleep(500);
                        if(handler != null){
                            handler.sendEmptyMessage(1010);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }


        }.start();
    }

    /**
     * Built in initData on the UI thread, so it runs on that looper and each case may touch
     * dialogs and start activities; its codes come from CallBackSHIXJasonCommon, UploadFile and
     * getFaceLibInfo.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> reference;

        public MyHandler(Activity activity) {
            reference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // face_verify reported work, so the loading dialog closes and the face manager
                // opens.
                case 4132:
                    DialogLoading.getInstance().onDismiss();
                    intent =new Intent(reference.get(),FaceManageActivity.class);
                    intent.putExtra("cameraid",mCameraId);
                    intent.putExtra("camera_name",mCameraName);
                    intent.putExtra("camera_param_bean",bean);
                    startActivity(intent);
                    break;
                case 4133:
                    // Makes up to 15 re-requests, each after a 1000 ms sleep on this handler's
                    // thread. The 16th not-working reply resets the count, shows the init-failure
                    // toast and closes the screen.
                    if (mCameraParamTimes<15){
                        try {
                            Thread.sleep(1000);
                            mCameraParamTimes++;
                            BridgeService.addSHIXCOMMONInterface(FaceSettingActivity.this);
                            JniClient.transferMessage(mCameraId, CommonUtil.SHIX_getCameraParms(bean.getUser(),bean.getPwd()),0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }}else {
                        mCameraParamTimes=0;
                        DialogLoading.getInstance().onDismiss();
                        Toast.makeText(FaceSettingActivity.this,FaceSettingActivity.this.getResources().getString(R.string.face_library_init_fail),Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case 1010:
                    DialogLoading.getInstance().onDismiss();
                    DialogLoading.getInstance().setCancel(false);
                    DialogLoading.getInstance().showDialog(FaceSettingActivity.this,FaceSettingActivity.this.getResources().getString(R.string.face_library_initing));
                    DialogLoading.getInstance().startTime(FaceSettingActivity.this);
                    Toast.makeText(FaceSettingActivity.this,getResources().getString(R.string.upload_success),Toast.LENGTH_SHORT).show();
                    BridgeService.addSHIXCOMMONInterface(FaceSettingActivity.this);
                    // Starts the parameter polling; each cmd 101 reply leads to either 4132 or
                    // 4133.
                    JniClient.transferMessage(mCameraId, CommonUtil.SHIX_getCameraParms(bean.getUser(),bean.getPwd()),0);
                    break;
                case 3344:
                    if(fileLibrarySize > 0){
                        // The long division runs before the float conversion, so 20480 of 40960
                        // bytes gives 50, shown as 50.0%.
                        float percent = (Long) msg.obj * 100L / fileLibrarySize;
                        DialogLoading.getInstance().setPercentText(percent+"%");
                    }
                    break;
                case 5210:
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(FaceSettingActivity.this,FaceSettingActivity.this.getResources().getString(R.string.upload_fail),Toast.LENGTH_SHORT).show();

                    break;
                case 5560:
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(FaceSettingActivity.this,FaceSettingActivity.this.getFaceResultMessage(msg.arg1),Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // readLibraryFile() loads the asset into data while the dialog is showing, so it is
                // ready before 2020 calls UploadFile.
                case 1159:
                    DialogLoading.getInstance().onDismiss();
                    dialogForConfirm.setCanceleable(false);
                    dialogForConfirm.showDialog(FaceSettingActivity.this,FaceSettingActivity.this.getResources().getString(R.string.face_up_library),223);
                    readLibraryFile();
                    break;
                case 1152:
                    // getFaceLibInfo stored this version; if it is empty, the dialog just closes
                    // and the user stays here.
                    DialogLoading.getInstance().onDismiss();
                    String version=BridgeService.faceSdkVo.getVersion();
                    if (!TextUtils.isEmpty(version)){
                        Log.e("version","con 1.7.5.1 remote "+version);
                        if (checkVersionNew("1.7.5.1",version)){
                            dialogForConfirm.setCanceleable(false);
                            dialogForConfirm.showDialog(FaceSettingActivity.this,FaceSettingActivity.this.getResources().getString(R.string.face_new_library),221);
                            readLibraryFile();
                        }else {
                            intent =new Intent(reference.get(),FaceManageActivity.class);
                            intent.putExtra("cameraid",mCameraId);
                            intent.putExtra("camera_name",mCameraName);
                            intent.putExtra("camera_param_bean",bean);
                            startActivity(intent);
                        }
                    }
                    break;
                case 2020:
                    // upload request accepted, start sending the library data
                    DialogLoading.getInstance().setCancel(false);
                    DialogLoading.getInstance().showDialog(FaceSettingActivity.this, getResources().getString(R.string.uploading_file));
                    UploadFile(data,mCameraId);
                    break;
                // Shows the same new-library prompt as 1152's upgrade branch, without checking the
                // version.
                case 2152:
                    DialogLoading.getInstance().onDismiss();
                    dialogForConfirm.setCanceleable(false);
                    dialogForConfirm.showDialog(FaceSettingActivity.this,FaceSettingActivity.this.getResources().getString(R.string.face_new_library),221);
                    readLibraryFile();
                    break;
            }
        }
    }

    /**
     * Parses version_string as '#'-separated key:value pairs into the shared
     * BridgeService.faceSdkVo, then posts 1152; an empty string posts 1159 instead. The keys
     * hardware and version have their own setters, and every other key goes to setFactory, so when
     * there are several such keys the last one wins. For example, 'hardware:a#version:1.7.4' sets
     * hardware to a and version to 1.7.4.
     */
    public void getFaceLibInfo(String sdkInfo) {
        if (TextUtils.isEmpty(sdkInfo)) {
            handler.sendEmptyMessage(1159);
            return;
        }
        String[] pairs = sdkInfo.split("#");
        int colon = -1;
        for (String pair : pairs) {
            colon = pair.indexOf(":");
            // Skips pairs with no colon or with a colon at index 0; a value may be empty, and
            // fields missing from the string keep their earlier values.
            if (colon > 0) {
                String key = pair.substring(0, colon);
                String value = pair.substring(colon + 1);
                if (key.equals("hardware")) {
                    BridgeService.faceSdkVo.setHardware(value);
                } else if (key.equals("version")) {
                    BridgeService.faceSdkVo.setVersion(value);
                } else {
                    BridgeService.faceSdkVo.setFactory(value);
                }
            }
        }
        handler.sendEmptyMessage(1152);
    }

    // true when the source version is newer than the target version
    private boolean checkVersionNew(String source, String target) {
        if (source.equals(target)) {
            return false;
        }
        if (source.contains(".") && target.contains(".")) {
            String[] sNum = source.split("[.]");
            String[] tNum = target.split("[.]");
            int sLen = sNum.length;
            int tLen = tNum.length;
            int part = Math.min(sLen, tLen);
            for (int i = 0; i < part; i++) {
                if (Long.parseLong(sNum[i]) > Long.parseLong(tNum[i])) {
                    return true;
                }
                if (Long.parseLong(sNum[i]) < Long.parseLong(tNum[i])) {
                    return false;
                }
            }
            if (sLen > tLen) {
                return true;
            }

        }
        return false;
    }


    /**
     * Reads the whole asset into data through a 1024-byte buffer; if an IOException occurs, data
     * keeps its previous value.
     */
    public void readLibraryFile(){
        try {
            InputStream inputStream=this.getAssets().open("library/"+fileLibraryName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bs = new byte[1024];
            int len;
            while ((len = inputStream.read(bs,0,bs.length))>0){
                out.write(bs, 0, len);
            }
            out.flush();
            inputStream.close();
            data=out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the handler messages queued so far, then unregisters the JSON callback.
        handler.removeCallbacksAndMessages(null);
        BridgeService.removeSHIXCOMMONInterface(this);
    }
}
