/*
 * Holds the app-wide state that the activities share: the Facebook session, the path of the
 * current cover picture, the online or offline mode, the offline store and a bitmap cache built on
 * first use. onCreate builds the session and the offline store from one private preferences file,
 * so the other methods rely on onCreate having run. A cover path given to setCoverPath is what
 * uploadPicture sends and what saveForOffline copies into a timestamped file, recorded as an
 * offline item that can later be uploaded or deleted. saveFbPicture downloads the signed-in user's
 * profile picture into the external cache and remembers where it put it.
 */
package com.veldevo.coverphotocam;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.veldevo.coverphotocam.facebook.FacebookSession;
import com.veldevo.coverphotocam.storage.BitmapCache;
import com.veldevo.coverphotocam.storage.OfflineItem;
import com.veldevo.coverphotocam.storage.OfflineStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class MainApplication extends Application {

	/**
	 * Stays null until getBitmapCache is first called.
	 */
	private BitmapCache bitmapCache;



	public static enum Mode {
		ONLINE, OFFLINE;
	}

	public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";

	private static final String TAG = "MainApplication";
	private static final String SHARED_PREFS_NAME = "CoverPhotoCamera";
	private FacebookSession fbSession = null;
	private SharedPreferences prefs = null;
	/**
	 * Null until saveFbPicture has written a picture, so callers get null before the first fetch.
	 */
	private String facebookProfilePicPath = null;
	private String facebookProfilePic = "facebookProfilePic.jpg";
	/**
	 * Read as it stands by uploadPicture and by the background copy in saveForOffline, so it must
	 * be set before either runs.
	 */
	private String coverPath = null;
	private OfflineStorage storage = null;
	private static final String ROOT_DIR_NAME = "CoverPhotoCamera";
	/**
	 * Resolved on the first saveForOffline and reused after that.
	 */
	private File rootDir;
	/**
	 * Starts online; goOffline is the only code shown that changes it.
	 */
	private Mode mode = Mode.ONLINE;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		fbSession = new FacebookSession(prefs, "YOUR_FB_APP_ID", "YOUR_FB_APP_SECRET");
		// Same preferences name and mode as prefs, so the store and the session read the same
		// file.
		this.storage = OfflineStorage.getInstance(getSharedPreferences(
				SHARED_PREFS_NAME, Context.MODE_PRIVATE));
	}

	public FacebookSession getFacebookSession() {
		return fbSession;
	}

	/**
	 * Runs network and file I/O on the caller's thread; BootActivity calls it from a background
	 * task. With no session or no signed-in user it returns without doing anything. I/O errors are
	 * swallowed and only printed in debug builds.
	 */
	public void saveFbPicture() {
		File cacheDir = getExternalCacheDir();
		if (fbSession == null || fbSession.getFacebookUser() == null)
			return;
		try {
			URL imageURL = new URL(fbSession.getGraphUrl()
					+ fbSession.getFacebookUser().getId() + "/picture?type=normal");
			Bitmap bitmap;
			try (InputStream in = imageURL.openConnection().getInputStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			}
			// An answer that is no image leaves the picture fetched before, and its path, as they were.
			if (bitmap == null)
				return;
			File bitmapFile = new File(cacheDir, facebookProfilePic);
			facebookProfilePicPath = bitmapFile.getAbsolutePath();
			try (FileOutputStream fos = new FileOutputStream(bitmapFile)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			// The JPEG file now holds the picture, so the bitmap's pixel memory is freed at once.
			bitmap.recycle();
		} catch (MalformedURLException e) {
			if (BuildConfig.DEBUG)
				e.printStackTrace();
		} catch (IOException e) {
			if (BuildConfig.DEBUG)
				e.printStackTrace();
		}
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network that is still connecting counts as available.
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo()
						.isConnectedOrConnecting();
	}

	public String getFacebookProfilePicPath() {
		return facebookProfilePicPath;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public void uploadPicture() throws IOException {
		fbSession.uploadPhotoAt(coverPath);
	}

	public void goOffline() throws SDCardUnavailableException {
		// The mode is set before the card check, so the app stays offline even when the exception
		// is thrown.
		mode = Mode.OFFLINE;
		if (!Utils.isSdCardAvailable()) {
			throw new SDCardUnavailableException();
		}
	}

	public boolean isOnline() {
		return mode == Mode.ONLINE;
	}

	public OfflineStorage getOfflineStorage() {
		return storage;
	}

	/**
	 * Returns as soon as the copy is queued, before the file is written. The timestamp t names the
	 * copy t.jpeg and becomes the item's created time, so both share one value.
	 */
	public void saveForOffline() {
		// init root dir if it is not init
		if (rootDir == null) {
			rootDir = Environment.getExternalStorageDirectory();
			rootDir = new File(rootDir, ROOT_DIR_NAME);
			if (!rootDir.exists()) {
				rootDir.mkdir();
			}
		}
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
			}

			protected Void doInBackground(Void... params) {
				long timestamp = System.currentTimeMillis();
				String destFileName = timestamp + ".jpeg";
				File destFile = new File(rootDir, destFileName);
				// coverPath is read when the task runs, not when saveForOffline was called.
				Utils.copyFile(new File(coverPath), destFile);
				OfflineItem item = new OfflineItem();
				item.setCreatedTimestamp(timestamp);
				item.setFilePath(destFile.getAbsolutePath());
				MainApplication.this.storage.addItem(item);
				// Persisting after the add makes the saved store include the new item.
				MainApplication.this.storage.persist();
				return null;
			}
		}.execute();
	}

	/**
	 * Uploads from the saved copy's path and leaves the item in the store.
	 */
	public void uploadOfflineItem(OfflineItem item)
			throws IOException {
		String path = item.getFilePath();
		fbSession.uploadPhotoAt(path);
	}

	public void deleteOfflineItem(OfflineItem offlineItem) {
		storage.deleteItem(offlineItem);
		
	}
	
	public BitmapCache getBitmapCache() {
		if(bitmapCache == null) {
			bitmapCache = new BitmapCache(this);
		}
		
		return bitmapCache;
	}
}
