/*
 * Shows every stored gallery picture in a list, newest updated first, with the picture count as
 * the action bar subtitle. The view is built in onCreateView, and the data is reloaded through the
 * loader each time the fragment resumes. When a load finishes, the cursor is wrapped in an adapter
 * and the fragment switches between the list and an empty view. A tap opens the full-screen
 * viewer. The adapter is released both before a view is rebuilt and when the view is destroyed.
 */
package com.veldevo.coverphotocam.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.activities.GalleryViewerActivity;
import com.veldevo.coverphotocam.model.GalleryItem;
import com.veldevo.coverphotocam.provider.CpcContracts;

public class GalleryFragment extends UserHomeBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	private static final int LOADER_ID = 7001;
	private GalleryAadapter adapter;
	private View rootView;
	private AbsListView mListView;
	private View emptyView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Releases any adapter left from an earlier view, so a rebuilt view never keeps the
		// previous cursor-backed adapter.
		cleanUpAdapter();
		rootView = inflater.inflate(R.layout.fragment_gallery, null, false);
		mListView = (AbsListView) rootView.findViewById(R.id.fragment_gallery_listview);
		emptyView = rootView.findViewById(android.R.id.text1);
		
		// clear subtitle
		getSherlockActivity().getSupportActionBar().setSubtitle("");
		
		return rootView;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No selection is given, so all gallery rows are loaded; ordering by updated_at descending
		// puts the most recently changed picture at position 0.
		return new CursorLoader(getSherlockActivity(), CpcContracts.Gallery.CONTENT_URI, GalleryItem.FULL_PROJECTION, null, null, "updated_at desc");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarting rather than initialising runs a fresh query on every resume, so pictures
		// added while the fragment was in the background appear.
		getLoaderManager().restartLoader(LOADER_ID, null, this);		
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int itemsCount = cursor.getCount();
		// Zero rows show the plain empty string; for 3 rows the plural resource gets 3 both as the
		// quantity and as the format argument, giving the count text.
		String itemsText = getResources().getString(R.string.empty);
		if (itemsCount > 0) {
			itemsText = getSherlockActivity().getResources().getQuantityString(R.plurals.pictures_plural, itemsCount, itemsCount);
		}

		// display subtitle
		getSherlockActivity().getSupportActionBar().setSubtitle(itemsText);
		
		if (cursor.getCount() > 0){
			// Each finished load builds a new adapter around the delivered cursor.
			adapter = new GalleryAadapter(getSherlockActivity(), cursor, 0);	
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), GalleryViewerActivity.class);
					// Only the list position is passed, not the row id.
					intent.putExtra(GalleryViewerActivity.EXTRA_INTENT_START_FROM, position);
					startActivity(intent);
				}
			});
			mListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			// The text1 view is shown only when the query returned no rows; otherwise it is hidden
			// behind the list.
			mListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onDestroyView() {
		cleanUpAdapter();
		// The adapter is released before the superclass tears down the view, while mListView still
		// refers to the live list.
		super.onDestroyView();
	}

	/**
	 * Invalidates the data, lets the adapter free its resources, detaches it from the list and
	 * nulls the field, so a second call does nothing.
	 */
	private void cleanUpAdapter(){
		if (adapter != null){
			adapter.notifyDataSetInvalidated();
			adapter.onDestroy();
			mListView.setAdapter(null);
			adapter = null;
		}		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
