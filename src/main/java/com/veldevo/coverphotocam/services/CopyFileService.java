/*
 * Copies the content behind a URI into a file at a given path on the IntentService worker thread,
 * then reports the outcome with a local broadcast. The caller passes the source URI and the
 * destination path as extras. Receivers tell success from failure by the broadcast action.
 */
package com.veldevo.coverphotocam.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFileService extends IntentService {

	private static final String TAG= "CopyFileService";
	
	public static final String EXTRA_INTENT_FROM_URI = "CopyFileService.EXTRA_INTENT_FROM_URI";
	public static final String EXTRA_INTENT_TO_PATH= "CopyFileService.EXTRA_INTENT_TO_PATH";
	public static final String ACTION_INTENT_FAILED="CopyFileService.Failed";
	public static final String ACTION_INTENT_COMPLETED = "CopyFileService.Done";
	
	public CopyFileService() {
		this("CopyFileService");
	}

	public CopyFileService(String name) {
		super(name);		
	}

	@Override
	protected void onHandleIntent(Intent intent) {		
		
		Uri fromUri = intent.getParcelableExtra(EXTRA_INTENT_FROM_URI);
		String toFilePath= intent.getStringExtra(EXTRA_INTENT_TO_PATH);
		
		// The broadcast starts as the failure action and is switched only once the copy and both
		// stream closes finish, so any IOException still reports failure.
		Intent broadcastIntent = new Intent(ACTION_INTENT_FAILED);
		try {
			
			try (InputStream is = getContentResolver().openInputStream(fromUri);
					FileOutputStream fos = new FileOutputStream(new File(toFilePath))) {
				copyStream(is, fos);
			}
			
			broadcastIntent.setAction(ACTION_INTENT_COMPLETED);
			broadcastIntent.putExtra(EXTRA_INTENT_TO_PATH, toFilePath);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "", e);
		} catch (IOException e) {			
			Log.e(TAG, "", e);
		}
		
		// Sent on both outcomes, and only the completed one carries the destination path.
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Reads 1 KB at a time until read returns -1, e.g. 2500 bytes are written as 1024, 1024 and
	 * 452. It closes neither stream, so the caller owns them.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
		int bytes;
		
		while((bytes=is.read(buffer))!=-1) {
			os.write(buffer, 0, bytes);
		}
	}
}
