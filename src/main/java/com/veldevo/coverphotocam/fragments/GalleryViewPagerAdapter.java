/*
 * Feeds the gallery viewer's pager from a cursor. Each page is a new GalleryItemViewFragment built
 * from the row at that position, and the page count is the cursor's row count.
 */
package com.veldevo.coverphotocam.fragments;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.veldevo.coverphotocam.model.GalleryItem;

public class GalleryViewPagerAdapter extends FragmentPagerAdapter {
	private Cursor cursor = null;
	
	public GalleryViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public GalleryViewPagerAdapter(FragmentManager fm, Cursor cursor) {
		this(fm);
		this.cursor = cursor;
	}

	@Override
	public Fragment getItem(int position) {
		// The row is read right after moving to the position, so the shared cursor's position is
		// changed by every call.
		cursor.moveToPosition(position);
		GalleryItem item = GalleryItem.loadFromCursor(cursor);
		return new GalleryItemViewFragment(item);
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public long getItemId(int position) {
		// Returning the row id lets FragmentPagerAdapter tie a cached fragment to the row rather
		// than to its index; a position outside the cursor gives -1.
		if (cursor.moveToPosition(position)){
			GalleryItem item = GalleryItem.loadFromCursor(cursor);
			return item.getId();
		} else {
			return -1;
		}
	}

}
