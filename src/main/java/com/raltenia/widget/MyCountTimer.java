/*
 * Runs a three-step visual countdown on an ImageView and, at the end, broadcasts whether a photo
 * or a video should follow. Each tick shows the next digit image and plays a fade and a shrink.
 * onFinish shows the final image, hides the button and sends "time_finish" for photos or
 * "time_finish_video" otherwise.
 */
package com.raltenia.widget;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.fh.util.Dbug;
import com.task.VideoCapture;
import com.raltenia.rxdrone.R;

/**
 * 自定义CountDownTimer
 */
public class MyCountTimer extends CountDownTimer {

    /**
     * Default length used by the two-argument constructor, with a 1000 ms tick.
     */
    public static final int TIME_COUNT = 3000;//默认总时长，毫秒计时

    private ImageView btn;


    private String endStrRid;
    private Context context;


    private boolean isphoto;

    /**
     * Only this constructor sets context; a timer built with the two-argument form sends no
     * broadcast in onFinish.
     */
    public MyCountTimer(Context context, long millisInFuture, long countDownInterval, ImageView btn, String endStrRid, boolean isphoto) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.endStrRid = endStrRid;
        this.context = context;
        this.isphoto = isphoto;
    }


    /**
     * isphoto stays false here, so the finish action would be "time_finish_video".
     */
    public MyCountTimer(ImageView btn, String endStrRid) {
        super(TIME_COUNT, 1000);
        this.btn = btn;
        this.endStrRid = endStrRid;
    }

    @Override
    public void onFinish() {//计时完成
        // Everything is skipped when btn is null, including the broadcast.
        if (null != btn) {
            btn.setBackgroundResource(R.mipmap.com_time4);
            btn.setEnabled(true);
            btn.setVisibility(View.INVISIBLE);

            Intent intent = new Intent();
            if (isphoto) {
                intent.setAction("time_finish");
            }else {
                intent.setAction("time_finish_video");
                Dbug.d("###gesture_takevideo###","###gesture_takevideo###time_finish_video");
            }
            
            if (context != null) {
                context.sendBroadcast(intent);
            }
           
        }
    }

    /**
     * Picks the image on each tick: 3, 2, then 1. It is decremented every tick, so any tick after
     * the third shows com_time4.
     */
    private int downCount = 3;

    @Override
    public void onTick(long millisUntilFinished) {
        if (null != btn) {
            btn.setEnabled(false);
            btn.setVisibility(View.VISIBLE);
            if (downCount == 3) {
                btn.setBackgroundResource(R.mipmap.com_time3);
            } else if (downCount == 2) {
                btn.setBackgroundResource(R.mipmap.com_time2);
            } else if (downCount == 1) {
                btn.setBackgroundResource(R.mipmap.com_time1);
            } else {
                btn.setBackgroundResource(R.mipmap.com_time4);
            }

            //设置渐变透明度动画效果
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(900);//设置动画持续时间
            btn.startAnimation(alphaAnimation);
            //放大缩小动画

            ScaleAnimation scaleAnimation = new ScaleAnimation(3.5f, 0.5f,
                    3.5f, 0.5f,
                    btn.getWidth() / 2.0f, btn.getHeight() / 2.0f);
            scaleAnimation.setDuration(900);//设置动画持续时间
            btn.startAnimation(scaleAnimation);
            downCount--;
        }
    }

    private VideoCapture videoCapture;

    public void setVideoC(VideoCapture videoCapture) {
        this.videoCapture = videoCapture;
    }
}
