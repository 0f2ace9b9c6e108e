/*
 * Lists frames whose is_custom_frame is 1, most recently updated first, and adds a menu action
 * that creates a new frame. After each load it installs a long-press handler: a frame still used
 * by any draft only gets a warning, while an unused frame offers edit or delete. A delete goes
 * through NamedFrameDbOps and then restarts the loader so the list refreshes. The add action is
 * hidden while the drawer is open.
 */
package com.veldevo.coverphotocam.fragments;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.activities.CustomCoverCreatorActivity;
import com.veldevo.coverphotocam.model.Draft;
import com.veldevo.coverphotocam.model.NamedFrame;
import com.veldevo.coverphotocam.model.NamedFrameDbOps;
import com.veldevo.coverphotocam.provider.CpcContracts;

public class FBCustomFramesFragment extends BaseFramesFragment {

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selection = "is_custom_frame=?";
		String[] selectionArgs = { String.valueOf(1)};
		CursorLoader loader = new CursorLoader(getActivity(), CpcContracts.Frames.CONTENT_URI,NamedFrame.FULL_PROJECTION,selection, selectionArgs, "updated_at desc");
	 	return loader;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_custom_frames, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {	
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override	
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		// Set again after every load, so the handler stays on the current list.
		this.absListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {
				// Reloads the frame from its URI using the row id, and the dialog acts on that
				// stored frame.
				final NamedFrame frame = NamedFrame.fromUri(ContentUris.withAppendedId(CpcContracts.Frames.CONTENT_URI, id),getSherlockActivity().getContentResolver());
				String selection = "frame_id=?";
				String[] selectionArgs = { String.valueOf(frame.getId())};
				// Looks up drafts that use this frame. If there is any such draft, the edit and
				// delete options are not offered.
				Cursor draftsCursor = getSherlockActivity().getContentResolver().query(CpcContracts.Drafts.CONTENT_URI, Draft.FULL_PROJECTION, selection, selectionArgs, null);
				// Highlights the row while the dialog is open; cancelling removes the highlight.
				view.setActivated(true);
				AlertDialog.Builder options = new AlertDialog.Builder(getSherlockActivity());
				// The cursor is closed on both branches once its count has been read.
				if(draftsCursor.getCount() > 0 ) {
					draftsCursor.close();
					options.setTitle(R.string.warning);
					options.setMessage(R.string.drafts_pending);
				} else {
					draftsCursor.close();
					options.setTitle(R.string.options);
					options.setItems(R.array.existing_custom_frame_edit_options, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Row 0 of the options array edits the frame and row 1 deletes it. Any
							// other row only dismisses the dialog.
							if(which == 0) {
								Intent intent = new Intent(getSherlockActivity(), CustomCoverCreatorActivity.class);
								// Passing the frame id makes the creator open this frame, while
								// the add action below passes no id.
								intent.putExtra(CustomCoverCreatorActivity.EXTRA_INTENT_FRAME_ID, id);
								// Same color as the row, using the position modulo the number of
								// colors.
								intent.putExtra(CustomCoverCreatorActivity.EXTRA_INTENT_FRAME_COLOR, Color.parseColor(BaseFramesAdapter.COLORS[position % BaseFramesAdapter.COLORS.length]));
								startActivity(intent);
							} else if(which==1) {
								NamedFrameDbOps ops = new NamedFrameDbOps();
								ops.delete(frame, getSherlockActivity().getContentResolver());
								// Reloads the list so the deleted frame no longer appears.
								restartLoader();
							}
							dialog.dismiss();
						}
					})	;
				}
				options.setCancelable(true);
				options.setOnCancelListener(new DialogInterface.OnCancelListener() {							
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling by the back key or an outside tap removes the row's
						// highlight.
						dialog.dismiss();
						view.setActivated(false);								
					}
				});
				options.show();
				// Returning true consumes the long press.
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The add action starts the creator with no frame id. Any other item goes to the base
		// class.
		if(item.getItemId() == R.id.menu_custom_frame_add ) {
			Intent intent = new Intent(getSherlockActivity(), CustomCoverCreatorActivity.class);
			startActivity(intent);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onDrawerState(boolean opened, Menu menu) {
		super.onDrawerState(opened, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_custom_frame_add);
		if(menuItem != null) {
			// The add action is visible only while the drawer is closed.
			menuItem.setVisible(!opened);
		}
	}
	

}
