/*
 * Drives boot, sign-in, profile picture download and cover upload through the real activities
 * against a GraphServer run locally for each test. Before any activity starts, startGraph puts the
 * server's URL into the preferences under FacebookSession.GRAPH_URL_SHARED_PREFS_NAME, and that is
 * how the app is pointed at the server. The session token, the album id and the picture path all
 * live in the shared preferences and the application object, so the tests check outcomes by
 * reading those back. Work after sign-in runs in the background, so tests wait with idleUntil
 * rather than asserting at once. stopGraph shuts the server down after every test.
 */
package com.veldevo.coverphotocam;

import static com.veldevo.coverphotocam.TestSupport.app;
import static com.veldevo.coverphotocam.TestSupport.idleUntil;
import static com.veldevo.coverphotocam.TestSupport.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.facebook.graph.GraphServer;
import com.veldevo.coverphotocam.activities.BootActivity;
import com.veldevo.coverphotocam.activities.FBLoginActivity;
import com.veldevo.coverphotocam.activities.HomeActivityV1;
import com.veldevo.coverphotocam.activities.UploaderActivity;
import com.veldevo.coverphotocam.facebook.FacebookSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

/** Boot, sign-in, profile picture and upload against the Graph stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private GraphServer graph;
  private File uploads;

  @Before
  public void startGraph() throws Exception {
    uploads = tmp.newFolder("uploads");
    File picture = TestSupport.jpeg(tmp.newFile("me.jpg"), 100, 100, Color.BLUE);
    // Port 0 lets the server take any free port, which getUrl reports. It answers as user "4242",
    // serves picture as the profile image, and writes each upload into a folder named after the
    // album under uploads.
    graph = new GraphServer(0, "4242", "Ann Lee", picture, uploads);
    graph.start();
    // commit writes the preference at once, so the URL is in place before the first activity reads
    // it.
    prefs().edit().putString(FacebookSession.GRAPH_URL_SHARED_PREFS_NAME, graph.getUrl()).commit();
  }

  @After
  public void stopGraph() {
    graph.stop();
  }

  /**
   * Idles the main looper until the activity has started another one and returns that intent; the
   * one-element array is there because the lambda cannot assign a plain local.
   */
  private Intent waitForStarted(Activity activity) {
    Intent[] started = new Intent[1];
    idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
    return started[0];
  }

  @Test
  public void bootSignsInKeepsTheSessionFetchesThePictureAndOpensTheCamera() throws Exception {
    BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
    // With no stored session, boot's first step is to open the sign-in screen.
    Intent login = shadowOf(boot).getNextStartedActivity();
    assertEquals(FBLoginActivity.class.getName(), login.getComponent().getClassName());

    FBLoginActivity loginActivity = Robolectric.buildActivity(FBLoginActivity.class, login).setup().get();
    ViewGroup content = (ViewGroup) loginActivity.findViewById(android.R.id.content);
    ((Button) content.getChildAt(0)).performClick();
    assertTrue(loginActivity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());
    // Hands the sign-in result back to boot as the system would; only then does boot go on to
    // fetch the picture and open the camera.
    shadowOf(boot).receiveResult(login, Activity.RESULT_OK, shadowOf(loginActivity).getResultIntent());

    assertEquals(HomeActivityV1.class.getName(), waitForStarted(boot).getComponent().getClassName());
    assertNotNull(prefs().getString("fb_access_token", null));
    String albumId = prefs().getString("fb_album_id", null);
    assertNotNull(albumId);
    File picture = new File(app().getFacebookProfilePicPath());
    // The picture is stored as facebookProfilePic.jpg in the external cache directory.
    assertEquals(new File(app().getExternalCacheDir(), "facebookProfilePic.jpg"), picture);
    assertTrue(picture.length() > 0);
    // A new session reads the user back from the preferences.
    assertEquals("4242", new FacebookSession(prefs(), "", "").getFacebookUser().getId());

    // Second start: no sign-in, straight to the picture and the camera; the album is found again.
    BootActivity again = Robolectric.buildActivity(BootActivity.class).setup().get();
    assertEquals(HomeActivityV1.class.getName(), waitForStarted(again).getComponent().getClassName());
    assertNull(shadowOf(again).getNextStartedActivity());
    // Saving a new token must not touch the stored album id, so the same album keeps receiving
    // uploads.
    app().getFacebookSession().saveSession(tokenBundle());
    assertEquals(albumId, prefs().getString("fb_album_id", null));

    // A picture answer that is no image keeps the picture fetched before, and the camera opens.
    Files.write(new File(tmp.getRoot(), "me.jpg").toPath(), "<html>Moved</html>".getBytes());
    BootActivity third = Robolectric.buildActivity(BootActivity.class).setup().get();
    assertEquals(HomeActivityV1.class.getName(), waitForStarted(third).getComponent().getClassName());
    // The earlier picture path stays in place and its file still has content.
    assertEquals(picture.getPath(), app().getFacebookProfilePicPath());
    assertTrue(picture.length() > 0);
  }

  @Test
  public void cancelledSignInClosesTheApp() {
    BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
    // Unlike the other tests, this one takes the for-result record, whose intent is the one
    // receiveResult must be matched with.
    Intent login = shadowOf(boot).getNextStartedActivityForResult().intent;
    shadowOf(boot).receiveResult(login, Activity.RESULT_CANCELED, null);
    assertTrue(boot.isFinishing());
  }

  @Test
  public void withoutANetworkBootGoesOfflineOrAlertsWithoutStorage() {
    ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network the app treats itself as offline.
    shadowOf(cm).setActiveNetworkInfo(null);

    // Here external storage is not mounted, so boot starts nothing and can only show the alert.
    BootActivity noStorage = Robolectric.buildActivity(BootActivity.class).setup().get();
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(alert);
    assertNull(shadowOf(noStorage).getNextStartedActivity());
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Confirming the alert closes boot, and that happens on a later looper turn.
    idleUntil(noStorage::isFinishing);

    // With storage mounted, boot goes straight to the camera screen even though there is no
    // network.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
    assertEquals(HomeActivityV1.class.getName(), shadowOf(boot).getNextStartedActivity().getComponent().getClassName());
    assertFalse(app().isOnline());
  }

  /**
   * A random token each call, so every saved session differs from the one before it.
   */
  private static Bundle tokenBundle() {
    Bundle values = new Bundle();
    values.putString("access_token", UUID.randomUUID().toString());
    return values;
  }

  @Test
  public void uploaderSendsTheCoverToTheCoverAlbumAndShowsTheDoneView() throws Exception {
    app().getFacebookSession().saveSession(tokenBundle());
    File cover = TestSupport.jpeg(tmp.newFile("cover.jpg"), 851, 315, Color.GREEN);
    app().setCoverPath(cover.getPath());

    UploaderActivity uploader = Robolectric.buildActivity(UploaderActivity.class).setup().get();
    ViewSwitcher switcher = (ViewSwitcher) uploader.findViewById(R.id.switcher);
    // Child 1 of the switcher is the done view, which shows only after the upload has finished.
    idleUntil(() -> switcher.getDisplayedChild() == 1);

    File[] uploaded = new File(uploads, prefs().getString("fb_album_id", null)).listFiles();
    assertEquals(1, uploaded.length);
    // The file that reached the album must be byte for byte the cover that was picked, not a
    // re-encoded copy.
    assertArrayEquals(Files.readAllBytes(cover.toPath()), Files.readAllBytes(uploaded[0].toPath()));
  }

  @Test
  public void refusedUploadShowsTheErrorToast() throws Exception {
    app().getFacebookSession().saveSession(tokenBundle());
    // The stand-in refuses a request that carries no token.
    prefs().edit().putString("fb_access_token", "").commit();
    app().setCoverPath(TestSupport.jpeg(tmp.newFile("cover.jpg"), 851, 315, Color.GREEN).getPath());

    UploaderActivity uploader = Robolectric.buildActivity(UploaderActivity.class).setup().get();
    idleUntil(() -> ShadowToast.getLatestToast() != null);
    assertEquals(app().getString(R.string.error_uploading), ShadowToast.getTextOfLatestToast());
    // After a refusal the switcher stays on child 0, and the done view never shows.
    assertEquals(0, ((ViewSwitcher) uploader.findViewById(R.id.switcher)).getDisplayedChild());
  }
}
