package com.raltenia.bean;

import android.app.Activity;

/**
 * The activity type MainApplication keeps on its activity stack (pushActivity, popAllActivity).
 */
public class BaseActivity extends Activity {
}
