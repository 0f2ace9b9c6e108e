/*
 * Hosts a SignInFragment directly in the window's content view and acts as its Listener;
 * onSignedIn is the only place a result is set.
 */
package com.veldevo.coverphotocam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.login.SignInFragment;

/**
 * Shows Facebook's sign-in and finishes with RESULT_OK and the sign-in values (access_token) as
 * extras. Backing out leaves the default RESULT_CANCELED.
 */
public class FBLoginActivity extends SherlockFragmentActivity implements SignInFragment.Listener {

    private static final int FB_LOGIN = 0;
    private Fragment fbLoginFrag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity finds the restored fragment there, so a new one is added only when
        // none exists and copies never stack.
        fbLoginFrag = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fbLoginFrag == null) {
            fbLoginFrag = new SignInFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fbLoginFrag).commit();
        }
    }

    @Override
    public void onSignedIn(Bundle values) {
        setResult(RESULT_OK, new Intent().putExtras(values));
        finish();
    }
}
