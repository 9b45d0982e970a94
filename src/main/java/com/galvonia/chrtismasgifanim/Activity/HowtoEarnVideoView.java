/*
 * Plays a video whose address arrives in the intent extra under AppConstants.urlKey, in a
 * VideoView with standard MediaController playback controls, starting as soon as the activity is
 * created.
 */
package com.galvonia.chrtismasgifanim.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

public class HowtoEarnVideoView extends AppCompatActivity {
    VideoView videoView;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howto_earn_video_view);
        String videoUrl=getIntent().getStringExtra(AppConstants.urlKey);
        videoView =  findViewById(R.id.videoview);
        //Creating MediaController
        MediaController mediaController= new MediaController(this);
        // Anchoring to the video view places the playback controls over it.
        mediaController.setAnchorView(videoView);

        //specify the location of media file
        Uri uri=Uri.parse(videoUrl);

        //Setting MediaController and URI, then starting the videoView
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        // start is called right after the URI is set; VideoView begins playback once the video has
        // been prepared.
        videoView.start();
    }
}
