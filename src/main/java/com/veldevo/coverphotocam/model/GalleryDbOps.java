package com.veldevo.coverphotocam.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.veldevo.coverphotocam.provider.CpcContracts;

import java.io.File;

/**
 * Writes and deletes gallery rows through the ContentResolver.
 */
public class GalleryDbOps {

  private static final String TAG = "GalleryDbOps";

  /**
   * Save this gallery
   * 
   * @param galleryItem
   * @param cr
   * @return a new Gallery item with the id set on it
   */
  public GalleryItem save(GalleryItem galleryItem, ContentResolver cr) {
    ContentValues values = new ContentValues();
    values.put("file_path", galleryItem.getFilePath());
    // The path goes into both file_path and _data, and every item is recorded as image/jpeg.
    values.put("_data", galleryItem.getFilePath());
    values.put("mime_type", "image/jpeg");

    Uri uri = null;
    // An id of 0 means the item is not stored yet, so it is inserted. Any other id updates that
    // row.
    if (galleryItem.getId() == 0) {
      // insert it
      uri = cr.insert(CpcContracts.Gallery.CONTENT_URI, values);
    } else {
      // update it...
      uri = ContentUris.withAppendedId(CpcContracts.Gallery.CONTENT_URI, galleryItem.getId());
      cr.update(uri, values, null, null);
    }

    // Re-reads the row so the returned item reflects what the provider holds, including its id.
    return GalleryItem.fromUri(uri, cr);
  }

  /**
   * delete this gallery item and its file.
   */
  public void delete(GalleryItem galleryItem, ContentResolver cr) {
    File file = new File(galleryItem.getFilePath());

    if (file.exists()) {
      file.delete();
    }

    // delete the record.
    Uri uri = ContentUris.withAppendedId(CpcContracts.Gallery.CONTENT_URI, galleryItem.getId());
    cr.delete(uri, null, null);
  }

}
