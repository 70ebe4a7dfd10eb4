package com.daldanex.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.raltenia.rxdrone.R;

/**
 * The preview button of a song row: says "Play" when stopped, says "Stop" and turns like a disc
 * while the song plays. The list selects it while playing, which its background and its state
 * show, so a row the list binds again shows the state it is given.
 */
public class MusicButton extends TextView {
    private final ObjectAnimator turning;

    public MusicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        turning = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        turning.setDuration(4000);
        turning.setInterpolator(new LinearInterpolator());
        turning.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * The size the list measured; the button turns about its middle, a view's default pivot, so it
     * is not needed.
     */
    public void setViewWidthAndHeight(int width, int height) {
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            playMusic();
        } else {
            stopMusic();
        }
    }

    public void playMusic() {
        setText(R.string.music_stop);
        if (!turning.isStarted()) {
            turning.start();
        }
    }

    public void stopMusic() {
        turning.cancel();
        setRotation(0f);
        setText(R.string.music_play);
    }
}
