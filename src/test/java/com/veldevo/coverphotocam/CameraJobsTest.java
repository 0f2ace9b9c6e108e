/*
 * Robolectric tests that drive the camera half through real clicks and lifecycle setup. A shadow
 * camera returns a JPEG with a red middle band, so the camera test can check which part of the
 * shot becomes the 851 x 315 cover. The other tests feed JPEGs made by TestSupport to the
 * confirmation, offline gallery, uploader and crop screens, then check the activities started, the
 * results, the toasts and the stored offline items. Work that finishes later is awaited with
 * looper idling or idleUntil before its outcome is read.
 */
package com.veldevo.coverphotocam;

import static com.veldevo.coverphotocam.TestSupport.app;
import static com.veldevo.coverphotocam.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ViewSwitcher;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.veldevo.coverphotocam.activities.CropActivity;
import com.veldevo.coverphotocam.activities.HomeActivityV1;
import com.veldevo.coverphotocam.activities.OfflineGalleryActivity;
import com.facebook.graph.GraphServer;
import com.veldevo.coverphotocam.activities.UploadConfirmationActivity;
import com.veldevo.coverphotocam.activities.UploaderActivity;
import com.veldevo.coverphotocam.facebook.FacebookSession;
import com.veldevo.coverphotocam.storage.OfflineItem;
import com.veldevo.coverphotocam.storage.OfflineStorage;
import com.veldevo.coverphotocam.activities.UserHomeActivity;
import com.veldevo.coverphotocam.view.CropView;
import com.veldevo.coverphotocam.view.FBPreviewFragmentV1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The camera screen: preview, flash, the shot cover and the buttons to the other screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraJobsTest.PictureTakingCamera.class)
public class CameraJobsTest {

  /**
   * Gives each test fresh files, which are removed when it ends.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The camera is a device: this one hands a real JPEG of the picture size to the last callback. */
  @Implements(Camera.class)
  public static class PictureTakingCamera extends ShadowCamera {
    /**
     * Static so the test can reach the Camera the screen opened; each startPreview overwrites it,
     * across tests as well.
     */
    static Camera previewing;

    @RealObject
    private Camera camera;

    @Implementation
    protected void startPreview() {
      super.startPreview();
      previewing = camera;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
        Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
      // Reads the size currently set, so the shot matches whatever the screen asked for.
      Camera.Size size = camera.getParameters().getPictureSize();
      Bitmap shot = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
      shot.eraseColor(Color.BLACK);
      // A red strip across the middle: the part of the shot the cover keeps.
      for (int y = size.height / 2 - 20; y < size.height / 2 + 20; y++) {
        // Rows from height/2 - 20 up to height/2 + 19 are painted: 40 rows, which are rows 220 to
        // 259 on a 480-high shot.
        for (int x = 0; x < size.width; x++) {
          shot.setPixel(x, y, Color.RED);
        }
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Quality 100 keeps the edges between red and black sharp enough for the pixel checks.
      shot.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
      // Only the JPEG callback is used, and it runs inside takePicture, so the picture exists by
      // the time the click returns.
      jpeg.onPictureTaken(bytes.toByteArray(), camera);
    }
  }

  private static View button(View root, int id) {
    return root.findViewById(id);
  }

  @Test
  public void cameraScreenShootsA851x315CoverAndOpensTheOtherScreens() {
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    // Registers camera 0 as back-facing, so the screen and Camera.open(0) both find a device.
    ShadowCamera.addCameraInfo(0, info);
    // This device's flash starts off; each open of camera 0 shares its parameters.
    Camera device = Camera.open(0);
    // OFF is set here, so the AUTO read later can only come from the screen.
    device.getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    device.release();
    // setup runs create, start, resume and visible, so the fragment declared in the layout exists.
    HomeActivityV1 home = Robolectric.buildActivity(HomeActivityV1.class).setup().get();
    // Index 0 is the fragment the layout declares, since none has been added yet.
    FBPreviewFragmentV1 preview = (FBPreviewFragmentV1) home.getSupportFragmentManager().getFragments().get(0);
    ViewGroup frame = (ViewGroup) preview.getView();
    // The preview, the three bands in one column, and the profile picture square.
    assertTrue(frame.getChildAt(0) instanceof SurfaceView);
    assertEquals(3, ((ViewGroup) frame.getChildAt(1)).getChildCount());
    assertEquals(3, frame.getChildCount());

    SurfaceView surface = (SurfaceView) frame.getChildAt(0);
    // Robolectric creates no real surface, so each registered callback is told by hand; after
    // this, previewing holds the camera the screen started.
    for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(surface.getHolder());
    }
    Camera camera = PictureTakingCamera.previewing;
    // The opened camera takes the flash choice the screen shows.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.getParameters().getFlashMode());

    View flashOn = frame.findViewById(R.id.flash_on);
    assertNotNull("the camera reports a flash, so the choice is offered", flashOn);
    flashOn.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());

    button(frame, R.id.camera).performClick();
    // getNextStartedActivity removes the intent it returns, so each later call sees only newer
    // starts.
    Intent confirm = shadowOf(home).getNextStartedActivity();
    assertEquals(UploadConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
    String path = confirm.getStringExtra(UploadConfirmationActivity.IMAGE_FILE_PATH);
    // The shot is stored under a fixed name in the app's external cache directory.
    assertEquals(new File(home.getExternalCacheDir(), "coverPhotoV1.jpeg").getPath(), path);
    Bitmap cover = BitmapFactory.decodeFile(path);
    assertEquals(851, cover.getWidth());
    assertEquals(315, cover.getHeight());
    // The centred strip of a 640x480 shot is 236 px tall: the red band sits in its middle.
    assertTrue(Color.red(cover.getPixel(425, 157)) > 200 && Color.green(cover.getPixel(425, 157)) < 60);
    // The strip starts at row (480 - 236) / 2 = 122, so red rows 220 to 259 fall 98 to 137 rows
    // into it; scaling by 315 / 236 puts them near cover rows 131 to 183. Row 157 is therefore red
    // and row 10 black, and the loose bounds absorb JPEG error.
    assertTrue(Color.red(cover.getPixel(425, 10)) < 60);

    button(frame, R.id.gallery_grid).performClick();
    assertEquals(UserHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    button(frame, R.id.offline_storage).performClick();
    assertEquals(OfflineGalleryActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());

    // Added into a container, the fragment gives its own frame, which the container holds.
    FBPreviewFragmentV1 added = new FBPreviewFragmentV1();
    home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, added).commit();
    // Runs the commit now so getView is ready for the assertion.
    home.getSupportFragmentManager().executePendingTransactions();
    assertSame(home.findViewById(android.R.id.content), added.getView().getParent());
  }

  /** The view as the screen draws it. */
  private static Bitmap drawn(View view) {
    // The view must already be laid out, because a zero width or height makes createBitmap throw.
    Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(shown));
    return shown;
  }

  @Test
  public void confirmationRetakesUploadsOnlineAndKeepsTheCoverOffline() throws Exception {
    TestSupport.freshOfflineStorage();
    File cover = TestSupport.jpeg(tmp.newFile("cover.jpg"), 851, 315, Color.GREEN);
    Intent intent = new Intent(app(), UploadConfirmationActivity.class)
        .putExtra(UploadConfirmationActivity.IMAGE_FILE_PATH, cover.getPath());

    UploadConfirmationActivity retake = Robolectric.buildActivity(UploadConfirmationActivity.class, intent).setup().get();
    // Opening the screen records the cover path in the application.
    assertEquals(cover.getPath(), app().getCoverPath());
    retake.findViewById(R.id.retake_button).performClick();
    assertTrue(retake.isFinishing());

    // A new screen on the same intent, since the first one has finished.
    UploadConfirmationActivity online = Robolectric.buildActivity(UploadConfirmationActivity.class, intent).setup().get();
    online.findViewById(R.id.upload_button).performClick();
    assertEquals(UploaderActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());

    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // With storage mounted and the app offline, the same button reads save_offline and keeps the
    // cover instead of starting the uploader.
    app().goOffline();
    UploadConfirmationActivity offline = Robolectric.buildActivity(UploadConfirmationActivity.class, intent).setup().get();
    Button save = (Button) offline.findViewById(R.id.upload_button);
    assertEquals(app().getString(R.string.save_offline), save.getText().toString());
    save.performClick();
    assertNull(shadowOf(offline).getNextStartedActivity());
    // The save finishes after the click returns, so the test waits until the offline list is
    // written to preferences.
    idleUntil(() -> TestSupport.prefs().contains("offline_items"));
    OfflineItem kept = TestSupport.freshOfflineStorage().itemAt(0);
    // The copy is named by its creation timestamp inside CoverPhotoCamera on external storage, and
    // it holds exactly the cover's bytes.
    assertEquals(new File(new File(Environment.getExternalStorageDirectory(), "CoverPhotoCamera"),
        kept.getCreatedTimestamp() + ".jpeg").getPath(), kept.getFilePath());
    assertArrayEquals(Files.readAllBytes(cover.toPath()), Files.readAllBytes(new File(kept.getFilePath()).toPath()));

    // A cover that can't be read leaves the preview blank, and the screen stays.
    Intent gone = new Intent(app(), UploadConfirmationActivity.class)
        .putExtra(UploadConfirmationActivity.IMAGE_FILE_PATH, new File(tmp.getRoot(), "gone.jpg").getPath());
    // No assertion follows: drawing the preview of a missing file only has to finish without
    // throwing.
    drawn(Robolectric.buildActivity(UploadConfirmationActivity.class, gone).setup().get().findViewById(R.id.cover_photo_view));
  }

  @Test
  public void offlineCoversListUploadAndAreDroppedOnceUploaded() throws Exception {
    OfflineStorage storage = TestSupport.freshOfflineStorage();
    OfflineGalleryActivity empty = Robolectric.buildActivity(OfflineGalleryActivity.class).setup().get();
    // With no covers the screen shows a dialog, and its positive button closes the screen; that
    // close can run as posted work, hence idleUntil.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleUntil(empty::isFinishing);

    OfflineItem item = new OfflineItem();
    item.setCreatedTimestamp(1700000000000L);
    // The file is named after the item's timestamp, the same way saved covers are.
    item.setFilePath(TestSupport.jpeg(tmp.newFile("1700000000000.jpeg"), 851, 315, Color.GREEN).getPath());
    storage.addItem(item);
    storage.persist();

    OfflineGalleryActivity gallery = Robolectric.buildActivity(OfflineGalleryActivity.class).setup().get();
    Gallery covers = (Gallery) gallery.findViewById(R.id.cover_photo_gallery);
    assertEquals(1, covers.getCount());
    ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = cm.getActiveNetworkInfo();
    // With no active network, the click toasts instead of starting the uploader; the saved info is
    // put back so the second click goes through.
    shadowOf(cm).setActiveNetworkInfo(null);
    gallery.findViewById(R.id.gallery_upload_button).performClick();
    assertEquals(app().getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
    shadowOf(cm).setActiveNetworkInfo(network);
    gallery.findViewById(R.id.gallery_upload_button).performClick();
    // This intent is reused below, so the uploader is built exactly as the gallery asked for it.
    Intent upload = shadowOf(gallery).getNextStartedActivity();
    assertEquals(UploaderActivity.class.getName(), upload.getComponent().getClassName());

    GraphServer graph = new GraphServer(0, "7", "Bo", new File(item.getFilePath()), tmp.newFolder("uploads"));
    // Started here and stopped in finally, so a failed wait does not leave the server running.
    graph.start();
    try {
      // The Graph URL preference points the session at this server, and saveSession stores an
      // access token for the uploader to use.
      TestSupport.prefs().edit().putString(FacebookSession.GRAPH_URL_SHARED_PREFS_NAME, graph.getUrl()).commit();
      Bundle values = new Bundle();
      values.putString("access_token", "token");
      app().getFacebookSession().saveSession(values);
      UploaderActivity uploader = Robolectric.buildActivity(UploaderActivity.class, upload).setup().get();
      ViewSwitcher switcher = (ViewSwitcher) uploader.findViewById(R.id.switcher);
      // Child 1 of the switcher is taken as the finished upload, and idleUntil waits for it.
      idleUntil(() -> switcher.getDisplayedChild() == 1);
    } finally {
      graph.stop();
    }
    // Both the live storage object and a freshly loaded one are empty, so the uploaded item was
    // dropped from memory and from what is stored.
    assertFalse(storage.hasItems());
    assertFalse(TestSupport.freshOfflineStorage().hasItems());

    // The next cover stands beside the first in the strip and shows its own picture.
    storage = TestSupport.freshOfflineStorage();
    for (int color : new int[] { Color.GREEN, Color.RED }) {
      OfflineItem cover = new OfflineItem();
      // Each file is named by its colour's int value, which keeps the two files apart.
      cover.setFilePath(TestSupport.jpeg(tmp.newFile(color + ".jpeg"), 851, 315, color).getPath());
      storage.addItem(cover);
    }
    Gallery strip = (Gallery) Robolectric.buildActivity(OfflineGalleryActivity.class).setup().get()
        .findViewById(R.id.cover_photo_gallery);
    // Child 1 is the second, red cover; a positive left shows it sits beside the first rather than
    // over it.
    View next = strip.getChildAt(1);
    assertTrue(next.getLeft() > 0);
    int middle = drawn(next).getPixel(next.getWidth() / 2, next.getHeight() / 2);
    // Its middle pixel is red, so the child draws its own file and not the first cover.
    assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
  }

  private CropActivity crop(Uri picture) {
    // The picture is passed in as the intent's data Uri.
    return Robolectric.buildActivity(CropActivity.class, new Intent(app(), CropActivity.class).setData(picture))
        .setup().get();
  }

  private static void assertRefused(CropActivity crop, int message) {
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app().getString(message), shadowOf(alert).getMessage().toString());
    // OK must close the screen, and the cancelled result is checked only after it has finished.
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleUntil(crop::isFinishing);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
  }

  private static void touch(View view, int action, float x, float y) {
    // Down time, event time and meta state are all 0, and the view gets the event as if the window
    // dispatched it.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  @Test
  public void cropTurnsTheDraggedBandIntoA851x315Cover() throws Exception {
    // The profile picture has gone from the cache: the band shows its grey square instead.
    Field profilePicture = MainApplication.class.getDeclaredField("facebookProfilePicPath");
    profilePicture.setAccessible(true);
    profilePicture.set(app(), new File(tmp.getRoot(), "gone.jpg").getPath());
    // A content Uri that nothing in the test resolves gives could_not_load_file.
    assertRefused(crop(Uri.parse("content://media/external/images/media/42")), R.string.could_not_load_file);
    // At 800 x 300, the picture is below 851 x 315 on both sides and is refused as too small.
    assertRefused(crop(Uri.fromFile(TestSupport.jpeg(tmp.newFile("small.jpg"), 800, 300, Color.GREEN))),
        R.string.picture_too_small);

    Uri picture = Uri.fromFile(TestSupport.jpeg(tmp.newFile("big.jpg"), 1700, 1000, Color.GREEN));
    CropActivity cancelled = crop(picture);
    cancelled.findViewById(R.id.crop_view_cancel).performClick();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

    CropActivity crop = crop(picture);
    // Lets the band lay out, so its rects hold real values.
    shadowOf(Looper.getMainLooper()).idle();
    CropView band = (CropView) crop.findViewById(R.id.crop_view);
    RectF image = band.getImageRect();
    RectF start = new RectF(band.getCropRect());
    assertTrue("the band starts below the top", start.top > image.top);
    // Drag the band up, a finger's step at a time, past the picture's top: it stops there.
    float y = start.centerY();
    touch(band, MotionEvent.ACTION_DOWN, start.centerX(), y);
    // Twelve steps of 8 px move the finger up by as much as 96 px. Math.max keeps each move point
    // at least one pixel below the band's current top, so the finger stays on the band once it
    // stops at the picture's top.
    for (int step = 0; step < 12; step++) {
      y -= 8;
      touch(band, MotionEvent.ACTION_MOVE, start.centerX(), Math.max(y, band.getCropRect().top + 1));
    }
    touch(band, MotionEvent.ACTION_UP, start.centerX(), y);
    // The band stops flush with the picture's top and keeps its height, so a drag moves it without
    // resizing it.
    assertEquals(image.top, band.getCropRect().top, 0.01f);
    assertEquals(start.height(), band.getCropRect().height(), 0.01f);

    Bitmap cover = done(crop);
    // The band at the top holds the picture's black top quarter, then its green.
    assertTrue(Color.green(cover.getPixel(425, 20)) < 60);
    assertTrue(Color.green(cover.getPixel(425, 300)) > 150);
  }

  /** Taps Done on the band as shown; the result is an 851 x 315 cover. */
  private static Bitmap done(CropActivity crop) {
    // Idles first, so any posted layout of the band is done before Done is pressed.
    shadowOf(Looper.getMainLooper()).idle();
    crop.findViewById(R.id.crop_view_done).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    // The result intent carries the cover's path, and the cover is read back from that file.
    Bitmap cover = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra(CropActivity.EXTRA_IMAGE_FILE_PATH));
    assertEquals(851, cover.getWidth());
    assertEquals(315, cover.getHeight());
    return cover;
  }

  @Test
  public void cropOfExactWideAndRotatedPicturesCutsTheBandShown() throws Exception {
    // A picture of exactly 851 x 315 is accepted, so the minimum size is inclusive.
    done(crop(Uri.fromFile(TestSupport.jpeg(tmp.newFile("exact.jpg"), 851, 315, Color.GREEN))));
    done(crop(Uri.fromFile(TestSupport.jpeg(tmp.newFile("wide.jpg"), 2400, 1000, Color.GREEN))));

    // Turned a quarter clockwise, the black top quarter shows as the right quarter of the band.
    File turned = TestSupport.jpeg(tmp.newFile("turned.jpg"), 2000, 1500, Color.GREEN);
    ExifInterface exif = new ExifInterface(turned.getPath());
    // ORIENTATION_ROTATE_90 is the tag that Utils.rotateIfNeeded turns into 90 degrees, and
    // saveAttributes writes it into the file.
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    exif.saveAttributes();
    Bitmap cover = done(crop(Uri.fromFile(turned)));
    // Turned upright, the picture is 1500 wide and 2000 tall; the cover's left side shows green,
    // while x = 800, near its right end, is dark.
    assertTrue(Color.green(cover.getPixel(200, 20)) > 150);
    assertTrue(Color.green(cover.getPixel(800, 160)) < 60);
  }
}
