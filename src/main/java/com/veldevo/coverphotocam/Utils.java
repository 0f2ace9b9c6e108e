/*
 * Static helpers used across the screens: a check that storage is mounted, a byte copy between
 * files, turning a file or content Uri into a filesystem path, sample-size options for decoding a
 * large image, and rotation by an EXIF tag. The methods share no state, so they can be called in
 * any order. decodeBitmapOptionsGeeky and rotateIfNeeded fit together: decode the file with the
 * returned options, then pass that bitmap and the file's ExifInterface to rotateIfNeeded.
 */
package com.veldevo.coverphotocam;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.veldevo.coverphotocam.services.CopyFileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File, Uri and bitmap helpers shared by the screens.
 */
public class Utils {

	private static final String TAG = "Utils";

	public static boolean isSdCardAvailable() {
		// Only a fully mounted state counts, so read-only or removed storage gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Copies the bytes of from into to. A failure is logged, and to may then be incomplete.
	 */
	public static void copyFile(File from, File to) {
		// try-with-resources closes both streams, even when copying throws, so a failed copy
		// leaves no descriptor open.
		try (InputStream is = new FileInputStream(from); OutputStream os = new FileOutputStream(to)) {
			CopyFileService.copyStream(is, os);
		} catch (IOException e) {
			Log.e(TAG, "could not copy " + from + " to " + to, e);
		}
	}

	/**
	 * The path of a file Uri, or the MediaStore data column of a content Uri. Null when the Uri
	 * names no file.
	 */
	public static String getFilePathFromUri(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Any other scheme has no local file, so null is returned without running a query.
		if (!"content".equals(uri.getScheme())) {
			return null;
		}
		String path = null;
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// query can return null, and the path then stays null.
		if (c != null) {
			try {
				// An empty result leaves path null, and only the first row is read if several
				// match.
				if (c.moveToFirst()) {
					// The projection holds only the data column, which is why index 0 is read.
					path = c.getString(0);
				}
			} finally {
				// Closed in finally so the cursor is released even if getString throws.
				c.close();
			}
		}
		return path;
	}

	/**
	 * Options ready to decode path, sampled by the largest power of two that keeps the decoded
	 * width at least maxDimension. For example, 4000 wide with 851 gives 4 (1000 wide).
	 */
	public static BitmapFactory.Options decodeBitmapOptionsGeeky(String path, int maxDimension) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated, so the size is learned cheaply.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Only the width decides the step, and the height is ignored.
		while (options.outWidth / (sampleSize * 2) >= maxDimension) {
			sampleSize *= 2;
		}
		// Reset so that a decode with these options returns pixels rather than bounds only.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return options;
	}

	/**
	 * Turns the bitmap by the EXIF orientation (90, 180 or 270 degrees); any other orientation
	 * returns it as it is.
	 */
	public static Bitmap rotateIfNeeded(Bitmap bitmap, ExifInterface exif) {
		int degrees;
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		default:
			// Normal, flipped and transposed orientations, and a missing tag, all return the same
			// object untouched.
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// filter set to true smooths pixels while turning, and width and height swap for 90 and
		// 270.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The input is recycled here, so callers must drop their reference to it and use only the
		// returned bitmap.
		bitmap.recycle();
		return rotated;
	}
}
