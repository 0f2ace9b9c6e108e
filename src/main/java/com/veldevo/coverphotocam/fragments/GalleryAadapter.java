/*
 * A cursor adapter whose rows are bare ImageViews: newView builds the view, and bindView reads the
 * row's file path through GalleryItem and shows the decoded bitmap, reusing it from a map keyed by
 * path.
 */
package com.veldevo.coverphotocam.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.veldevo.coverphotocam.model.GalleryItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One row a saved cover, showing its picture. Decoded pictures are kept by path until onDestroy.
 */
public class GalleryAadapter extends CursorAdapter {

  /**
   * Gains one entry for each distinct path it decodes and drops none before onDestroy, so a path
   * bound twice is decoded only once.
   */
  private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

  public GalleryAadapter(Context context, Cursor c, int flags) {
    super(context, c, flags);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    ImageView imageView = new ImageView(context);
    imageView.setAdjustViewBounds(true);
    // Full width with wrapped height; adjustViewBounds lets the height follow the picture's aspect
    // ratio.
    imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
        AbsListView.LayoutParams.WRAP_CONTENT));
    return imageView;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    String path = GalleryItem.loadFromCursor(cursor).getFilePath();
    Bitmap bitmap = bitmaps.get(path);
    // A null path, or a file BitmapFactory cannot decode, leaves bitmap null. Nothing is cached
    // then, so the decode is tried again on the next bind and the recycled view is cleared.
    if (bitmap == null && path != null) {
      bitmap = BitmapFactory.decodeFile(path);
      if (bitmap != null) {
        bitmaps.put(path, bitmap);
      }
    }
    ((ImageView) view).setImageBitmap(bitmap);
  }

  public void onDestroy() {
    bitmaps.clear();
  }
}
