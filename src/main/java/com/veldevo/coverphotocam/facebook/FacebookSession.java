/*
 * Keeps a Facebook Graph API session in SharedPreferences and uploads pictures to one named album.
 * The constructor rebuilds the user from stored JSON. saveSession runs a chain: store the access
 * token, fetch the user, then find or create the album and store its id, with each step calling
 * the next. uploadPhotoAt reads the token and that album id back from the preferences and posts
 * the file. request does all HTTP for the class; a failure while fetching the user or album is
 * logged, ends the chain, and leaves values stored earlier in place.
 */
package com.veldevo.coverphotocam.facebook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.veldevo.coverphotocam.services.CopyFileService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class FacebookSession {

  protected static final String TAG = "FacebookSession";

  /**
   * Preference key holding the raw JSON of the Graph "me" response; restoreToken parses it back
   * into a FacebookUser.
   */
  public static final String FB_USER_SHARED_PREFS_NAME = "fb_user";

  private SharedPreferences prefs = null;

  /**
   * Matched exactly against the names of the user's albums; if no album matches, one with this
   * name is created.
   */
  protected static final String COVER_PHOTO_CAM_ALBUM_NAME = "CoverPhotoCam Uploads";

  private static final String FB_ACCESS_TOKEN_SHARED_PREFS_NAME = "fb_access_token";

  private static final String FB_ALBUM_ID_SHARED_PREFS_NAME = "fb_album_id";

  /**
   * The Graph API's address is a setting in the same preferences, so runs can point it elsewhere.
   */
  public static final String GRAPH_URL_SHARED_PREFS_NAME = "graph_url";

  public static final String DEFAULT_GRAPH_URL = "http://graph.facebook.com/";

  private FacebookUser facebookUser;

  /**
   * Only prefs is stored. Restoring here lets getFacebookUser answer straight after a restart, or
   * return null if no user was ever saved.
   */
  public FacebookSession(SharedPreferences prefs, String appId, String appSecret) {
    this.prefs = prefs;

    restoreToken();
  }

  private void restoreToken() {
    String userStr = prefs.getString(FB_USER_SHARED_PREFS_NAME, null);
    if (userStr != null) {
      facebookUser = new Gson().fromJson(userStr, FacebookUser.class);
    }
  }

  /**
   * The Graph API's address, ending in a slash.
   */
  public String getGraphUrl() {
    return prefs.getString(GRAPH_URL_SHARED_PREFS_NAME, DEFAULT_GRAPH_URL);
  }

  /**
   * URL-encodes the stored token in UTF-8 so it can be put directly into a query string or a
   * url-encoded form.
   */
  private String token() throws IOException {
    return URLEncoder.encode(prefs.getString(FB_ACCESS_TOKEN_SHARED_PREFS_NAME, ""), "UTF-8");
  }

  public void saveSession(Bundle values) {
    // The token must be stored before fetchuser runs, because every later request reads it back
    // from prefs through token().
    prefs.edit().putString(FB_ACCESS_TOKEN_SHARED_PREFS_NAME, values.getString("access_token")).commit();
    fetchuser();
  }

  private void fetchuser() {
    try {
      // request throws on any non-2xx status, so on error no user is stored and the album lookup
      // never happens.
      userFetchCompleted(request("GET", getGraphUrl() + "me?access_token=" + token(), null, null));
    } catch (IOException e) {
      Log.e(TAG, "could not fetch the user", e);
    }
  }

  private void userFetchCompleted(String response) {
    facebookUser = new Gson().fromJson(response, FacebookUser.class);
    // The raw response is stored rather than re-serialized, so restoreToken later parses exactly
    // the JSON that came back.
    prefs.edit().putString(FB_USER_SHARED_PREFS_NAME, response).commit();
    saveCoverPhotoAlbumId();
  }

  private void saveCoverPhotoAlbumId() {
    try {
      String albumsUrl = getGraphUrl() + "me/albums";
      FbAlbums albums = new Gson().fromJson(request("GET", albumsUrl + "?access_token=" + token(), null, null),
          FbAlbums.class);
      String albumId = null;
      // An answer without a "data" array gives a null list and falls through to creating the
      // album.
      if (albums.getAlbums() != null) {
        // If several albums share the name, the loop ends with the id of the last one.
        for (FbAlbum album : albums.getAlbums()) {
          if (COVER_PHOTO_CAM_ALBUM_NAME.equals(album.getName())) {
            albumId = album.getId();
          }
        }
      }
      if (albumId == null) {
        // The album name is form-encoded, so "CoverPhotoCam Uploads" goes out as
        // "CoverPhotoCam+Uploads"; token() is already encoded.
        String form = "name=" + URLEncoder.encode(COVER_PHOTO_CAM_ALBUM_NAME, "UTF-8") + "&access_token=" + token();
        albumId = new Gson().fromJson(request("POST", albumsUrl, "application/x-www-form-urlencoded",
            form.getBytes("UTF-8")), FbAlbum.class).getId();
      }
      // uploadPhotoAt reads this id back to build the upload path.
      prefs.edit().putString(FB_ALBUM_ID_SHARED_PREFS_NAME, albumId).commit();
    } catch (IOException e) {
      Log.e(TAG, "could not find the cover album", e);
    }
  }

  /**
   * Sends the request and answers the body; any status but 2xx is an IOException.
   */
  private static String request(String method, String url, String contentType, byte[] body) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    try {
      conn.setRequestMethod(method);
      // Output is enabled only when there is a body, so GET requests send nothing and contentType
      // is not used.
      if (body != null) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        OutputStream os = conn.getOutputStream();
        os.write(body);
        os.close();
      }
      int status = conn.getResponseCode();
      // Integer division groups codes by hundreds: 204 / 100 is 2 and passes, while 304 / 100 is 3
      // and throws.
      if (status / 100 != 2) {
        throw new IOException(method + " " + url + " answered " + status);
      }
      InputStream is = conn.getInputStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      CopyFileService.copyStream(is, bytes);
      is.close();
      // The whole body is buffered in memory and decoded as UTF-8.
      return bytes.toString("UTF-8");
    } finally {
      // Runs on both the success path and the exception path, so the connection is released either
      // way.
      conn.disconnect();
    }
  }

  public void clearSession() {

  }

  public FacebookUser getFacebookUser() {
    return facebookUser;
  }

  /**
   * Posts the picture as multipart/form-data (field "source") to the cover album.
   */
  public void uploadPhotoAt(String imageFilePath) throws FileNotFoundException, MalformedURLException, IOException {
    // A random UUID is the part separator and is not expected to occur inside the image bytes.
    String boundary = UUID.randomUUID().toString();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // Two parts are built. The first is access_token, holding the unencoded token. The second is
    // the header for "source", carrying only the file's base name. The JPEG bytes follow directly
    // after it.
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"access_token\"\r\n\r\n"
        + prefs.getString(FB_ACCESS_TOKEN_SHARED_PREFS_NAME, "") + "\r\n--" + boundary
        + "\r\nContent-Disposition: form-data; name=\"source\"; filename=\"" + new File(imageFilePath).getName()
        + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
    InputStream is = new FileInputStream(imageFilePath);
    CopyFileService.copyStream(is, body);
    is.close();
    // The closing delimiter, with its trailing "--", ends the multipart body.
    body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
    // The whole file is held in memory as one byte array before sending. The response body is
    // discarded, so failures show only as an IOException.
    request("POST", getGraphUrl() + prefs.getString(FB_ALBUM_ID_SHARED_PREFS_NAME, "") + "/photos",
        "multipart/form-data; boundary=" + boundary, body.toByteArray());
  }
}
