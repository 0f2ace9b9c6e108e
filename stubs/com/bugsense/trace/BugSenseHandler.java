/*
 * Stand-in for the BugSense crash reporter, which no registry serves. It only logs the report it
 * is handed; nothing is sent anywhere.
 */
package com.bugsense.trace;

import android.util.Log;

import java.util.Map;

public class BugSenseHandler {

	private static final String TAG = "BugSenseHandler";

	public static void log(String name, Map<String, String> extras, Exception exception) {
		Log.e(TAG, name + " " + extras, exception);
	}
}
