/*
 * Gives BaseFramesFragment a loader for frames whose is_custom_frame is 0, ordered by creation
 * time from oldest to newest. Everything else about the list comes from the base class.
 */
package com.veldevo.coverphotocam.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.veldevo.coverphotocam.model.NamedFrame;
import com.veldevo.coverphotocam.provider.CpcContracts;

public class FBClassicFramesFragment extends BaseFramesFragment {

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selection = "is_custom_frame=?";
		String[] selectionArgs = { String.valueOf(0)};
	 	CursorLoader loader = new CursorLoader(getActivity(), CpcContracts.Frames.CONTENT_URI,NamedFrame.FULL_PROJECTION,selection, selectionArgs,"created_at asc");
	 	return loader;
	}
	
	
}
