/*
 * Offers the user a move to the collage-flow feature through an alert dialog. The positive button
 * asks the hosting activity to go there, and the negative button asks it to dismiss the dialog.
 * Both handlers cast the activity to UserHomeActivity, so this dialog must be hosted by that
 * activity or a click throws ClassCastException.
 */
package com.veldevo.coverphotocam.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.activities.UserHomeActivity;

public class MoveToCollageFlowDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_collage_flow).setTitle(R.string.collage_flow)
				.setPositiveButton(R.string.download_collageflow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((UserHomeActivity) getActivity()).goToCollageFlow();
					}
				}).setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((UserHomeActivity) getActivity()).dismissCollageFlowDialog();
					}
				}).setMessage(R.string.move_to_collage_flow).create();

	}
}
