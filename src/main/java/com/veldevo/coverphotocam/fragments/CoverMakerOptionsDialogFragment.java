/*
 * Shows a titled list dialog of options for a picture already placed in a cover, and passes the
 * tapped row to one of three callbacks. The callbacks object comes from the constructor or from
 * setCallbacks, and it must be set before a row is tapped because the click handler calls it
 * directly.
 */
package com.veldevo.coverphotocam.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.veldevo.coverphotocam.R;

public class CoverMakerOptionsDialogFragment extends DialogFragment {
	public static interface CoverMakerOptionsDialogFragmentCallbacks {
		public void onEdit();
		public void onReplace();
		public void onRemove();
	}
	
	private CoverMakerOptionsDialogFragmentCallbacks callbacks = null;

	/**
	 * Leaves callbacks null, so setCallbacks must be called before the dialog is used.
	 */
	public CoverMakerOptionsDialogFragment() {
		super();
	}
	
	public CoverMakerOptionsDialogFragment(CoverMakerOptionsDialogFragmentCallbacks callbacks) {
		super();
		this.callbacks = callbacks;
	}
	
	public void setCallbacks(CoverMakerOptionsDialogFragmentCallbacks callbacks) {
		this.callbacks = callbacks;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(R.string.options)
	    .setItems(R.array.existing_picture_edit_options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row index follows the order of the string array, not the interface's method
				// order: row 0 replaces, row 1 removes and row 2 edits.
				switch(which) {
				case 0 : callbacks.onReplace(); break;
				case 1 : callbacks.onRemove(); break;
				case 2 : callbacks.onEdit(); break;
				default: new IllegalArgumentException("Illegal option to process");
				}
			}
		})
	    ;
		
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
}
