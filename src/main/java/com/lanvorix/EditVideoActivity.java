/*
 * Plays a video full screen with no title bar. A VideoView built in code becomes the whole
 * content, takes its path from the extra "KEY_LINK_VIDEO" and starts at once, with no controls and
 * no result.
 */
package com.lanvorix;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.VideoView;

/**
 * Plays the made video, whose path comes in the extra "KEY_LINK_VIDEO".
 */
public class EditVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoPath(getIntent().getStringExtra("KEY_LINK_VIDEO"));
        videoView.start();
    }
}
