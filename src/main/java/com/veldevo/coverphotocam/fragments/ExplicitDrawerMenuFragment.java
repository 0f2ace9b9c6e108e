/*
 * Hosts the drawer menu list, keeps track of the checked row, and reports each selection to the
 * host activity, which must implement Callbacks because onAttach casts it. A content observer is
 * registered in onCreate and unregistered in onDestroy. When frames, gallery entries or drafts
 * change, it refreshes the adapter's counts on the UI thread. The checked row survives recreation
 * through the saved-state bundle, and onResume reports it again so the host can show the matching
 * content.
 */
package com.veldevo.coverphotocam.fragments;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.provider.CpcContracts;

public class ExplicitDrawerMenuFragment extends SherlockFragment implements AdapterView.OnItemClickListener {
	public static interface Callbacks {
		public void onExplicitDrawerMenuFragmentItemSelected(int position);
	}
	
	/**
	 * Key for the checked row index in the saved-state bundle.
	 */
	private static final String BUNDLE_KEY_ACTIVATED_ITEM = "ExplicitDrawerMenuFragment.BUNDLE_KEY_ACTIVATED_ITEM";
	private ListView mListView = null;
	private DrawerMenuAdapter adapter = null;
	private Callbacks callbacks = null;
	/**
	 * Index of the checked row. It starts at 0, the first menu item.
	 */
	private int currentlyAcitvatedItem = 0;
	private ContentObserver galleryChangeObserver = null;
	public void setCallbacks(Callbacks callbacks) {
		this.callbacks= callbacks;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a null handler, onChange runs on the thread that delivers the notification, so the
		// refresh is posted to the UI thread.
		this.galleryChangeObserver = new ContentObserver(null) {
			@Override
			public boolean deliverSelfNotifications() {
				return false;
			}
			
			@Override
			public void onChange(boolean selfChange) {				
				// The adapter exists only after onCreateView, so changes that arrive earlier are
				// ignored.
				if(ExplicitDrawerMenuFragment.this.adapter != null) {
					getSherlockActivity().runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							ExplicitDrawerMenuFragment.this.adapter.notifyDataSetChanged();
						}
					});
				}
			}
		};
		// The frames, gallery and drafts URIs and their descendants are watched, so each change
		// refreshes the counts here.
		getSherlockActivity().getContentResolver().registerContentObserver(CpcContracts.Frames.CONTENT_URI, true, galleryChangeObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(CpcContracts.Gallery.CONTENT_URI, true, galleryChangeObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(CpcContracts.Drafts.CONTENT_URI, true, galleryChangeObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = (ListView) inflater.inflate(R.layout.fragment_explicit_drawer_menu,
                null);
		adapter = new DrawerMenuAdapter(getSherlockActivity());
		mListView.setAdapter(adapter);		
		mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        if (savedInstanceState != null) {
        	// Restores the checked row after recreation, or uses 0 when the bundle lacks the key.
        	currentlyAcitvatedItem = savedInstanceState.getInt(BUNDLE_KEY_ACTIVATED_ITEM, 0);
        }
        
        mListView.setItemChecked(currentlyAcitvatedItem, true);
        
        return mListView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the current row on every resume, not only after a tap, so the host content
		// follows the restored selection.
		setItemSelected(currentlyAcitvatedItem);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		setItemSelected(position);
		
	}

	private void setItemSelected(int position) {
		// Stored before the callback runs, so onSaveInstanceState saves the latest selection.
		currentlyAcitvatedItem = position;
		mListView.setItemChecked(position, true);
		if(callbacks != null) {
			callbacks.onExplicitDrawerMenuFragmentItemSelected(position);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(BUNDLE_KEY_ACTIVATED_ITEM, currentlyAcitvatedItem);
		super.onSaveInstanceState(outState);
	}
	
	public DrawerMenuAdapter getAdapter() {
		return this.adapter;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement Callbacks, and replaces any
		// listener given earlier through setCallbacks.
		this.callbacks = (Callbacks) activity;
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the one observer that was registered for all three URIs in onCreate.
		getSherlockActivity().getContentResolver().unregisterContentObserver(galleryChangeObserver);
		super.onDestroy();
	}

}
