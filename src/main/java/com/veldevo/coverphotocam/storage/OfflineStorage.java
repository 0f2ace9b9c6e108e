/*
 * Keeps a process-wide array of OfflineItem, loaded once from JSON in shared preferences when the
 * singleton is first built. getInstance uses the preferences from its first call and ignores later
 * ones. addItem changes only memory, so persist must follow to store it. deleteItem writes back by
 * itself, but only when the item was found. A null array stands for no items in getCount, hasItems
 * and itemAt.
 */
package com.veldevo.coverphotocam.storage;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

/**
 * Keeps a list of offline items, persisted as json in shared preferences.
 */
public class OfflineStorage {
	private static final String TAG = "OfflineStorage";
	private static OfflineStorage _storage = null;
	private SharedPreferences prefs = null;
	private static final String OFFLINE_ITEMS_KEYS = "offline_items";
	private OfflineItem[] offlineItems = null;
	private OfflineStorage(SharedPreferences prefs) {
		this.prefs = prefs;
		loadResources();
	}
	
	public synchronized static OfflineStorage getInstance(SharedPreferences prefs) {
		if (_storage == null) {
			_storage = new OfflineStorage(prefs);
		}
		
		return _storage;
	}

	public boolean accessible() {
		return false;
	}

	public boolean hasItems() {
		return (offlineItems!=null) && ( offlineItems.length > 0 );
	}
	
	/**
	 * loads the json stored items from shared preferences
	 */
	private void loadResources() {
		String offlineItemsStr= prefs.getString(OFFLINE_ITEMS_KEYS, null);
		// With nothing stored, the array stays null until the first addItem.
		if(offlineItemsStr!=null) {
			Gson gson = new Gson();
			offlineItems = gson.fromJson(offlineItemsStr, OfflineItem[].class);
		}
	}
	
	public void addItem(OfflineItem item) {
		if(offlineItems == null) {
			offlineItems= new OfflineItem[1];
		}else {
			// Each add copies the whole array into one a slot longer, and the item fills the new
			// last slot.
			offlineItems= incrementArraySize();
		}
		
		offlineItems[offlineItems.length-1] = item;
	}
	
	private OfflineItem[] incrementArraySize() {
		OfflineItem[] tempArray = new OfflineItem[offlineItems.length + 1];
		for (int i = 0; i < offlineItems.length; i++) {
			tempArray[i] = offlineItems[i];
		}	
		
		return tempArray;
	}

	/**
	 * persists the json to shared preference
	 */
	public void persist() {	
		Gson gson = new Gson();
		String offlineItemsStr = gson.toJson(offlineItems);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(OFFLINE_ITEMS_KEYS, offlineItemsStr);
		// commit writes synchronously, blocking the caller until the preferences are saved.
		editor.commit();
	}
	
	public int getCount() {
		return (offlineItems!=null)?offlineItems.length:0;
	}
	
	public OfflineItem itemAt(int position){
		return (offlineItems!=null)?offlineItems[position]:null;
	}

	public void deleteItem(OfflineItem offlineItem) {
		// Builds a copy one shorter that skips entries equal to the item, e.g. deleting B from
		// [A,B,C] gives [A,C].
		OfflineItem[] newItems = new OfflineItem[offlineItems.length - 1];
		int j = 0;
		boolean notFound = false;
		for (int i = 0; i < offlineItems.length; i++) {
			if (offlineItems[i].equals(offlineItem) == false) {
				// A third kept entry with only two slots means nothing matched, e.g. deleting D
				// from [A,B,C] keeps A and B and then hits C at j == 2. The item is logged, and
				// memory and storage stay unchanged.
				if (j == (offlineItems.length - 1)) {
					Log.e(TAG, "offline item could not be found:"+ offlineItem.toString());
					notFound = true;
					break;
				}
				newItems[j++] = offlineItems[i];
			}
		}
		
		if(!notFound) {
			offlineItems = newItems;
			persist();
		}
	}
}
