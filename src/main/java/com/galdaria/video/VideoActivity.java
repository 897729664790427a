/*
 * Plays a video full screen. onCreate reads the url and title extras, shows the title, attaches a
 * MediaController to the VideoView and starts playback at once. onPause pauses the video,
 * onDestroy stops playback, and a click on the back view closes the activity.
 */
package com.galdaria.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.telvolio.kbppwfw.R;

/**
 * 网页视频全屏播放页；Bridge.openVideo 以类名启动，extras：url 视频地址，title 标题
 */
public class VideoActivity extends Activity implements View.OnClickListener {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        Bundle extras = getIntent().getExtras();
        String url = extras.getString("url");
        String title = extras.getString("title");

        ((TextView) findViewById(R.id.videoTitle)).setText(title);
        findViewById(R.id.videoBack).setOnClickListener(this);
        videoView = (VideoView) findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        // Anchoring to the video view positions the controller's bar over the video.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        // The back view is the only view given this listener, so any click that arrives here
        // closes the player.
        finish();
    }
}
