package com.veldevo.coverphotocam.activities;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Declares no methods of its own; all behaviour comes from SherlockFragmentActivity.
 */
public class FBLoginActivity extends SherlockFragmentActivity {

    private static final int FB_LOGIN = 0;
    private Fragment fbLoginFrag = null;
}
