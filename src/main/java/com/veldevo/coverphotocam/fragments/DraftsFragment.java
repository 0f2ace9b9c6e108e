/*
 * Lists saved drafts, newest update first, through a cursor loader that restarts on each resume.
 * When a load finishes, it sets the action bar subtitle to the draft count and either puts a new
 * adapter over the fresh cursor or shows the empty view. Tapping a row opens the cover editor with
 * the draft's URI and the color its card was drawn in. cleanUpAdapter runs before the view is
 * rebuilt, before each new adapter and when the view is destroyed, so each adapter's thread pool
 * gets shut down.
 */
package com.veldevo.coverphotocam.fragments;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import com.veldevo.coverphotocam.activities.CoverMakerActivity;
import com.veldevo.coverphotocam.model.Draft;
import com.veldevo.coverphotocam.provider.CpcContracts;

public class DraftsFragment extends UserHomeBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private View rootView;
	private AbsListView mListView;
	private View emptyView;
	private static final int LOADER_ID = 6001;
	private DraftsAdapter adapter;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Drops any adapter left over from an earlier view, using the list it was attached to,
		// before mListView is replaced.
		cleanUpAdapter();
		rootView = inflater.inflate(R.layout.fragment_drafts, null, false);
		mListView = (AbsListView) rootView.findViewById(R.id.fragment_drafts_listview);
		emptyView = rootView.findViewById(android.R.id.text1);
		// Clears the subtitle until a finished load sets the count.
		getSherlockActivity().getSupportActionBar().setSubtitle("");
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restart instead of init, so the drafts are queried again each time the fragment resumes.
		getLoaderManager().restartLoader(LOADER_ID, null, this);
	}
	
	@Override
 	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = new CursorLoader(getSherlockActivity(), CpcContracts.Drafts.CONTENT_URI,Draft.FULL_PROJECTION,null,null,"updated_at desc");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int count= cursor.getCount();
		// Zero drafts shows the empty string. Otherwise the plural resource is used; for example,
		// a count of 3 selects the plural form for 3 and formats 3 into it.
		String text = getResources().getString(R.string.empty);
		if(count>0) {
			text = getSherlockActivity().getResources().getQuantityString(R.plurals.drafts_plural, count, count);
		}
		getSherlockActivity().getSupportActionBar().setSubtitle(text);
		// The adapter of the earlier cursor goes first, with its pool.
		cleanUpAdapter();
		if(cursor.getCount() > 0) {
			this.adapter = new DraftsAdapter(getSherlockActivity(), cursor, 0);
			mListView.setAdapter(adapter);
			mListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(getActivity(), CoverMakerActivity.class);		 
					// id comes from DraftsAdapter.getItemId, which is the draft's own id, appended
					// to the drafts URI.
					i.putExtra(CoverMakerActivity.EXTRA_INTENT_DRAFT_URI, ContentUris.withAppendedId(CpcContracts.Drafts.CONTENT_URI, id));
					// Uses the same position-modulo rule as DraftsAdapter.bindView, so the editor
					// opens in the card's color.
					i.putExtra(CoverMakerActivity.EXTRA_INTENT_COLOR, Color.parseColor(BaseFramesAdapter.COLORS[position % BaseFramesAdapter.COLORS.length]));
					startActivity(i);
				}
			});
		} else {
			mListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		
	}
	
	@Override
	public void onDestroyView() {
		cleanUpAdapter();
		super.onDestroyView();
	}
	
	private void cleanUpAdapter() {
		if(adapter != null) {
			// Marks the data invalid, shuts down the adapter's thread pool, then detaches the
			// adapter from the list.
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
