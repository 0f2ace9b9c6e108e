/*
 * Builds the content Uris of the three tables from one authority; each table name is also the path
 * segment the provider matches.
 */
package com.veldevo.coverphotocam.provider;

import android.net.Uri;

/**
 * The Uris of the app's tables, served by CpcProvider.
 */
public class CpcContracts {

  public static final String AUTHORITY = "com.veldevo.coverphotocam";

  public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

  public static class Frames {
    public static final String TABLE = "frames";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
  }

  public static class Drafts {
    public static final String TABLE = "drafts";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
  }

  public static class Gallery {
    public static final String TABLE = "gallery";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
  }
}
