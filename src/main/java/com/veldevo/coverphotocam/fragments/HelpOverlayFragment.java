/*
 * Shows a help overlay whose layout resource id is chosen when the fragment is created. The
 * factory method passes the id through a private constructor. The id is written to saved state, so
 * a recreated instance inflates the same layout.
 */
package com.veldevo.coverphotocam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

public class HelpOverlayFragment extends SherlockFragment {

	private static final String BUNDLE_KEY_LAYOUT_ID = "HelpOverlayFragment.BUNDLE_KEY_LAYOUT_ID";
	private int overlayLayout;

	/**
	 * This constructor is needed for framework recreation; overlayLayout then stays 0 until
	 * onCreateView reads it back from saved state.
	 */
	public HelpOverlayFragment() {
	}

	public static final HelpOverlayFragment newInstance(int layoutId) {
		return new HelpOverlayFragment(layoutId);
	}

	// create one of me only by a factory method
	private HelpOverlayFragment(int layoutId) {
		overlayLayout = layoutId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// After recreation the field was not set by the factory, so the layout id must come from
		// the bundle before inflating.
		if (savedInstanceState != null) {
			overlayLayout = savedInstanceState.getInt(BUNDLE_KEY_LAYOUT_ID);
		}

		View rootView = inflater.inflate(overlayLayout, null, false);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(BUNDLE_KEY_LAYOUT_ID, overlayLayout);
		super.onSaveInstanceState(outState);
	}

}
