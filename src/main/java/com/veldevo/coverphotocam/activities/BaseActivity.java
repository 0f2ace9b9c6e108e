package com.veldevo.coverphotocam.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Parent of the full-screen screens of the camera half.
 */
public class BaseActivity extends FragmentActivity {
}
