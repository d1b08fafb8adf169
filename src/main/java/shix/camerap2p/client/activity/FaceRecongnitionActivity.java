/*
 * Captures one front-camera frame, crops it to an on-screen face frame and sends it as raw
 * YUV420SP bytes to the camera whose id arrived in the intent, over the JniClient peer-to-peer
 * link. The camera preview and a transparent overlay that draws the green frame run on two
 * SurfaceViews. The commit button arms a one-shot preview callback, whose worker thread builds the
 * cropped image, the YUV byte array and a thumbnail. CallBackSHIXJasonCommon drives the upload as
 * a handshake: a request message, a reply with cmd 207 that triggers the upload header, then a
 * reply with cmd 208 that starts the chunked send in UploadFile. MyHandler brings results to the
 * main thread: success opens FaceSaveNameActivity with the thumbnail, while a device error or a
 * TimeThread timeout shows a toast and finishes.
 */
package shix.camerap2p.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.heart.base.utils.SharedPreferenceUtil;
import com.zaltatec.ipc.BridgeService;
import com.zaltatec.ipc.JniClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import licon.camerap2p.client.R;

import object.p2pipcam.content.StyleCommon;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogLoading;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.UploadFileModel;
import shix.camerap2p.client.mode.UploadFileRequestModel;
import shix.camerap2p.client.mode.UserFaceModel;

/**
 * Registered as the BridgeService listener in initData and removed in onDestroy, so device replies
 * reach it only while it lives.
 */
public class FaceRecongnitionActivity extends BaseActivity implements SurfaceHolder.Callback, BridgeService.SHIXCOMMONInterface, View.OnClickListener {
    SurfaceView mSurfaceView;
    SurfaceHolder mSurfaceHolder;
    Camera mCamera;
    int mCameraCount;
    Camera.CameraInfo mCameraInfo;

    SurfaceView mSurfaceOver;
    SurfaceHolder mHolderOver;
    MyOverHolderBack overHolderBack;
    RelativeLayout mParent;

    Paint mPaint;
    Rect mRect;
    int mLeft, mTop, mRight, mBottom;

    TextView mBtnBack;
    Button mSubmitSurf;

    /**
     * Guards against a second capture: set when a frame is taken, checked at the top of
     * onPreviewFrame, and cleared when the surface or activity goes away or the capture thread
     * ends.
     */
    boolean isUploadFile = false;
    /**
     * Cropped face frame as YUV420SP bytes; its length is announced in both handshake messages,
     * and UploadFile streams it byte for byte.
     */
    byte[] mYuvResult;
    MyHandler handler;

    /**
     * -1 means no front camera id is known yet; a found id is cached in shared preferences across
     * launches.
     */
    int mFrontCameraId = -1;
    int mScreenWidth, mScreenHeight;

    String ssid,mCameraName;
    final String Tag = "FaceRecognitionActivity";
    /**
     * isRunning stays true for the activity's life and is cleared only in onDestroy, which ends
     * the upload loop.
     */
    boolean isShow, isRunning = true;
    int position;
    CameraParamsVo bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before the content view is set, so this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_recongnition);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        // initData must run first: it fills in the frame rectangle, matrices, handler and bridge
        // registration that the later steps and callbacks use.
        initData();
        getCameraConfig();
        initCamera();
        initView();

    }

    int scaleWidth;
    int scaleHeight;

    void initData() {
        ssid = getIntent().getStringExtra("cameraid");
        mCameraName=getIntent().getStringExtra("camera_name");
        position = getIntent().getIntExtra("index", -1);
        bean = (CameraParamsVo) getIntent().getSerializableExtra("camera_param_bean");

        WindowManager wManager = this.getWindowManager();
        DisplayMetrics dis = new DisplayMetrics();
        (wManager.getDefaultDisplay()).getMetrics(dis);
        mScreenWidth = dis.widthPixels;
        mScreenHeight = dis.heightPixels;

        // Face frame in screen pixels: 220 dp wide and centred horizontally, reaching 200 dp above
        // and 120 dp below the screen centre, so it sits high. E.g. on a 1080 x 2340 screen at
        // density 3 it is left 210, top 570, right 870, bottom 1530.
        mLeft = mScreenWidth / 2 - dip2px(110);
        mTop = mScreenHeight / 2 - dip2px(200);
        mRight = mScreenWidth / 2 + dip2px(110);
        mBottom = mScreenHeight / 2 + dip2px(120);

        overHolderBack = new MyOverHolderBack();
        BridgeService.addSHIXCOMMONInterface(this);
        mRect = new Rect(mLeft, mTop, mRight, mBottom);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2.5f);
        mPaint.setColor(Color.GREEN);
        mPaint.setAntiAlias(true);
        // One stream is reused by every capture and reset before each JPEG encode.
        stream = new ByteArrayOutputStream();
        // Maps the landscape 640 x 480 preview frame to a portrait bitmap, a vertical flip
        // followed by a -90 degree rotation, giving 480 x 640.
        mMatrix = new Matrix();
        mMatrix.postScale(1, -1);   //镜像垂直翻转
        mMatrix.postRotate(-90);

        scaleMatrix = new Matrix();
        scaleWidth = 100;
        scaleHeight = 100;
        scaleMetrixY = new Matrix();
        handler = new MyHandler(this);
        // The CameraPic directory is made only when external storage is emulated; otherwise
        // mFilePath stays null.
        if (Environment.isExternalStorageEmulated()) {
            mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "CameraPic";
            File filePath = new File(mFilePath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        }
        // The name is built from the thread's CPU time in milliseconds, not wall-clock time, and
        // is reused for every capture made by this activity instance; both handshake messages
        // carry it.
        filename = SystemClock.currentThreadTimeMillis() + ".yuv";
    }

    /**
     * Scans the cameras only when no id is cached. If several face front, the highest id found is
     * kept and saved; if none does, the id stays -1.
     */
    void getCameraConfig() {
        mFrontCameraId = SharedPreferenceUtil.getFrontCameraId();
        if (mFrontCameraId == -1) {
            mCameraCount = Camera.getNumberOfCameras();//获取摄像头个数
            Log.i(Tag, mCamera + "");
            for (int cameraId = 0; cameraId < mCameraCount; cameraId++) {

                mCameraInfo = new Camera.CameraInfo();

                Camera.getCameraInfo(cameraId, mCameraInfo);//获取每个摄像头的信息

                if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)  {//前置摄像头
                    mFrontCameraId = cameraId;
                    SharedPreferenceUtil.saveFrontCameraId(mFrontCameraId);
                }

            }
        }
    }

    /**
     * Re-reads the cached id so that an id found by getCameraConfig is picked up, and opens the
     * camera only if none is held.
     */
    void initCamera() {
        mFrontCameraId = SharedPreferenceUtil.getFrontCameraId();
        if (mFrontCameraId == -1) {
            getCameraConfig();
        }

        if (mCamera == null) {
            mCamera = Camera.open(mFrontCameraId);
            // Rotates only the on-screen preview; frames handed to the preview callback stay
            // landscape, which is why the capture thread rotates them with mMatrix.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();

            // Supported picture sizes are only logged; the sizes set below are fixed.
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            for (Camera.Size size : sizes) {
                Log.e("camera size", "initCamera: width " + size.width + "     height  " + size.height);
            }
            // The preview size fixes the NV21 buffer the callback receives: 640 x 480 gives 460800
            // bytes.
            parameters.setPreviewSize(640, 480);
            parameters.setPictureSize(640, 480);
            mCamera.setParameters(parameters);
        }
    }

    void initView() {
        mParent = findViewById(R.id.relative_parent);
        mSurfaceView = findViewById(R.id.sfv_camera);
        mSurfaceHolder = mSurfaceView.getHolder();
        // surfaceCreated starts the preview once this surface exists; the camera itself was
        // already opened in onCreate.
        mSurfaceHolder.addCallback(FaceRecongnitionActivity.this);

        mSurfaceOver = findViewById(R.id.sfv_over);
        // The overlay is drawn above the preview surface and given a transparent format, so only
        // the frame rectangle shows over the camera image.
        mSurfaceOver.setZOrderOnTop(true);
        mHolderOver = mSurfaceOver.getHolder();
        mHolderOver.setFormat(PixelFormat.TRANSPARENT);
        mHolderOver.addCallback(overHolderBack);

        mSubmitSurf = findViewById(R.id.btn_commit);
        mSubmitSurf.setOnClickListener(this);
        mBtnBack = (TextView) findView(R.id.tv_back);
        mBtnBack.setOnClickListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The camera is null after onPause or surfaceDestroyed has released it, so returning to
        // the activity reopens it here before the preview restarts.
        if (mCamera == null) {
            getCameraConfig();
            initCamera();
        }
        try {
            // An IOException from attaching the surface is only printed, and startPreview is then
            // skipped.
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Releases the camera with its one-shot callback cleared, and allows a new capture once
        // the preview surface returns.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setOneShotPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            isUploadFile = false;
        }
    }

    /**
     * Fields written by the capture thread; temp and scaleBitmap are read later by onDestroy and
     * toSaveName.
     */
    Camera.Size size = null;
    YuvImage image = null;
    Bitmap temp = null, scaleBitmap = null;
    ByteArrayOutputStream stream = null;
    Matrix mMatrix = null;
    FileOutputStream mFos = null;


    String filename = null;
    int face_id = -1;
    /**
     * Runs once per commit click because it is installed with setOneShotPreviewCallback; the frame
     * buffer is captured as a final parameter for the worker thread.
     */
    Camera.PreviewCallback callback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            if (isUploadFile) return;
            if (camera != null && data != null) {
                DialogLoading.getInstance().showDialog(FaceRecongnitionActivity.this, getResources().getString(R.string.dialog_msg_face_recognition));
                // The loading dialog gets a count of 30 for its own delayed close, separate from
                // the TimeThread countdown that starts after the request is sent.
                DialogLoading.getInstance().setCount(30);//自定义延迟关闭时间
                DialogLoading.getInstance().startTime(FaceRecongnitionActivity.this);
                isUploadFile = true;
                // Stopping the preview freezes the screen on the captured moment while the frame
                // is processed and uploaded.
                camera.stopPreview();
                // Encoding, rotating, cropping and colour conversion run off the main thread; the
                // handshake and UI updates return through BridgeService and MyHandler.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // The preview size is read again from the camera so that the YuvImage
                        // matches the buffer, 640 x 480 as set in initCamera.
                        size = camera.getParameters().getPreviewSize();
                        image = new YuvImage(data, ImageFormat.NV21,
                                size.width, size.height, null);
                        // The stream still holds the thumbnail of an earlier capture.
                        stream.reset();
                        // NV21 is turned into a Bitmap by way of a full-quality JPEG, the route
                        // YuvImage offers.
                        image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, stream);
                        temp = BitmapFactory.decodeByteArray(stream.toByteArray(),
                                0, stream.size());
                        //Bitmap旋转90度以及截取面部区域图片
                        temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), mMatrix, false);

                        // The frame is drawn in screen pixels over the preview, which fills the
                        // screen, so it is scaled to the bitmap, which is only as large as the
                        // preview, and its sizes kept even for the YUV420SP encoding; if the
                        // rectangle still falls outside it, createBitmap throws, and the uncropped
                        // rotated frame is kept.
                        try {
                            // E.g. a 480 x 640 rotated frame on a 1080 x 2340 screen with the
                            // frame above: sx 0.444 and sy 0.2735 give x 93, y 155, width 293
                            // rounded down to the even 292, and height 262.
                            float sx = (float) temp.getWidth() / mScreenWidth, sy = (float) temp.getHeight() / mScreenHeight;
                            temp = Bitmap.createBitmap(temp, (int) (mLeft * sx), (int) (mTop * sy),
                                    (int) ((mRight - mLeft) * sx) & ~1, (int) ((mBottom - mTop) * sy) & ~1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        stream.reset();
                        // Frames taller than 840 px are scaled down uniformly, e.g. height 1050
                        // gives scale 0.8.
                        if (temp.getHeight() > 840) {
                            float scale = 840f / temp.getHeight();
                            scaleMetrixY.setScale(scale, scale);
                            temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), scaleMetrixY, true);
                        }
                        // The thumbnail source is taken from temp before getNV21, which recycles
                        // the bitmap it is given.
                        scaleBitmap = Bitmap.createBitmap(temp);
                        Log.e("bitmap size", temp.getWidth() + "  " + temp.getHeight());
                        // finalWidth and finalHeight are the crop size, later passed to
                        // FaceSaveNameActivity along with the thumbnail.
                        finalWidth = temp.getWidth();
                        finalHeight = temp.getHeight();
                        mYuvResult = getNV21(temp.getWidth(), temp.getHeight(), temp);
                        // Scales the preview image to 100 px wide, e.g. width 400 gives 0.25.
                        float finalScale = 100 / (float) finalWidth;
                        Log.e("bitmap size", finalWidth + "  " + finalHeight);
                        Log.e("bitmap size", finalScale + "  " + finalScale);
                        scaleMatrix.setScale(finalScale, finalScale);
                        // With a 292 x 262 crop the scale is 100 / 292, about 0.342, so the
                        // thumbnail comes out at about 100 x 90 pixels.
                        scaleBitmap = Bitmap.createBitmap(scaleBitmap, 0, 0, finalWidth, finalHeight, scaleMatrix, true);
                        scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        try {
                            // The listener is registered again before the request so that the
                            // device's reply reaches CallBackSHIXJasonCommon.
                            BridgeService.addSHIXCOMMONInterface(FaceRecongnitionActivity.this);
                            // First handshake step: announces the file name, the YUV byte count
                            // and the camera credentials; a reply with cmd 207 continues in
                            // CallBackSHIXJasonCommon.
                            JniClient.transferMessage(ssid,
                                    UploadFileRequestModel.toJsonString(filename,
                                            mYuvResult.length,
                                            bean.getUser(), bean.getPwd()),
                                    0);
                            // Starts the reply countdown; any bridge callback arriving before it
                            // runs out stops it.
                            startTime();
                            isUploadFile = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            temp.recycle();
                            scaleBitmap.recycle();
                            isUploadFile = false;
                        } finally {
                            temp.recycle();
                            isUploadFile = false;
                        }
                    }
                };
                thread.start();
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-adds the surface callbacks removed in onPause, so that on return surfaceCreated
        // reopens the camera and the frame is drawn again.
        mHolderOver.addCallback(overHolderBack);
        mSurfaceHolder.addCallback(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause; surfaceCreated reopens it.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setOneShotPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }

        DialogLoading.getInstance().onDismiss();
        mSurfaceHolder.removeCallback(FaceRecongnitionActivity.this);
        mHolderOver.removeCallback(overHolderBack);
        isUploadFile = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isRunning makes a running UploadFile loop stop at its next pass.
        isRunning = false;
        BridgeService.removeSHIXCOMMONInterface(this);
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setOneShotPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        mSurfaceHolder.removeCallback(FaceRecongnitionActivity.this);
        mHolderOver.removeCallback(overHolderBack);
        isUploadFile = false;
        if (temp != null) {
            temp.recycle();
            temp = null;
        }
        if (scaleBitmap != null) {
            scaleBitmap = null;
        }
        // Drops pending 1010, 2010 or 5560 messages, so none of them starts an activity, shows a
        // toast or finishes after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Seconds left before TimeThread reports a timeout; startTime resets it to 30.
     */
    int timeout = 30;
    /**
     * Written by the bridge callback and read by TimeThread on another thread, hence volatile; any
     * reply, whatever its content, sets it.
     */
    volatile boolean hasCallBack = false;

    /**
     * Each call starts a new TimeThread; the fields are reset first so that the countdown starts
     * fresh.
     */
    void startTime() {
        timeout = 30;
        hasCallBack = false;
        new TimeThread().start();
    }

    /**
     * Reads the bitmap's pixels as ARGB ints and converts them; the bitmap passed in is recycled,
     * so callers must not draw it afterwards.
     */
    byte[] getNV21(int inputWidth, int inputHeight, Bitmap scaled) {

        int[] argb = new int[inputWidth * inputHeight];

        scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);

        // Full-resolution luma plus half as many bytes of interleaved chroma: 292 x 262 gives
        // 76504 + 38252 = 114756 bytes.
        byte[] yuv = new byte[inputWidth * inputHeight * 3 / 2];
        encodeYUV420SP(yuv, argb, inputWidth, inputHeight);

        scaled.recycle();

        return yuv;
    }

    /**
     * Converts ARGB pixels to YUV420SP with the integer BT.601 studio-range formula: a full Y
     * plane, followed by chroma pairs sampled once per 2 x 2 block.
     */
    public static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;
        int yIndex = 0;
        // Chroma starts right after the width * height luma bytes.
        int uvIndex = frameSize;
        int a, R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) // 一次取单个像素，将该像素rgb分解成3个分量
            {
                a = (argb[index] & 0xff000000) >> 24; // a is not used obviously
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;

                // 根据RGB分量公式计算YUV的各个分量
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // Each result is clamped to 0..255 before the byte cast. E.g. white (255, 255,
                // 255) gives Y 235, U 128, V 128.
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // Chroma is sampled on even rows at an even running pixel index; with an even
                // width that is every other column, giving width * height / 2 chroma bytes. E.g. a
                // 4 x 2 image writes pairs for pixels 0 and 2 of row 0 into bytes 8 to 11.
                if (j % 2 == 0 && index % 2 == 0) {
                    // U is written before V in each pair.
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                }

                index++;
            }
        }
    }


    Matrix scaleMetrixY;  //限制最大高度的缩放
    Matrix scaleMatrix;   //按照最大宽度的缩放比例进行缩放
    int finalWidth;
    int finalHeight;

    /**
     * Rounds to the nearest pixel: 110 dp at density 2.75 is 302.5, plus 0.5 gives 303.
     */
    int dip2px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Maps a device result code to a string resource id through UserFaceModel.responseCode.
     */
    public String getFaceResultMessage(int result) {
        return getResources().getString(UserFaceModel.responseCode.get(result));
    }

    @Override
    public void CallBackSHIXJasonCommon(final String did, final String json) {
        hasCallBack = true;
        Log.e("recongnition", json);
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("result")) {
                if (jsonObject.getInt("result") == 0) {
                    if (jsonObject.has("cmd")) {
                        // cmd 207 confirms the request, and the reply sends the upload header with
                        // the same file name and byte length.
                        if (jsonObject.getInt("cmd") == 207)
                            JniClient.transferMessage(ssid,
                                    UploadFileModel.toJsonString(filename, mYuvResult.length, 0, bean.getUser(), bean.getPwd()), 0);
                        else if (jsonObject.getInt("cmd") == 208) {
                            // cmd 208 accepts the header: an id, if present, is kept as face_id
                            // for the next activity, and the byte stream starts.
                            if (jsonObject.has("id"))
                                face_id = jsonObject.getInt("id");
                            UploadFile();
                        }
                    }
                } else if (jsonObject.getInt("result") < 0)
                    if (jsonObject.getInt("result") > -100) {
                        // Only error codes from -1 to -99 reach the user, as a toast followed by
                        // finish; lower and positive codes are ignored here.
                        Message message = new Message();
                        message.what = 5560;
                        message.arg1 = jsonObject.getInt("result");
                        handler.sendMessage(message);
                    }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON allows a new capture.
            isUploadFile = false;
        }
    }

    /**
     * Shared with DrawSequaThread, the only code that locks it.
     */
    Canvas canvas = null;

    /**
     * Callback for the overlay surface: each time the surface is created the frame is drawn once;
     * when it is destroyed the callback detaches itself, and onResume re-attaches it.
     */
    class MyOverHolderBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            isShow = true;
            new DrawSequaThread().start();

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            isShow = false;
            mHolderOver.removeCallback(this);
        }

    }

    // 在覆盖层上绘制人脸取景框
    class DrawSequaThread extends Thread {

        @Override
        public void run() {
            // lockCanvas returns null when the surface cannot be drawn; nothing is drawn then and
            // no retry follows.
            canvas = mHolderOver.lockCanvas();
            if (canvas != null) {
                canvas.drawRect(mRect, mPaint);
                mHolderOver.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Bytes handed to the sender and the total size, both reset by each UploadFile run.
     */
    public long LenSent = 0;
    public long LenAll = 0;

    //发送yuv文件
    private void UploadFile() {
        // Sends mYuvResult in 5 KiB chunks on its own thread; on full delivery it waits 500 ms and
        // tells the handler to move on.
        Thread sendThread = new Thread() {
            @Override
            public void run() {
                int ret = 1;
                try {
                    ByteArrayInputStream in = new ByteArrayInputStream(mYuvResult);
                    int buflen = 5 * 1024;
                    byte[] tempbuf = new byte[buflen];

                    int leninput = 0;
                    int FramNo = 0;

                    LenAll = in.available();
                    LenSent = 0;

                    while (!Thread.interrupted() && isRunning) {
                        // Backs off 50 ms while the write buffer checked with 6 holds more than
                        // 100 KiB, so chunks are not queued faster than they drain.
                        int buffsize = JniClient.pPPPCheckWriteBuffer(ssid, 6);
                        Log.e("buffsize", "run: " + buffsize);
                        if (buffsize > 100 * 1024) {
                            sleep(50);
                            continue;
                        }

                        // A 114756-byte array gives 22 full 5120-byte chunks and a last one of
                        // 2116 bytes, numbered 1 to 23.
                        leninput = in.read(tempbuf);
                        if (leninput != -1) {
                            FramNo++;
                            // LenSent grows by each chunk read, whatever the send returns.
                            LenSent += leninput;
                            ret = JniClient.pPPPSendFileData(ssid, tempbuf, leninput, FramNo,
                                    0);
                            if (ret >= 0) {
                                Log.e("shixsend", "===---------------=-=");
                                sleep(10);
                            }
                        } else {
                            // isRunning is left set for a later upload; onDestroy clears it to
                            // stop a send in progress.
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                // Success is judged by the byte count alone; any exception is swallowed, and with
                // fewer bytes counted nothing is posted.
                if (LenSent == mYuvResult.length) {
                    try {
                        Thread.sleep(500);
                        handler.sendEmptyMessage(1010);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        sendThread.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                // Arms the next preview frame for capture; onPreviewFrame ignores it while
                // isUploadFile is set.
                mCamera.setOneShotPreviewCallback(callback);
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * The thumbnail travels as a Bitmap extra, which is why it is scaled to 100 px wide; finishing
     * keeps Back from returning to this capture screen.
     */
    void toSaveName() {
        Intent intent = new Intent(this, FaceSaveNameActivity.class);
        intent.putExtra("bitmap_width", finalWidth);
        intent.putExtra("bitmap_height", finalHeight);
        intent.putExtra("bitmap", scaleBitmap);
        intent.putExtra("cameraid", ssid);
        intent.putExtra("camera_name",mCameraName);
        intent.putExtra("face_id", face_id);
        intent.putExtra("index", position);
        intent.putExtra("camera_param_bean", bean);
        startActivity(intent);
        finish();
    }

    /**
     * Created on the main thread in initData, so messages from the capture, upload and timeout
     * threads are handled there.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> weakReference;

        public MyHandler(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1010: the upload has finished.
                case 1010:
                    DialogLoading.getInstance().onDismiss();
                    toSaveName();
                    break;
                // 1011 reopens the loading dialog, made not cancelable.
                case 1011:
                    DialogLoading.getInstance().setCancel(false);
                    DialogLoading.getInstance().showDialog(FaceRecongnitionActivity.this, getResources().getString(R.string.dialog_msg_face_recognition));
                    DialogLoading.getInstance().startTime(FaceRecongnitionActivity.this);
                    break;
                // 5560: a device error code carried in arg1.
                case 5560:
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(FaceRecongnitionActivity.this, getFaceResultMessage(msg.arg1), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // 2010: no reply arrived within TimeThread's countdown.
                case 2010:
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(weakReference.get(), getResources().getString(R.string.pppp_status_connect_timeout), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    class TimeThread extends Thread {
        @Override
        public void run() {
            // Decrements before checking, so starting from 30 the timeout message goes out after
            // 29 one-second sleeps; it stops early on any reply or when the activity is finishing.
            while (timeout > 0 && !hasCallBack && !isFinishing()) {
                timeout--;
                if (timeout == 0) {
                    handler.sendEmptyMessage(2010);
                    break;
                }
                try {
                    sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    String mFilePath;
    File mFile;
}
