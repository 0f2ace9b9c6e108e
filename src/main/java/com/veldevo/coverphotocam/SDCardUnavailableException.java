/*
 * Checked exception that MainApplication.goOffline throws when Utils reports no SD card; each
 * constructor passes its message and cause straight to Exception.
 */
package com.veldevo.coverphotocam;

public class SDCardUnavailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public SDCardUnavailableException() {
		super();
	}

	public SDCardUnavailableException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SDCardUnavailableException(String detailMessage) {
		super(detailMessage);
	}

	public SDCardUnavailableException(Throwable throwable) {
		super(throwable);
	}

}
