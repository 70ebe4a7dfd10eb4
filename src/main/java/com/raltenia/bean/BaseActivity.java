package com.raltenia.bean;

import android.support.v7.app.AppCompatActivity;

/**
 * The activity type MainApplication keeps on its activity stack (pushActivity, popAllActivity).
 */
public class BaseActivity extends AppCompatActivity {
}
