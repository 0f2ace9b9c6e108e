/*
 * Shows every gallery row, newest first, as swipeable pages backed by a cursor from
 * CpcContracts.Gallery. The loader restarts on each resume and after a delete. Each finished load
 * builds a new GalleryViewPagerAdapter and jumps to startFrom, the zero-based page to show, while
 * pageNumber is the one-based page shown in the counter. The options menu is rebuilt on every page
 * change to update the counter and point the share action at the current image's file.
 */
package com.veldevo.coverphotocam.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.fragments.GalleryViewPagerAdapter;
import com.veldevo.coverphotocam.model.GalleryDbOps;
import com.veldevo.coverphotocam.model.GalleryItem;
import com.veldevo.coverphotocam.provider.CpcContracts;

import java.io.File;

public class GalleryViewerActivity extends SherlockFragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	public static final String EXTRA_INTENT_VIEW_ALL = "GalleryViewerActivity.EXTRA_INTENT_VIEW_ALL";
	public static final String EXTRA_INTENT_VIEW_SINGLE_ITEM_ONLY = "GalleryViewerActivity.EXTRA_INTENT_VIEW_SINGLE_ITEM_ONLY";
	public static final String EXTRA_INTENT_START_FROM = "GalleryViewerActivity.EXTRA_INTENT_START_FROM";
	
	private static final int LOADER_ID = 8001;
	public static final String BUNDLE_START_FROM = "GalleryViewerActivity.BUNDLE_START_FROM";

	private GalleryViewPagerAdapter adapter;
	private ViewPager viewPager = null;
	private int startFrom = 0;
	private int pageNumber = 1;
	private int totalPages = 1;
	private ShareActionProvider shareActionProvider = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_viewer);
		viewPager = (ViewPager) findViewById(R.id.activity_gallery_viewer_pager);
		viewPager.setPageMargin(32);
		startFrom = getIntent().getIntExtra(EXTRA_INTENT_START_FROM, 0);
		// A saved page wins over the intent's start page.
		if (savedInstanceState != null) {
			startFrom = savedInstanceState.getInt(BUNDLE_START_FROM,
					startFrom);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Restarting rather than initialising reloads the rows on every resume, so changes made
		// elsewhere show up.
		getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Page positions follow this order, so position 0 is the most recently updated item.
		return new CursorLoader(this, CpcContracts.Gallery.CONTENT_URI,
				GalleryItem.FULL_PROJECTION, null, null, "updated_at desc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// When no rows are left, for example after deleting the last image, the viewer closes.
		if (cursor.getCount() == 0) {
			finish();
		} else {
			adapter = new GalleryViewPagerAdapter(getSupportFragmentManager(),
					cursor);
			// Example: startFrom 2 gives pageNumber 3 of totalPages, which is the cursor's row
			// count.
			pageNumber = startFrom + 1;
			totalPages = cursor.getCount();
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(startFrom, true);
			viewPager
					.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {

							// Kept as the page to show again when the rows reload on resume.
							startFrom = position;
							pageNumber = position + 1;
							invalidateOptionsMenu();

						}
					});
			invalidateOptionsMenu();

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The pager's visible page becomes startFrom when the activity is recreated.
		outState.putInt(BUNDLE_START_FROM, viewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Rebuilt on each invalidateOptionsMenu so the counter and share target follow the current
		// page.
		menu.clear();
		getSupportMenuInflater().inflate(R.menu.menu_gallery_viewer, menu);
		View counterItem = menu.findItem(R.id.menu_gallery_viewer_count)
				.getActionView();
		updateCounter(counterItem);

		// adapter is null from a delete until the next load finishes, so no share intent is set in
		// that gap.
		if (adapter != null && pageNumber >= 1) {

			shareActionProvider = (ShareActionProvider) menu.findItem(
					R.id.menu_gallery_viewer_share_action).getActionProvider();

			// pageNumber is one-based, hence the minus one to get the adapter position.
			long itemId = adapter.getItemId(pageNumber - 1);

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);

			GalleryItem item = GalleryItem.fromUri(
					ContentUris.withAppendedId(CpcContracts.Gallery.CONTENT_URI, itemId),
					getContentResolver());

			// The image is shared as a file Uri built from its stored path and typed as JPEG.
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(item.getFilePath())));
			shareIntent.setType("image/jpeg");

			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareActionProvider.setShareIntent(shareIntent);
		}
		return true;
	}

	/**
	 * Writes totalPages and pageNumber into the two text views of the counter's action view.
	 */
	private void updateCounter(View counterItem) {
		TextView totalTextView = (TextView) counterItem
				.findViewById(R.id.menu_gallery_counter_total);
		TextView counterTextView = (TextView) counterItem
				.findViewById(R.id.menu_gallery_counter_count);
		totalTextView.setText(String.valueOf(totalPages));
		counterTextView.setText(String.valueOf(pageNumber));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;

		if (item.getItemId() == android.R.id.home) {
			finish();

		} else if (item.getItemId() == R.id.menu_gallery_viewer_delete) {
			GalleryDbOps dbOps = new GalleryDbOps();
			if (adapter != null) {
				long itemId = adapter.getItemId(pageNumber - 1);
				if (itemId != -1) {
					GalleryItem gallItem = GalleryItem.fromUri(
							ContentUris.withAppendedId(CpcContracts.Gallery.CONTENT_URI,
									itemId), getContentResolver());
					dbOps.delete(gallItem, getContentResolver());

					// Reopens on the page before the deleted one. Deleting page 3 sets startFrom
					// to 1, which is page 2; deleting page 1 gives -1, clamped to 0.
					startFrom = pageNumber - 2;
					if (startFrom < 0)
						startFrom = 0;
					// Lowered here; the next load sets it again from the new row count.
					totalPages--;
					adapter = null;

					// The pager is detached and the adapter dropped so nothing reads the old
					// cursor while the loader reloads.
					viewPager.setAdapter(null);
					getSupportLoaderManager().restartLoader(LOADER_ID, null,
							GalleryViewerActivity.this);

				}
			}
			ret = super.onOptionsItemSelected(item);
		} else if (item.getItemId() == R.id.menu_gallery_viewer_view_in_others) {
			// adapter is null while the gallery is being reloaded
			if (adapter != null) {
				long itemId = adapter.getItemId(pageNumber - 1);

				GalleryItem gallItem = GalleryItem.fromUri(
						ContentUris.withAppendedId(CpcContracts.Gallery.CONTENT_URI, itemId),
						getContentResolver());
				// Opens the current image's file in any app that handles JPEG views.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(gallItem.getFilePath())), "image/jpeg");
				startActivity(intent);
			}
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

}
