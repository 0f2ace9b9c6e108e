/*
 * Shows, hides and detects the help overlay for one activity. Showing adds the overlay fragment
 * over the activity's content view under a fixed tag and records a back-stack entry with the same
 * name. Hiding pops back through that entry, and the presence check looks the fragment up by tag.
 */
package com.veldevo.coverphotocam.fragments;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class HelpOverlayManager {

	private SherlockFragmentActivity activity;
	private static final String HELP_FRAG_TAG = "HELP_FRAG_TAG";

	public HelpOverlayManager(SherlockFragmentActivity activity) {
		this.activity = activity;
	}

	public void showOverlay(int layoutResId) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.add(android.R.id.content, HelpOverlayFragment.newInstance(layoutResId), HELP_FRAG_TAG);
		// Because the overlay is on the back stack, the Back key also removes it.
		ft.addToBackStack(HELP_FRAG_TAG);
		ft.commit();
	}

	public void hideOverlay() {
		// POP_BACK_STACK_INCLUSIVE pops the named entry itself as well as any later ones, so the
		// overlay's add transaction is undone immediately.
		activity.getSupportFragmentManager().popBackStackImmediate(HELP_FRAG_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public boolean isShowingOverlay() {
		return activity.getSupportFragmentManager().findFragmentByTag(HELP_FRAG_TAG) != null;
	}
}
