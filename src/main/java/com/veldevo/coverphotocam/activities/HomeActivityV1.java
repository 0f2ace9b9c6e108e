/*
 * Sets the window to full screen with no title bar, then inflates the camera layout.
 */
package com.veldevo.coverphotocam.activities;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.veldevo.coverphotocam.R;

/**
 * The camera screen. Its layout declares FBPreviewFragmentV1, which does all the work.
 */
public class HomeActivityV1 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_home_v1);
	}
}
