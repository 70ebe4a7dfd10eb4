// Stand-in for the FH camera SDK's SDL host (com.fh.lib.SDLActivity, backed by its native library):
// the members the app calls. There is no SDL engine here: nativeInit returns at once and no
// joystick event is taken.
package com.fh.lib;

import android.view.MotionEvent;

public class SDLActivity {

    public static void nativeInit() {
    }

    public static boolean handleJoystickMotionEvent(MotionEvent event) {
        return false;
    }
}
