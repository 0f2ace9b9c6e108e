package com.veldevo.coverphotocam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.veldevo.coverphotocam.storage.OfflineStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the job tests: waiting for background work, and pictures made on the spot. */
public final class TestSupport {

  private TestSupport() {
  }

  public static MainApplication app() {
    return (MainApplication) RuntimeEnvironment.getApplication();
  }

  public static SharedPreferences prefs() {
    return app().getSharedPreferences("CoverPhotoCamera", Context.MODE_PRIVATE);
  }

  /**
   * OfflineStorage keeps one instance per process, but each test has a new application: this gives
   * the application a storage read anew from its own preferences.
   */
  public static OfflineStorage freshOfflineStorage() throws ReflectiveOperationException {
    Field single = OfflineStorage.class.getDeclaredField("_storage");
    single.setAccessible(true);
    single.set(null, null);
    OfflineStorage storage = OfflineStorage.getInstance(prefs());
    Field held = MainApplication.class.getDeclaredField("storage");
    held.setAccessible(true);
    held.set(app(), storage);
    return storage;
  }

  /** Runs the main looper until the condition holds; background tasks run on real threads. */
  public static void idleUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    fail("timed out waiting");
  }

  /** A JPEG of one colour, with a black band over its top quarter so crops can be told apart. */
  public static File jpeg(File file, int width, int height, int color) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    for (int y = 0; y < height / 4; y++) {
      for (int x = 0; x < width; x++) {
        bitmap.setPixel(x, y, Color.BLACK);
      }
    }
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
    }
    return file;
  }
}
