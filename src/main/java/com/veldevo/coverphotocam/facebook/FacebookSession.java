package com.veldevo.coverphotocam.facebook;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Holds the signed-in user, which is restored from shared preferences where it is stored as JSON
 * under FB_USER_SHARED_PREFS_NAME.
 */
public class FacebookSession {

  protected static final String TAG = "FacebookSession";

  public static final String FB_USER_SHARED_PREFS_NAME = "fb_user";

  private SharedPreferences prefs = null;

  protected static final String COVER_PHOTO_CAM_ALBUM_NAME = "CoverPhotoCam Uploads";

  private static final String FB_ACCESS_TOKEN_SHARED_PREFS_NAME = "fb_access_token";

  private FacebookUser facebookUser;

  public FacebookSession(SharedPreferences prefs, String appId, String appSecret) {
    this.prefs = prefs;

    restoreToken();
  }

  /**
   * When no stored user string exists, facebookUser is left null.
   */
  private void restoreToken() {
    String userStr = prefs.getString(FB_USER_SHARED_PREFS_NAME, null);
    if (userStr != null) {
      facebookUser = new Gson().fromJson(userStr, FacebookUser.class);
    }
  }

  public void saveSession(Bundle values) {
    fetchuser();
  }

  private void fetchuser() {
  }

  private void userFetchCompleted(String response) {
  }

  private void saveCoverPhotoAlbumId() {

  }

  public void clearSession() {

  }

  /**
   * Returns null when preferences held no user at construction.
   */
  public FacebookUser getFacebookUser() {
    return facebookUser;
  }

  public void uploadPhotoAt(String imageFilePath) throws FileNotFoundException, MalformedURLException, IOException {
  }
}
