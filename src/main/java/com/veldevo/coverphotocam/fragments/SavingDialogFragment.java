/*
 * Builds an indeterminate progress dialog with the saving message and makes it non-cancelable.
 */
package com.veldevo.coverphotocam.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.veldevo.coverphotocam.R;

/**
 * Shown while SaveToGalleryService renders the cover. CoverMakerFragment dismisses it.
 */
public class SavingDialogFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setIndeterminate(true);
    dialog.setMessage(getString(R.string.saving));
    // Set on the fragment, not the dialog, so back presses and outside touches cannot close it;
    // only a dismiss call from code does.
    setCancelable(false);
    return dialog;
  }
}
