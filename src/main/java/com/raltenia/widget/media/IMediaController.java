/*
 * Interface the video view calls to anchor its controls and to enable them once the player is
 * ready; the view uses only setAnchorView and setEnabled.
 */
package com.raltenia.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * The controls a player view reports its state to; setEnabled tells whether the player is ready
 * to play.
 */
public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();

    void showOnce(View view);
}
