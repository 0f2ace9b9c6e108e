/*
 * Maps one gallery row to an object. fromUri queries a single URI with FULL_PROJECTION, and
 * loadFromCursor copies the columns by fixed position into a new item, setting the id and
 * timestamps through the DbObject setters.
 */
package com.veldevo.coverphotocam.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class GalleryItem extends DbObject {

  public static final String[] FULL_PROJECTION = new String[] { "_id", "file_path", "created_at",
      "updated_at" };

  /**
   * Positions in FULL_PROJECTION; they must stay in step with that array, since loadFromCursor
   * reads by index, not by column name.
   */
  public static final int CURSOR_INDEX_ID = 0;
  public static final int CURSOR_INDEX_FILE_PATH = 1;
  public static final int CURSOR_INDEX_CREATED_AT = 2;
  public static final int CURSOR_INDEX_UPDATED_AT = 3;

  /**
   * the file path
   */
  private String filePath;

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return filePath;
  }

  /**
   * @param filePath
   *          the filePath to set
   */
  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "GalleryItem [filePath=" + filePath + ", DbObject=" + super.toString() + "]";
  }

  public static GalleryItem fromUri(Uri uri, ContentResolver cr) {
    GalleryItem galleryItem = null;
    Cursor c = cr.query(uri, FULL_PROJECTION, null, null, null);

    if (c != null) {
      try {
        // Returns null when the query yields no cursor or no rows; only the first row is read.
        if (c.moveToFirst()) {
          galleryItem = loadFromCursor(c);
        }
      } finally {
        c.close();
      }
    }
    return galleryItem;
  }

  public static GalleryItem loadFromCursor(Cursor c) {
    GalleryItem item = new GalleryItem();
    item.setId(c.getLong(CURSOR_INDEX_ID));
    item.setCreatedAt(c.getLong(CURSOR_INDEX_CREATED_AT));
    item.setUpdatedAt(c.getLong(CURSOR_INDEX_UPDATED_AT));
    item.setFilePath(c.getString(CURSOR_INDEX_FILE_PATH));
    return item;
  }

}
