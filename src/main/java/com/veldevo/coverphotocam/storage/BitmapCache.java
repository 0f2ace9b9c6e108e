/*
 * Keeps decoded bitmaps in memory keyed by file path, up to a quarter of the app's memory class,
 * and empties itself when told of memory pressure. getBitmap decodes and caches on a miss, while
 * getAsIs only looks.
 */
package com.veldevo.coverphotocam.storage;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

public class BitmapCache implements ComponentCallbacks2 {
	private LruCache<String, Bitmap> _cache = null;

	public BitmapCache(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is in megabytes and sizeOf counts bytes, e.g. 64 MB gives 16 and then a
		// limit of 16,777,216 bytes. Integer division drops remainders, e.g. 50 gives 12.
		int memoryClass = am.getMemoryClass() / 4;
		memoryClass *= 1024 * 1024;
		_cache = new LruCache<String, Bitmap>(memoryClass) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
	}

	@Override
	public void onLowMemory() {
		_cache.evictAll();
	}

	@Override
	public void onTrimMemory(int level) {
		// This level and the higher ones, including the background trim levels, clear the whole
		// cache, and lower levels keep it.
		if (level >= TRIM_MEMORY_RUNNING_LOW) {
			_cache.evictAll();
		}
	}
	
	/**
	 * gets a bitmap from cache, if cache is missed decodes it to
	 * bitmap and inserts to cache.
	 */
	public Bitmap getBitmap(String path) {
		Bitmap bitmap = _cache.get(path);
		if(bitmap==null) {
			bitmap = BitmapFactory.decodeFile(path);
			// LruCache does not accept null values
			if(bitmap!=null) {
				_cache.put(path, bitmap);
			}
		}
		
		return bitmap;
	}

	/**
	 * Unlike getBitmap, returns null on a miss without decoding.
	 */
	public Bitmap getAsIs(String path) {
		return _cache.get(path);
	}
}
