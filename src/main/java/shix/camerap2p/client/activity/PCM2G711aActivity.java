/*
 * Records a short voice clip from the microphone, lets the user play it back, and uploads it in
 * chunks to a camera, which can also list and delete the clips it holds. The clip is stored as
 * A-law or as raw 16-bit PCM, depending on the audio decoder the camera reports. Camera replies
 * arrive as JSON in CallBackSHIXJasonCommon, which branches on "cmd" and posts MyHandler message
 * codes that change the UI. An upload takes three steps: the add button sends a request, the cmd
 * 215 reply reads the file and sends its name and size, and the cmd 216 reply starts UploadFile.
 * Recording, playback and upload each run on their own thread and share isRecording, audioTrack,
 * LenSent and the audio buffers with the UI thread. One take file, strangerFileName under
 * FACE_SAMPLE_PATH, is reused for every recording and deleted after a successful upload and in
 * onDestroy.
 */
package shix.camerap2p.client.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.heart.base.utils.SharedPreferenceUtil;
import com.zaltatec.ipc.BridgeService;
import com.zaltatec.ipc.JniClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import licon.camerap2p.client.R;

import object.p2pipcam.adapter.AudioListAdapter;
import object.p2pipcam.bean.AudioBean;
import object.p2pipcam.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogForConfirm;
import shix.camerap2p.client.dialogs.DialogLoading;
import shix.camerap2p.client.mode.AlarmModel;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.utils.G711Code;
import shix.camerap2p.client.widget.CyclePlayView;
import shix.camerap2p.client.widget.CycleView;

import static object.p2pipcam.content.StyleCommon.Color_All_Top_StatuBar_Bg;
import static shix.camerap2p.client.utils.Constant.FACE_SAMPLE_PATH;

public class PCM2G711aActivity extends BaseActivity implements View.OnClickListener,
        BridgeService.SHIXCOMMONInterface, CompoundButton.OnCheckedChangeListener, CycleView.OnToucherLister, DialogForConfirm.OnButtonClickListener, AudioListAdapter.OnItemDeleteListener {

    CyclePlayView mCvPlay, mCvAdd;//播放录制录音
    CycleView mCvRecord;//录制录音
    String mInputFileName, mCameraId, mCameraName;
    EditText mEtFileName;
    LinearLayout mLinAddAudio, mLinAudioRecord;
    RecyclerView mRcvAudio;
    TextView mTvBack;

    Animation mInFrom, mOutTo;
    MyHandler handler;
    DialogForConfirm dialogForConfirm;
    List<AudioBean> lists;//存储所自定义设置的音频文件列表
    LinearLayoutManager linearLayoutManager;
    AudioListAdapter audioListAdapter;
    CameraParamsVo bean;
    /**
     * Base name of the take file; initData appends the codec suffix once, giving "whitelist.alaw"
     * when the camera reports g711a and "whitelist.pcm" otherwise, so it must not be read before
     * initData has run.
     */
    String strangerFileName = "whitelist";
    String namePcm = ".pcm";
    String nameG711A = ".alaw";
    /**
     * Suffix added to the user's chosen name in the upload request; initData sets it together with
     * supportG711a so the name matches the recorded format.
     */
    String fileEx = ".alaw";
    /**
     * Selects the recorder, the loader and the play method used for a take. The initial true is
     * always overwritten in initData.
     */
    boolean supportG711a = true;
    /**
     * isUseDefault picks 6655 or 6666 after a cmd 219 reply and is sent by onConfirm; isPlayAudio
     * tells the play button whether a tap starts or stops playback.
     */
    boolean isUseDefault = true, isPlayAudio = false;
    long startTime;//记录开始播放时间
    float mRecordingTime;//记录录制秒数

    //=====上传============
    byte[] buff = null;
    /**
     * Upload limit from the cmd 215 reply; -1 means the whole file is sent, while any other value
     * caps the bytes sent in UploadFile and becomes the progress denominator for files larger than
     * it.
     */
    int maxSize;
    /**
     * Written by the upload thread and handed to MyHandler as a Long in each 3344 message.
     */
    public long LenSent = 0;
    public long LenAll = 0;
    int length;
    /**
     * Set by getFilebyte to the length of the last file it read. Serves as the announced size when
     * maxSize is -1 and as the progress denominator in 3344.
     */
    int fileSize;
    JSONObject jsonObject;
    String key_name = "", key_type = "";
    /**
     * Only one of these is filled per take: audioData holds raw PCM bytes when supportG711a is
     * false, and audioDataG holds samples decoded from A-law when it is true.
     */
    byte[] audioData;
    short[] audioDataG;
    /**
     * Checked before the record panel opens; if any permission is missing, the same array is
     * requested with code 1021.
     */
    private String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    //录制者
    private AudioRecord audioRecord = null;
    /**
     * Set true just before a writer thread starts and cleared by closeRecord; each writer loop
     * checks it again after every read.
     */
    private boolean isRecording = false;
    /**
     * Written by the play threads just before startAudioTrack, which uses it only when it has to
     * build a new track.
     */
    int bufferSize;
    /**
     * Built lazily in startAudioTrack and released and set to null in stopAudio; both are
     * synchronized on the activity, so the play threads and the UI thread never touch it at the
     * same time.
     */
    AudioTrack audioTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this call
        // must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pcm_g711);
        SetTab(PCM2G711aActivity.this, Color_All_Top_StatuBar_Bg);
        // initData must run first because initView hands the layout manager and adapter built
        // there to the RecyclerView; reversing the two calls would pass nulls.
        initData();
        initView();
    }

    void initView() {
        mTvBack = (TextView) findView(R.id.tv_back);
        mCvRecord = (CycleView) findView(R.id.cv_record);
        mCvPlay = (CyclePlayView) findView(R.id.cv_play);
        mCvAdd = (CyclePlayView) findView(R.id.cv_audio_add);
        mRcvAudio = (RecyclerView) findView(R.id.rcv_audio);
        mCvAdd.setText(getResources().getString(R.string.add));
        mRcvAudio.setLayoutManager(linearLayoutManager);
        mRcvAudio.setAdapter(audioListAdapter);
        mEtFileName = (EditText) findView(R.id.et_audio_name);
        mLinAddAudio = (LinearLayout) findView(R.id.lin_add_audio);
        mLinAudioRecord = (LinearLayout) findView(R.id.lin_audio_record);
        mLinAddAudio.setOnClickListener(this);
        mCvAdd.setOnClickListener(this);
        mCvRecord.setLister(this);
        mCvPlay.setOnClickListener(this);
        mTvBack.setOnClickListener(this);


    }

    /**
     * Reads the camera id, name and parameters from the intent. The parameter bean must be
     * present, since its getAudio_dec, getUser and getPwd are called here without a null check.
     */
    void initData() {
        mCameraId = getIntent().getStringExtra("cameraid");
        mCameraName = getIntent().getStringExtra("camera_name");
        bean = (CameraParamsVo) getIntent().getSerializableExtra("camera_param_bean");
        linearLayoutManager = new LinearLayoutManager(PCM2G711aActivity.this);
        audioListAdapter = new AudioListAdapter(PCM2G711aActivity.this);
        lists = new ArrayList<>();
        audioListAdapter.setListener(this);
        handler = new MyHandler(PCM2G711aActivity.this);
        mInFrom = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
        mOutTo = AnimationUtils.loadAnimation(this, R.anim.out_to_bottom);
        // The shared confirm dialog reports back through onConfirm and onCancel of this activity.
        dialogForConfirm = DialogForConfirm.getInstance();
        dialogForConfirm.setListener(this);

        // The camera's audio_dec decides both the file suffix and the codec. When the field is
        // missing, the PCM path is used.
        String audio_dec = bean.getAudio_dec();

        if (!TextUtils.isEmpty(audio_dec)) {
            if (audio_dec.equals("g711a")) {
                supportG711a = true;
                fileEx = nameG711A;
            } else {
                supportG711a = false;
                fileEx = namePcm;
            }

        } else {
            //老版本 不支持
            supportG711a = false;
            fileEx = namePcm;
        }

        // The take file name is fixed here once. All later steps (recording, playback, upload,
        // deletion) refer to the same file.
        if (supportG711a) {
            strangerFileName = strangerFileName + nameG711A;
        } else {
            strangerFileName = strangerFileName + namePcm;
        }

        // The listener is registered before the first request so that the reply is not missed. A
        // cmd 109 reply with status 1 leads through 1173 to a clip-list request; any other status
        // leads through 1172 and closes the screen.
        BridgeService.addSHIXCOMMONInterface(this);
        JniClient.transferMessage(mCameraId, CommonUtil.getSDParms(bean.getUser(), bean.getPwd()), 0);

    }

    /**
     * Records 8 kHz mono 16-bit audio and encodes it to A-law on a worker thread until closeRecord
     * clears isRecording. Each read of n shorts writes n bytes, since A-law uses one byte per
     * sample. The thread reads through its own reference, as closeRecord clears the field.
     */
    public void createAudioRecordG711A(final String fileName) {//录音g711a
        // minBufferSize is a byte count for 16-bit mono at 8 kHz. The short and byte arrays below
        // use the same number as a sample count, because each A-law output byte matches one input
        // sample.
        final int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // A recorder left from an earlier press is released before the new one replaces the field.
        if (audioRecord != null) audioRecord.release();
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat
                .CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        final byte[] data = new byte[minBufferSize];
        final File file = new File(FACE_SAMPLE_PATH + fileName);
        // A failed mkdirs is only logged, and recording continues either way.
        if (!file.mkdirs()) {
            Log.e("demo failed---->", "Directory not created");
        }
        // The previous take is removed before the new stream is opened on the same path.
        if (file.exists()) {
            file.delete();
        }
        audioRecord.startRecording();
        isRecording = true;
        final AudioRecord record = audioRecord;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // If the stream cannot be opened, the thread ends at once without reading, while
                // isRecording stays true until closeRecord.
                if (null != os) {
                    short[] decode = new short[minBufferSize];
                    byte[] encode = new byte[minBufferSize];
                    while (isRecording) {

                        int readSize = record.read(decode, 0, decode.length);
                        if (readSize > 0) {
                            // Only the readSize bytes of this read are written.
                            G711Code.G711aEncoder(decode, encode, readSize);
                            try {
                                os.write(encode, 0, readSize); // write G711a data to file
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("写g711异常", e.toString() + "");
                            }
                        }
                    }
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }


    /**
     * Follows the same steps as createAudioRecordG711A but writes the recorder's 16-bit samples
     * unchanged as bytes, so the file takes two bytes per sample. Unlike the A-law path, it also
     * locks the record button until closeRecord unlocks it.
     */
    private void createAudioRecordPcm(final String fileName) {
        if (mCvRecord != null) mCvRecord.setCanClick(false);
        final int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (audioRecord != null) audioRecord.release();
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat
                .CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        final byte[] data = new byte[minBufferSize];
        final File file = new File(FACE_SAMPLE_PATH + fileName);
        if (!file.mkdirs()) {
            Log.e("demo failed---->", "Directory not created");
        }
        if (file.exists()) {
            file.delete();
        }
        audioRecord.startRecording();
        isRecording = true;
        final AudioRecord record = audioRecord;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (null != os) {
                    while (isRecording) {

                        // Here readSize counts bytes, so each write copies exactly the bytes
                        // delivered by this read.
                        int readSize = record.read(data, 0, data.length);
                        if (readSize > 0) {
                            try {
                                os.write(data, 0, readSize); // write PCM data to file
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Clearing isRecording stops the writer loops. The record object is stopped and released here
     * while the thread may still be in read (which then fails), and the thread then closes its own
     * stream.
     */
    private void closeRecord() {
        // Unlocks the record button that createAudioRecordPcm locked.
        if (mCvRecord != null) mCvRecord.setCanClick(true);
        isRecording = false;
        // The null check lets onPause, onActionUpOrTime, onDestroy, the 2011 message and the
        // upload start all call this in any order, and any call after the first only clears flags.
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Unregisters the JSON callback, ends any recording and playback, and deletes the temporary
     * take.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BridgeService.removeSHIXCOMMONInterface(this);
        closeRecord();
        stopAudio();
        File file = new File(FACE_SAMPLE_PATH + strangerFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_add_audio:
                // The record panel opens only when all three permissions are held. Otherwise
                // onRequestPermissionsResult opens it for request 1021 once everything is granted.
                if (checkPermissions(permissions)) {
                    mLinAddAudio.setVisibility(View.GONE);
                    mLinAudioRecord.setVisibility(View.VISIBLE);
                    mCvRecord.reset();
                    mLinAudioRecord.setAnimation(mInFrom);
                    mInFrom.start();
                } else {
                    requestPermissions(1021, permissions);
                }
                break;
            case R.id.cv_audio_add:
                mInputFileName = mEtFileName.getText().toString().trim();
                // The trimmed name must have 1 to 8 characters; "" or a 9-character name gets the
                // toast below.
                if (mInputFileName.length() > 0 && mInputFileName.length() <= 8) {
                    try {
                        mInputFileName = new String(mInputFileName.getBytes(), "utf-8");
                        // The listener is added again before the upload request so the cmd 215 and
                        // 216 replies reach this activity.
                        BridgeService.addSHIXCOMMONInterface(PCM2G711aActivity.this);
                        File file = new File(FACE_SAMPLE_PATH + strangerFileName);
                        // The upload starts only when a non-empty take exists; if there is none,
                        // this tap shows nothing.
                        if (file.exists() && file.length() > 0) {
                            // Recording is stopped first so the file is no longer being written
                            // when cmd 215 reads it.
                            closeRecord();
                            DialogLoading.getInstance().setCancel(false);
                            DialogLoading.getInstance().showDialog(PCM2G711aActivity.this, getResources().getString(R.string.uploading_file));
                            // First step of the upload exchange; CallBackSHIXJasonCommon continues
                            // it when the cmd 215 reply arrives.
                            JniClient.transferMessage(mCameraId, CommonUtil.SHIX_UPLOAD_STRANGER_VOICE_QUEST(bean.getUser(), bean.getPwd()), 0);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PCM2G711aActivity.this, getResources().getString(R.string.name_not_up_to_standard), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.cv_play:
                // A single tap both starts and stops playback, with isPlayAudio deciding which.
                File file = new File(FACE_SAMPLE_PATH + strangerFileName);
                if (file.exists() && file.length() > 0) {
                    if (isPlayAudio) {
                        // A stop request within 200 ms of the start is refused as a repeated tap.
                        if (SystemClock.uptimeMillis() - startTime > 200) {
                            mCvPlay.stopDraw();
                            mCvPlay.setText(getResources().getString(R.string.audition));
                            isPlayAudio = false;
                            stopAudio();
                        } else {
                            Toast.makeText(PCM2G711aActivity.this, getResources().getString(R.string.do_not_click_frequently), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        // The buffer that matches the codec is played. If no take has been loaded
                        // yet, that buffer is null and the tap changes nothing.
                        if (supportG711a) {
                            if (audioDataG != null) {
                                startTime = SystemClock.uptimeMillis();
                                playAudioG(audioDataG);
                                mCvPlay.setArc();
                                mCvPlay.setText(getResources().getString(R.string.stop));
                                isPlayAudio = true;
                            }
                        } else {
                            if (audioData != null) {
                                startTime = SystemClock.uptimeMillis();
                                playAudio(audioData);
                                mCvPlay.setArc();
                                mCvPlay.setText(getResources().getString(R.string.stop));
                                isPlayAudio = true;
                            }
                        }

                    }
                } else {
                    Toast.makeText(PCM2G711aActivity.this, getResources().getString(R.string.has_no_audio), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_back:
                finish();
                break;

        }
    }

    /**
     * Plays raw PCM bytes on a new thread, then releases the track and posts 5445 to restore the
     * button label; both happen only if the track reached the playing state.
     */
    void playAudio(final byte[] audioData) {
        new Thread() {
            public void run() {
                // The size is computed on the play thread before startAudioTrack reads it to build
                // a track.
                bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioTrack track = startAudioTrack();
                if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    track.write(audioData, 0, audioData.length);
                    stopAudio();
                    handler.sendEmptyMessage(5445);
                }
            }
        }.start();
    }

    /**
     * Same as playAudio, but writes the 16-bit samples decoded from an A-law take.
     */
    void playAudioG(final short[] audioDataG) {
        new Thread() {
            public void run() {
                bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioTrack track = startAudioTrack();
                if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    track.write(audioDataG, 0, audioDataG.length);
                    stopAudio();
                    handler.sendEmptyMessage(5445);
                }
            }
        }.start();
    }

    // stopAudio may release and clear the shared track on the UI thread, so the track is made
    // and started under the same lock, and the caller then uses the reference returned here.
    synchronized AudioTrack startAudioTrack() {
        // An existing track is reused; a new one is built only after stopAudio has cleared the
        // field.
        if (audioTrack == null)
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // Play is called only on an initialized track. Otherwise the unplayed track is returned,
        // and the caller skips writing because the play state is not PLAYING.
        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
            audioTrack.play();
        return audioTrack;
    }

    /**
     * Runs on the play threads after writing and on the UI thread for a stop tap or onDestroy.
     * With no track present it does nothing.
     */
    synchronized void stopAudio() {
        if (audioTrack != null) {
            // A playing track is paused and stopped first; release and the null reset always run.
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.pause();
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A recording in progress ends here.
        if (audioRecord != null) {
            closeRecord();
        }
    }


    //////////////
    private byte[] getFilebyte(String file_Name) {
        // Loads the whole file into memory and sets fileSize to its length. Returns null when the
        // file is missing, and also when an IO error occurs before toByteArray, in which case
        // fileSize keeps its old value.
        File file = new File(FACE_SAMPLE_PATH + file_Name);
        byte[] buffer = null;
        if (!file.exists()) {
            return null;
        }
        FileInputStream in;
        ByteArrayOutputStream out;
        try {
            in = new FileInputStream(file);
            out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];

            int n;
            // The loop ends when read returns -1 at end of file.
            while ((n = in.read(b, 0, b.length)) > 0) {
                out.write(b, 0, n);
            }
            out.flush();
            in.close();
            buffer = out.toByteArray();
            fileSize = buffer.length;
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Decodes a whole A-law file into 16-bit samples. Returns null for a missing file, an empty
     * array for an empty file, and the samples decoded so far if an IO error stops the loop.
     */
    private short[] getFileShort(String file_Name) {
        File file = new File(FACE_SAMPLE_PATH + file_Name);
        if (!file.exists()) {
            return null;
        }
        short[] buffer = new short[0];
        FileInputStream in;
        try {
            in = new FileInputStream(file);
            byte[] b = new byte[1024];
            // Sized like the byte buffer, since each A-law byte decodes to exactly one sample.
            short[] decode = new short[b.length];
            int n;
            // Only the n bytes of each read are decoded. Every A-law byte becomes one 16-bit
            // sample.
            while ((n = in.read(b, 0, b.length)) > 0) {
                G711Code.G711aDecoder(decode, b, n);
                // The array grows by up to 1024 samples per read, so a file with N full reads
                // copies about N²/2 times 1024 shorts in total.
                buffer = Arrays.copyOf(buffer, buffer.length + n);
                System.arraycopy(decode, 0, buffer, buffer.length - n, n);

            }
            in.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Streams the recorded file to the camera after the cmd 216 reply. Progress goes to the
     * handler as 3344 with LenSent as a Long, and 1010 follows once everything has been sent.
     */
    private void UploadFile(final byte[] buff) {
        // Both counters are reset on the calling thread, so a 3344 message left from an earlier
        // upload cannot carry a count above the new one.
        LenSent = 0;
        LenAll = 0;
        new Thread() {
            public void run() {
                try {
                    ByteArrayInputStream fis = new ByteArrayInputStream(buff);
                    // For a ByteArrayInputStream, available() is the full array length.
                    LenAll = fis.available();

                    int NumReaded = 0;
                    int myFrameNo = 0;
                    // The data goes out in chunks of up to 5120 bytes, with frame numbers counted
                    // from 1. Example: a 12000-byte file with maxSize -1 is sent as frames of
                    // 5120, 5120 and 1760 bytes.
                    byte[] tmpBuffer = new byte[5 * 1024];
                    while ((NumReaded = fis.read(tmpBuffer)) != -1) {

                        myFrameNo++;
                        int nSendSize = 0;
                        if (maxSize == -1) {

                            LenSent += NumReaded;
                            nSendSize = JniClient.pPPPSendFileData(mCameraId, tmpBuffer, NumReaded, myFrameNo, 0);

                        } else {

                            // With a positive maxSize the upload is capped: the chunk that crosses
                            // the cap is cut to what remains. Example: maxSize 12000 with 10240
                            // already counted and a 5120-byte chunk sends only 1760 bytes and pins
                            // LenSent at 12000.
                            if (LenSent + NumReaded > maxSize) {

                                int lastSize = (int) (maxSize - LenSent);
                                LenSent = maxSize;
                                nSendSize = JniClient.pPPPSendFileData(mCameraId, tmpBuffer, lastSize, myFrameNo, 0);

                            } else {

                                LenSent += NumReaded;
                                nSendSize = JniClient.pPPPSendFileData(mCameraId, tmpBuffer, NumReaded, myFrameNo, 0);
                            }
                        }

                        if (nSendSize >= 0) {
                            // The short pause between frames, and the progress message after it,
                            // follow only a send that returned zero or more; a negative return
                            // posts 5210 and ends the upload.
                            Thread.sleep(5);

                            Message msg = new Message();
                            msg.what = 3344;
                            msg.obj = LenSent;
                            handler.sendMessage(msg);

                        } else {
                            handler.sendEmptyMessage(5210);
                            return;
                        }
                    }

                } catch (Exception ex) {

                }
                // Also reached after any exception, which the empty catch ignores. 1010 is posted
                // only if the counted bytes equal the file length or the cap, as in the 12000-byte
                // example, where LenSent ends at 12000.
                if (LenSent == buff.length || LenSent == maxSize) {

                    try {
                        Thread.sleep(500);
                        handler.sendEmptyMessage(1010);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void CallBackSHIXJasonCommon(String did, String data) {
        CommonUtil.Log(1, data);
        try {
            jsonObject = new JSONObject(data);
            if (jsonObject.getInt("result") == 0) {
                if (jsonObject.getInt("cmd") == 215) {
                    // The 215 reply gives the limit, and the file is read now so fileSize and buff
                    // are ready for the size announcement and for the 216 step.
                    maxSize = jsonObject.getInt("maxsize");
                    buff = getFilebyte(strangerFileName);
                    // The announced size is the full file length with no cap and the cap
                    // otherwise. Example: a 20000-byte file with maxsize 12000 is announced as
                    // 12000, and UploadFile then sends only 12000 bytes.
                    if (maxSize == -1) {
                        JniClient.transferMessage(mCameraId, CommonUtil.SHIX_UPLOAD_STRANGER_VOICE(mInputFileName + fileEx, fileSize, bean.getUser(), bean.getPwd()), 0);
                    } else {
                        JniClient.transferMessage(mCameraId, CommonUtil.SHIX_UPLOAD_STRANGER_VOICE(mInputFileName + fileEx, maxSize, bean.getUser(), bean.getPwd()), 0);
                    }

                } else if (jsonObject.getInt("cmd") == 216) {
                    // Cmd 216 starts the transfer of the buffer read during the 215 step; if that
                    // read gave null, no transfer starts.
                    if (buff != null) {
                        UploadFile(buff);
                    }
                } else if (jsonObject.getInt("cmd") == 109) {
                    // A 109 reply without a status field is ignored.
                    if (jsonObject.has("status")) {
                        int status = jsonObject.getInt("status");
                        if (status == 1) {//sd卡正常
                            handler.sendEmptyMessage(1173);
                        } else {//无sd卡或者格式化失败
                            handler.sendEmptyMessage(1172);
                        }
                    }
                } else if (jsonObject.getInt("cmd") == 219) {
                    if (jsonObject.getInt("result") == 0) {
                        if (isUseDefault) {
                            handler.sendEmptyMessage(6655);
                        } else {
                            handler.sendEmptyMessage(6666);
                        }
                    }
                } else if (jsonObject.getInt("cmd") == 217) {
                    // Fills lists from name[i] and type[i], keeping an entry when its type is
                    // missing or equal to 1. Example: count 3 with type[0]=0, type[1]=1 and no
                    // type[2] keeps entries 1 and 2. The list is filled on the callback thread and
                    // handed to the adapter in message 3000.
                    int count = jsonObject.getInt("count");
                    lists.clear();
                    if (count > 0) {

                        for (int i = 0; i < count; i++) {
                            key_name = "name[" + i + "]";
                            key_type = "type[" + i + "]";
                            if (jsonObject.has(key_name)) {
                                AudioBean audioBean = new AudioBean();
                                audioBean.setName(jsonObject.getString(key_name));
                                if (jsonObject.has(key_type))
                                    audioBean.setType(jsonObject.getInt(key_type));
                                if (!jsonObject.has(key_type) || jsonObject.getInt(key_type) == 1)
                                    lists.add(audioBean);
                            }
                        }
                    }
                    handler.sendEmptyMessage(3000);
                } else if (jsonObject.getInt("cmd") == 218) {//删除 成功
                    // A confirmed deletion leads through 3001 to a new list request, whose 217
                    // reply refreshes the list.
                    handler.sendEmptyMessage(3001);
                } else {
                    // Any other cmd with result 0 shows the save-failure toast through 5566.
                    handler.sendEmptyMessage(5566);
                }
            } else {
                if (jsonObject.getInt("cmd") == 215) {
                    // The toast is posted to the UI thread rather than shown from the callback
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PCM2G711aActivity.this, getResources().getString(R.string.system_busy), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //保存是否使用默认音乐
        SharedPreferenceUtil.saveCamereUseDefaultAudio(mCameraId, isChecked);
        // The flag is read later by the cmd 219 branch and sent as the setting in onConfirm.
        isUseDefault = isChecked;
    }

    @Override
    public void onActionDown() {
        if (supportG711a) {//g711Amode
            createAudioRecordG711A(strangerFileName);
        } else {//pcm16bit mode

            createAudioRecordPcm(strangerFileName);
        }
    }

    @Override
    public void onActionUpOrTime(float time) {
        // Stops recording before the file is loaded. A time of 0 or less leaves the buffers of the
        // previous take unchanged and posts nothing.
        closeRecord();
        if (time > 0) {
            mRecordingTime = time;
            if (supportG711a) {
                audioDataG = getFileShort(strangerFileName);
            } else {
                audioData = getFilebyte(strangerFileName);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Message 4423 sets the play view's maximum to the recorded seconds and resets it.
            handler.sendEmptyMessage(4423);
        }
    }

    @Override
    public void onConfirm(int tag) {
        // Sends the default-audio setting; the cmd 219 reply then posts 6655 or 6666 depending on
        // isUseDefault.
        BridgeService.addSHIXCOMMONInterface(PCM2G711aActivity.this);
        JniClient.transferMessage(mCameraId, AlarmModel.toJsonString(isUseDefault, bean.getUser(), bean.getPwd()), 0);
    }

    @Override
    public void onCancel(int tag) {

    }


    /**
     * Built in initData during onCreate, so the no-argument Handler constructor binds it to the UI
     * thread's looper. It turns message codes from the callback, upload and play threads into UI
     * updates.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> weakReference;

        public MyHandler(Activity activity) {
            this.weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3344:
                    // Progress is skipped while fileSize is 0. Example: len 6144 with fileSize
                    // 12288 and no cap gives 6144*100/12288 = 50 in long arithmetic, shown as
                    // "50.0%".
                    if (fileSize > 0) {
                        long len = (Long) msg.obj;
                        float percent = 0;
                        if (maxSize == -1) {
                            percent = len * 100 / fileSize;
                        } else {
                            // With a cap, a file larger than the cap is measured against maxSize,
                            // because UploadFile stops at the cap.
                            if (fileSize > maxSize) {
                                percent = len * 100 / maxSize;
                            } else {
                                percent = len * 100 / fileSize;
                            }
                        }
                        DialogLoading.getInstance().setPercentText(percent + "%");
                    }

                    break;
                case 1010:
                    // Upload finished: the panel closes, the take and its PCM buffer are cleared,
                    // custom audio is stored as the choice, and the list is requested again.
                    mLinAudioRecord.setVisibility(View.GONE);
                    mLinAudioRecord.setAnimation(mOutTo);
                    mOutTo.start();
                    mLinAddAudio.setVisibility(View.VISIBLE);
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(PCM2G711aActivity.this, getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();

                    SharedPreferenceUtil.saveCamereUseDefaultAudio(mCameraId, false);
                    File file = new File(FACE_SAMPLE_PATH + strangerFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    isPlayAudio = false;
                    audioData = null;

                    // The list request's cmd 217 reply leads to 3000, which dismisses the dialog
                    // and refreshes the adapter.
                    JniClient.transferMessage(mCameraId, AudioBean.toJson(bean.getUser(), bean.getPwd()), 0);
                    break;
                case 5210://上传失败
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(PCM2G711aActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 5566:
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(PCM2G711aActivity.this, getResources().getString(R.string.save_fail_face), Toast.LENGTH_SHORT).show();
                    break;
                case 6655:
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(PCM2G711aActivity.this, getResources().getString(R.string.save_success_face), Toast.LENGTH_SHORT).show();
                    // After a confirmed switch to the default audio, the preference is stored as
                    // true and the list is refreshed.
                    SharedPreferenceUtil.saveCamereUseDefaultAudio(mCameraId, true);
                    JniClient.transferMessage(mCameraId, AudioBean.toJson(bean.getUser(), bean.getPwd()), 0);
                    break;
                case 6666:
                    break;
                case 1173://sd卡正常
                    JniClient.transferMessage(mCameraId, AudioBean.toJson(bean.getUser(), bean.getPwd()), 0);
                    break;
                case 1172://sd卡异常
                    DialogLoading.getInstance().onDismiss();
                    Toast.makeText(PCM2G711aActivity.this, getResources().getString(R.string.face_check_sd_status), Toast.LENGTH_SHORT).show();
                    // Without a working SD card the screen closes after the toast.
                    finish();
                    break;
                case 5445://播放完毕，停止刷新
                    isPlayAudio = false;
                    mCvPlay.setText(getResources().getString(R.string.audition));
                    break;
                case 4423:
                    mCvPlay.setMax(mRecordingTime);
                    mCvPlay.reset();
                    break;
                case 3000://刷新音频列表
                    DialogLoading.getInstance().onDismiss();
                    // Hands the list filled by the cmd 217 branch to the adapter.
                    audioListAdapter.addAll(lists);
                    break;
                case 3001:
                    JniClient.transferMessage(mCameraId, AudioBean.toJson(bean.getUser(), bean.getPwd()), 0);
                    break;
                case 2011:
                    closeRecord();
                    break;

            }
        }
    }

    @Override
    public void onItemDelete(int index, AudioBean bean) {
        // Entries of type 0 cannot be deleted. For any other entry the loading dialog shows until
        // the delete, list-request and 3000 chain dismisses it.
        if (bean.getType() == 0) {
            Toast.makeText(this, getResources().getString(R.string.can_not_delete_default), Toast.LENGTH_SHORT).show();
        } else {
            DialogLoading.getInstance().showDialog(this, getResources().getString(R.string.dialog_msg_data_loading));
            DialogLoading.getInstance().startTime(PCM2G711aActivity.this);
            // The bean parameter hides the field, so this.bean supplies the credentials while the
            // parameter supplies the clip name.
            JniClient.transferMessage(mCameraId, AudioBean.toJson(bean.getName(), this.bean.getUser(), this.bean.getPwd()), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied result ends the method after a toast. If grantResults is empty, the loop
        // finds no denial and the panel opens for request 1021.
        mCvRecord.reset();
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(PCM2G711aActivity.this, getResources().getString(R.string.tip_has_no_permission), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (requestCode == 1021) {
            mLinAddAudio.setVisibility(View.GONE);
            mLinAudioRecord.setVisibility(View.VISIBLE);
            mCvRecord.reset();
            mLinAudioRecord.setAnimation(mInFrom);
            mInFrom.start();
        }
    }
}
