package com.norravo.yunxinet.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens (all but the splash screen).
 */
public class BaseActivity extends AppCompatActivity {
}
