package com.veldevo.coverphotocam;

/**
 * This class is used to define the debug levels of various actions
 * Whenever the corresponding field is true debug messages will be logged.
 * This was created so that the debug messages for a particular category can be
 * enabled or disabled by changing the corresponding boolean value
 */
public class CpcDebug {
	/**
	 * DEBUG_ALL does not switch this one on; only changing this value enables cropping logs.
	 */
	public static final boolean DEBUG_CROPPING = false;
	public static final boolean DEBUG_ALL = false;
	/**
	 * Each flag below is also enabled when DEBUG_ALL is true.
	 */
	public static final boolean DEBUG_COPY_FILE_SERVICE = false || DEBUG_ALL;
	public static final boolean DEBUG_DRAFTS = false || DEBUG_ALL;
	public static final boolean DEBUG_DB_OPS = false || DEBUG_ALL;
}
