/*
 * Plays the system camera click sound once, off the UI thread, through AsyncTask, and skips it
 * when the notification stream volume is zero.
 */
package com.fh.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

public class ShootSoundTask extends AsyncTask<Integer, Integer, Boolean> {
    private Context mContext;
    private MediaPlayer shootMP;
    public ShootSoundTask(Context context) {
        this.mContext = context;
    }
    public ShootSoundTask(Activity context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Integer... integers) {
        AudioManager audiomanage = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Holds the current notification volume, not the maximum; a value of 0 skips playback.
        int max = audiomanage.getStreamVolume( AudioManager.STREAM_NOTIFICATION );
        if (max != 0) {
            if (shootMP == null) {
                // MediaPlayer.create returns null when the file cannot be opened or prepared, and
                // the next check covers that case.
                shootMP = MediaPlayer.create(mContext,Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            }
            if (shootMP != null) {
                shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releasing on completion frees the player after a single play, so that
                        // instance cannot start again.
                        mp.release();
                    }
                });
                shootMP.start();
            }
        }
        Dbug.i("52gggg", "doInBackground: ");

        // Always returns null, so onPostExecute receives null.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean s) {
        super.onPostExecute(s);
    }
}
