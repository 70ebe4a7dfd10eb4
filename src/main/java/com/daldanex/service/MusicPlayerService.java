/*
 * Plays one looping audio track at a time in a started service, driven by a PlayCmd.Type under
 * "CMD" and an optional "DATA" extra in each start intent. Each start releases the current
 * MediaPlayer and builds a new one. Both start methods do nothing while mediaPlayer is null, so
 * after a release command, an error or onDestroy, an init command is needed first. Binding is not
 * supported, because onBind returns null.
 */
package com.daldanex.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.fh.hdutil.IConstant;
import com.daldanex.bean.PlayCmd;

public class MusicPlayerService extends Service implements IConstant {

    public MediaPlayer mediaPlayer = null;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }


    /**
     * Initializes a new instance of the MusicPlayerService class.
     */
    public MusicPlayerService() {
        super();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPlayer();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any foreground notification before the player is released.
        stopForeground(true);
        playerRelease();
    }

    /**
     * Stops and frees the native player and sets the field to null; a second call does nothing
     * because of the null check.
     */
    private void playerRelease(){

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    public void initPlayer() {

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }


    public void start(int path) {
        if (mediaPlayer != null ) {
            // Only positive resource ids are played; a missing DATA extra gives 0 and is ignored.
            if (path > 0) {
                try {
                    playerRelease();
                    // MediaPlayer.create returns an already prepared player, so playback is
                    // started directly once the events are set.
                    mediaPlayer = MediaPlayer.create(this, path);
                    initPlayerEvent();
                    mediaPlayer.start();
                } catch (Exception e) {
                    // Any failure, such as create returning null, releases the player and leaves
                    // mediaPlayer null.
                    e.printStackTrace();
                    playerRelease();
                }
            }
        }
    }

    private void initPlayerEvent(){

        // Every track loops, so the empty completion listener is not reached during normal
        // playback.
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Starts playback for players prepared with prepareAsync in start(String).
                mediaPlayer.start();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Releasing here sets mediaPlayer to null, so later start calls are skipped until
                // init; returning false tells MediaPlayer the error was not handled.
                playerRelease();
                return false;
            }
        });

    }


    public void start(String path) {
        if (mediaPlayer != null ) {
            if (path != null) {
                try {
                    playerRelease();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(path);
                    // Preparation is asynchronous, so playback begins in the prepared listener
                    // that initPlayerEvent sets.
                    mediaPlayer.prepareAsync();
                    initPlayerEvent();
                } catch (Exception e) {
                    e.printStackTrace();
                    playerRelease();
                }
            }
        }
    }

    protected void replay(String path) {

        // Rewinds a track that is playing; otherwise it loads path again from the beginning.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            mediaPlayer.seekTo(0);
        } else
            start(path);
    }

    protected void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    protected void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // DATA holds a raw resource id for start_raw and a path string for start.
            PlayCmd.Type cmd = (PlayCmd.Type) intent.getSerializableExtra("CMD");

            switch (cmd) {
                case init:
                    initPlayer();
                    break;
                case start_raw:
                    start(intent.getIntExtra("DATA", 0));
                    break;
                case start:
                    start(intent.getStringExtra("DATA"));
                    break;
                case pause:
                    pause();
                    break;
                case release:
                    playerRelease();
                    break;
                case stop:

                    stop();
                    break;

            }
        }

        return super.onStartCommand(intent, flags, startId);
    }





}
