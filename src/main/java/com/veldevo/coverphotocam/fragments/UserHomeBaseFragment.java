/*
 * Turns on the options menu for every subclass and offers an empty drawer-state hook that
 * subclasses may override.
 */
package com.veldevo.coverphotocam.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;

/**
 * Parent of the four sections of UserHomeActivity. Each section has menu items of its own.
 */
public class UserHomeBaseFragment extends SherlockFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, the activity never calls the fragment's onCreateOptionsMenu, and the section's
    // items would not show.
    setHasOptionsMenu(true);
  }

  /**
   * Called by UserHomeActivity while it prepares the menu, with whether the drawer is open.
   */
  public void onDrawerState(boolean opened, Menu menu) {
  }
}
