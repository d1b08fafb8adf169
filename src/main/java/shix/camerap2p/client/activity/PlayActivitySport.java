package shix.camerap2p.client.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zaltatec.ipc.BridgeService;
import com.zaltatec.ipc.JniClient;

import licon.camerap2p.client.R;
import object.p2pipcam.view.MyLiveViewGLMonitor;

/**
 * Live view of an online camera: starts its stream, hands each frame to the renderer, stops the
 * stream on close. With "needShow" it tells that the camera's password is a default one.
 */
public class PlayActivitySport extends BaseActivity implements BridgeService.PlayInterface {

    private String did;
    private MyLiveViewGLMonitor monitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_sport);
        did = getIntent().getStringExtra("cameraid");
        ((TextView) findView(R.id.play_title)).setText(getIntent().getStringExtra("camera_name"));
        monitor = (MyLiveViewGLMonitor) findView(R.id.mvg_monitor);
        // Registered before the stream starts so the first frames reach this screen.
        BridgeService.setPlayInterface(this);
        // Stream type 3 when the extra is absent; the third argument is always 0 here.
        JniClient.startPPPPLiveStream(did, getIntent().getIntExtra("stream_type", 3), 0);
        if (getIntent().getBooleanExtra("needShow", false)) {
            showToast(R.string.hub_default_pwd_tip);
        }
        // The settings entry (SettingActivity) may join here.
    }

    @Override
    protected void onDestroy() {
        JniClient.stopPPPPLiveStream(did);
        // Cleared after the stream stops, so this finished screen is no longer called back.
        BridgeService.setPlayInterface(null);
        super.onDestroy();
    }

    // BridgeService.VideoData passes the frame's width and height in the 5th and 6th places.
    @Override
    public void callBaceVideoData(String did, byte[] videobuf, int h264Data, int len, int width,
                                  int height, int timestamp) {
        // Frames from other cameras are ignored; a null did from the callback just fails the
        // equals check.
        if (this.did.equals(did)) {
            // Runs on the caller's thread, and setYuvFrameData accepts frames from any thread.
            monitor.setYuvFrameData(videobuf, width, height);
        }
    }

    @Override
    public void callBackH264Data(String did, byte[] h264Data, int type, int size) {
    }

    @Override
    public void callBackMessageNotify(String did, int msgType, int param) {
    }

    @Override
    public void callBackAudioData(byte[] pcm, int size) {
    }

    @Override
    public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast,
                                          int mode, int flip, int framerate, int freq, int osd,
                                          int extra1, int extra2) {
    }

    @Override
    public void callBackConnectLook(String did, int connectCount, int lookCount) {
    }
}
