/*
 * Shows one gallery picture full screen. The item comes either from the constructor or, after the
 * fragment is recreated, from a provider lookup by the id kept in saved state. The picture is
 * loaded from its file path, and a dark gray fill stands in when the path is empty or the file no
 * longer exists.
 */
package com.veldevo.coverphotocam.fragments;

import android.content.ContentUris;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.model.GalleryItem;
import com.veldevo.coverphotocam.provider.CpcContracts;

import java.io.File;

public class GalleryItemViewFragment extends SherlockFragment {
	private static final String BUNDLE_GALLERY_ITEM_ID = "GalleryItemViewFragment.BUNDLE_GALLERY_ITEM_ID";
	private ImageView imageView = null;
	private GalleryItem galleryItem = null;
	private long galleryItemId;
	
	/**
	 * The framework calls this constructor when it recreates the fragment; galleryItem stays null
	 * until onCreateView restores it from saved state.
	 */
	public GalleryItemViewFragment(){
		this.imageView = null;
		this.galleryItem = null;
		this.galleryItemId = 0;
	}
	
	public GalleryItemViewFragment(GalleryItem item){
		this.imageView = null;
		this.galleryItem = item;
		this.galleryItemId = galleryItem.getId();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_view_gallery_item, null, false);
		imageView = (ImageView) rootView.findViewById(R.id.fragment_view_gallery_item_iv);

		// Only the row id survives recreation, so the item is re-read from the provider at the
		// gallery URI with that id appended.
		if (savedInstanceState != null){
			galleryItemId = savedInstanceState.getLong(BUNDLE_GALLERY_ITEM_ID);
			galleryItem = GalleryItem.fromUri(ContentUris.withAppendedId(CpcContracts.Gallery.CONTENT_URI, galleryItemId), getSherlockActivity().getContentResolver());
		}
		
		// Both checks are needed: an empty path and a path whose file was deleted both fall back
		// to the placeholder.
		if (!TextUtils.isEmpty(galleryItem.getFilePath()) && new File(galleryItem.getFilePath()).exists()){
			imageView.setImageURI(Uri.fromFile(new File(galleryItem.getFilePath())));
		} else {
			imageView.setImageDrawable(new ColorDrawable(Color.DKGRAY));
		}
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the id is saved; onCreateView rebuilds the whole item from it.
		outState.putLong(BUNDLE_GALLERY_ITEM_ID, galleryItemId);
		super.onSaveInstanceState(outState);
	}
}
