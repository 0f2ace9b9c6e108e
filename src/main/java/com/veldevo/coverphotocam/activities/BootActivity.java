/*
 * Startup screen that picks how the app starts. With a network, a user not yet signed in goes to
 * FBLoginActivity first, and a successful sign-in has its result extras saved into the session.
 * The profile picture is then fetched in a background task behind a progress dialog before
 * HomeActivityV1 opens. Without a network the app switches to offline mode and opens home
 * directly, or shows a dialog that closes this screen when there is no SD card. Each path that
 * reaches home finishes this activity.
 */
package com.veldevo.coverphotocam.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.veldevo.coverphotocam.MainApplication;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.SDCardUnavailableException;
import com.veldevo.coverphotocam.facebook.FacebookSession;

public class BootActivity extends BaseActivity {

	private static final String TAG = "BootActivity";
	/**
	 * Request code that ties the sign-in result in onActivityResult to the FBLoginActivity launch.
	 */
	private static final int FB_ACTIVITY_CODE = 1001;
	/**
	 * Created in onPreExecute and dismissed in onPause or onPostExecute.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Set only on the network path, which is the only path that reaches executeFetch.
	 */
	private FacebookSession fbSession = null;
	private MainApplication mainApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// active in full screen mode
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		mainApp = (MainApplication) getApplication();

		// With a network, a saved user goes straight to the picture fetch and a new one signs in
		// first. Without one, the app goes offline and skips straight to home.
		if (mainApp.isNetworkAvailable()) {
			fbSession = mainApp.getFacebookSession();
			if (fbSession.getFacebookUser() == null) {
				startActivityForResult(new Intent(this, FBLoginActivity.class), FB_ACTIVITY_CODE);
			} else {
				executeFetch(false, null);
			}
		} else {
			// no network: continue in offline mode
			try {
				mainApp.goOffline();
				startHome();
			} catch (SDCardUnavailableException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("External storgae not availble");
				builder.setMessage("Try again after inserting sdcard");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FB_ACTIVITY_CODE) {
			// A cancelled sign-in closes the app.
			if (resultCode == RESULT_OK) {
				// The login result's extras are handed to saveSession inside the background task.
				executeFetch(true, data.getExtras());
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		// Dismissed here so the dialog window is not left attached to an activity that is pausing.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

		}
		super.onPause();
	}

	/**
	 * saveFbSession is true only right after a fresh sign-in, and values then holds that sign-in's
	 * extras.
	 */
	private void executeFetch(final boolean saveFbSession, final Bundle values) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(BootActivity.this, "Facebook",
						"Fetching facebook profile picture...");
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (saveFbSession) {
					fbSession.saveSession(values);
				}
				mainApp.saveFbPicture();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPause may already have dismissed the dialog, hence the check.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				startHome();
			}
		}.execute();
	}

	private void startHome() {

		Intent i = new Intent(this, HomeActivityV1.class);
		startActivity(i);
		// Finishing here means Back from home does not return to this screen.
		finish();
	}
}
