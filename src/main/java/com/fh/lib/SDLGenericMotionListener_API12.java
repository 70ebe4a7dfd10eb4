package com.fh.lib;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

/* This is the MotionEvent listener for API 12+ (3.1+)*/
@TargetApi(12)
class SDLGenericMotionListener_API12 implements View.OnGenericMotionListener {
    // Generic motion events are handed to the joystick handler
    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // Returning false leaves the event to the view's default generic-motion handling.
        return SDLActivity.handleJoystickMotionEvent(event);
    }
}
