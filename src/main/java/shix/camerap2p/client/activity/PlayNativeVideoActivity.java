/*
 * Plays the video file named by the path intent extra, full screen, with the system media
 * controller shown. Once the player is prepared, it scales the picture to fill the view, cropping
 * whatever overflows.
 */
package shix.camerap2p.client.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import licon.camerap2p.client.R;

/**
 * 播放SD卡视频文件
 */

public class PlayNativeVideoActivity extends BaseActivity implements
         OnPreparedListener{
    VideoView mVideoView;
    String path;
    MediaController mediaController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so that path is set before setVideoPath.
        getDataFromOther();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_play_native_video);
        mVideoView=findViewById(R.id.vv_play_video);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setVideoPath(path);
        mediaController=new MediaController(this);
        mVideoView.setMediaController(mediaController);
        //显示媒体控制条
        mediaController.show();
        mVideoView.requestFocus();
        mVideoView.start();
    }
    void getDataFromOther(){
        path = getIntent().getStringExtra("path");
    }



    @Override
    public void onPrepared(MediaPlayer mp) {
       // This mode keeps the aspect ratio and fills the view, cutting off the edges that do not
       // fit.
       mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
