/*
 * Receives a video through the static start methods, either as a content uri or as a file path,
 * and plays it at once in a VideoView with a MediaController. When both are given, the uri wins.
 * The title shows the supplied name, or else the last part of the path.
 */
package com.raltenia.rxdrone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays one video of the album with the platform's player and its play/pause/seek controls.
 */
public class PlayVideoActivity extends AppCompatActivity {
    private VideoView videoView;

    /** Plays a video file; pos is its place in the album list. */
    public static void start(Context context, String path, int pos) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("position", pos);
        context.startActivity(intent);
    }

    /** Plays a video by its content uri; path and name are the file's. */
    public static void start(Context context, Uri uri, int pos, String path, String name) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        // Uri is Parcelable, so onCreate reads it back with getParcelableExtra.
        intent.putExtra("uri", uri);
        intent.putExtra("path", path);
        intent.putExtra("name", name);
        intent.putExtra("position", pos);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        String path = getIntent().getStringExtra("path");
        String name = getIntent().getStringExtra("name");
        Uri uri = getIntent().getParcelableExtra("uri");
        ((TextView) findViewById(R.id.play_video_name)).setText(name != null ? name : new File(path).getName());
        videoView = (VideoView) findViewById(R.id.play_video_view);
        videoView.setMediaController(new MediaController(this));
        if (uri != null) {
            videoView.setVideoURI(uri);
        } else {
            videoView.setVideoPath(path);
        }
        // Playback is requested right away, and the view begins once the source is ready.
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops and frees the player so it does not outlive the screen.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
