/*
 * Serves three SQLite tables behind one UriMatcher. Every public method first turns the Uri into a
 * code, which picks the table from TABLES and tells a whole table from a single row; whereFor and
 * argsFor then add the row's id to the selection. onCreate builds the database helper before any
 * other call, and the database itself opens on first use.
 */
package com.veldevo.coverphotocam.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Frames, drafts and gallery rows on SQLite. Inserts stamp created_at and updated_at, updates
 * stamp updated_at, and every change notifies its Uri.
 */
public class CpcProvider extends ContentProvider {

  private static final String DB_NAME = "coverphotocam.db";
  private static final int DB_VERSION = 1;

  private static final String[] TABLES = { CpcContracts.Frames.TABLE, CpcContracts.Drafts.TABLE,
      CpcContracts.Gallery.TABLE };

  private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    // Even codes are a table, odd codes one row of it; code / 2 indexes TABLES.
    for (int i = 0; i < TABLES.length; i++) {
      // For example, gallery at index 2 gets code 4 for the table and 5 for gallery/#; 5 / 2 is 2
      // and 5 % 2 is 1.
      MATCHER.addURI(CpcContracts.AUTHORITY, TABLES[i], i * 2);
      MATCHER.addURI(CpcContracts.AUTHORITY, TABLES[i] + "/#", i * 2 + 1);
    }
  }

  private static class DbHelper extends SQLiteOpenHelper {

    DbHelper(Context context) {
      super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE frames (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, serialized_data TEXT,"
          + " is_custom_frame INTEGER DEFAULT 0, created_at INTEGER, updated_at INTEGER)");
      db.execSQL("CREATE TABLE drafts (_id INTEGER PRIMARY KEY AUTOINCREMENT, frame_id INTEGER, serialized_data TEXT,"
          + " created_at INTEGER, updated_at INTEGER)");
      db.execSQL("CREATE TABLE gallery (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT, _data TEXT,"
          + " mime_type TEXT, created_at INTEGER, updated_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
  }

  private DbHelper helper;

  @Override
  public boolean onCreate() {
    // Only builds the helper; the file opens lazily on the first getReadableDatabase or
    // getWritableDatabase call.
    helper = new DbHelper(getContext());
    return true;
  }

  private static int match(Uri uri) {
    int code = MATCHER.match(uri);
    if (code == UriMatcher.NO_MATCH) {
      // Every entry point calls this first, so an unknown Uri fails before any database access.
      throw new IllegalArgumentException("Unknown uri " + uri);
    }
    return code;
  }

  /**
   * On a row Uri the selection is narrowed to its id, which goes in as one more argument.
   */
  private static String whereFor(Uri uri, String selection) {
    if (match(uri) % 2 == 0) {
      return selection;
    }
    // The parentheses keep an OR in the caller's selection from escaping the id filter. For
    // frames/7 with "name=?", this gives "(name=?) AND _id=?", and argsFor appends "7" to the
    // args.
    return TextUtils.isEmpty(selection) ? "_id=?" : "(" + selection + ") AND _id=?";
  }

  private static String[] argsFor(Uri uri, String[] selectionArgs) {
    if (match(uri) % 2 == 0) {
      return selectionArgs;
    }
    // A null selectionArgs counts as empty, so a bare row Uri gets a single argument holding its
    // id.
    int n = selectionArgs == null ? 0 : selectionArgs.length;
    String[] args = new String[n + 1];
    if (n > 0) {
      System.arraycopy(selectionArgs, 0, args, 0, n);
    }
    args[n] = String.valueOf(ContentUris.parseId(uri));
    return args;
  }

  private void notifyChange(Uri uri) {
    getContext().getContentResolver().notifyChange(uri, null);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Cursor c = helper.getReadableDatabase().query(TABLES[match(uri) / 2], projection, whereFor(uri, selection),
        argsFor(uri, selectionArgs), null, null, sortOrder);
    // Ties the cursor to the Uri, so a change notified on the Uri or on one of its rows makes the
    // cursor report a change.
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override
  public String getType(Uri uri) {
    String table = TABLES[match(uri) / 2];
    // frames gives vnd.android.cursor.dir/vnd.com.veldevo.coverphotocam.frames, and frames/3 gives
    // the cursor.item form.
    return (match(uri) % 2 == 0 ? "vnd.android.cursor.dir/vnd." : "vnd.android.cursor.item/vnd.")
        + CpcContracts.AUTHORITY + "." + table;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    int code = match(uri);
    if (code % 2 != 0) {
      throw new IllegalArgumentException("Insert into a table, not a row: " + uri);
    }
    // Copied so the caller's values stay unchanged; the stamps below override any created_at or
    // updated_at the caller passed.
    ContentValues row = new ContentValues(values);
    long now = System.currentTimeMillis();
    row.put("created_at", now);
    row.put("updated_at", now);
    long id = helper.getWritableDatabase().insert(TABLES[code / 2], null, row);
    // SQLite reports a failed insert as -1, and nothing is notified then.
    if (id == -1) {
      return null;
    }
    Uri rowUri = ContentUris.withAppendedId(uri, id);
    notifyChange(rowUri);
    return rowUri;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    ContentValues row = new ContentValues(values);
    // created_at is left alone, so it keeps the insert time.
    row.put("updated_at", System.currentTimeMillis());
    int count = helper.getWritableDatabase().update(TABLES[match(uri) / 2], row, whereFor(uri, selection),
        argsFor(uri, selectionArgs));
    notifyChange(uri);
    return count;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int count = helper.getWritableDatabase().delete(TABLES[match(uri) / 2], whereFor(uri, selection),
        argsFor(uri, selectionArgs));
    notifyChange(uri);
    return count;
  }
}
