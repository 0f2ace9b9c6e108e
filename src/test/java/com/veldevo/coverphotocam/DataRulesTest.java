/*
 * Checks the data rules the screens depend on: the draft provider's timestamps, row-scoped
 * queries, updates, deletes and change notifications; how Utils picks a sample size and applies
 * EXIF rotation; and how OfflineStorage deletes by item. Provider rows go in and come back out
 * through the app's ContentResolver, with stamps reading a row's two timestamps. Pictures are
 * JPEGs that TestSupport.jpeg writes into the TemporaryFolder. Offline storage is checked by
 * opening a fresh TestSupport instance, so only what was persisted counts.
 */
package com.veldevo.coverphotocam;

import static com.veldevo.coverphotocam.TestSupport.app;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import com.veldevo.coverphotocam.provider.CpcContracts;
import com.veldevo.coverphotocam.storage.OfflineItem;
import com.veldevo.coverphotocam.storage.OfflineStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: the provider, picture sampling and rotation, offline storage. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Reads one row's created_at and updated_at, in that order, and fails the test at once if the
   * Uri matches no row.
   */
  private static long[] stamps(Uri row) {
    Cursor c = app().getContentResolver().query(row, new String[] { "created_at", "updated_at" }, null, null, null);
    assertTrue(c.moveToFirst());
    long[] stamps = { c.getLong(0), c.getLong(1) };
    c.close();
    return stamps;
  }

  @Test
  public void providerStampsRowsUpdatesAndDeletesByIdAndNotifies() throws Exception {
    ContentResolver cr = app().getContentResolver();
    List<Uri> changed = new ArrayList<Uri>();
    // Registers for descendants too (the true flag), so notifications for single-row Uris such as
    // first and second reach this observer.
    cr.registerContentObserver(CpcContracts.Drafts.CONTENT_URI, true, new ContentObserver(null) {
      @Override
      public void onChange(boolean selfChange, Uri uri) {
        changed.add(uri);
      }
    });
    ContentValues values = new ContentValues();
    values.put("frame_id", 7);
    Uri first = cr.insert(CpcContracts.Drafts.CONTENT_URI, values);
    Uri second = cr.insert(CpcContracts.Drafts.CONTENT_URI, values);
    // An inserted row's Uri is the table Uri with the new id appended, so removing the id must
    // give the table Uri back.
    assertEquals(CpcContracts.Drafts.CONTENT_URI, ContentUris.removeId(first));
    long[] inserted = stamps(first);
    assertTrue(inserted[0] > 0);
    // At insert both stamps are set from the same moment, so they must be equal.
    assertEquals(inserted[0], inserted[1]);

    // Lets the clock move on, so the update's stamp can come out strictly later than the insert's.
    Thread.sleep(5);
    values.put("frame_id", 8);
    assertEquals(1, cr.update(first, values, null, null));
    long[] updated = stamps(first);
    // An update must leave created_at untouched and only move updated_at.
    assertEquals(inserted[0], updated[0]);
    assertTrue(updated[1] > inserted[1]);

    // A selection with arguments on a row Uri still keeps to that row.
    Cursor c = cr.query(second, new String[] { "_id" }, "frame_id=?", new String[] { "8" }, null);
    assertEquals(0, c.getCount());
    c.close();
    // Only second still has frame_id 7 after first was changed to 8, so the table-wide query finds
    // exactly that row.
    c = cr.query(CpcContracts.Drafts.CONTENT_URI, new String[] { "_id" }, "frame_id=?", new String[] { "7" }, null);
    assertTrue(c.moveToFirst());
    assertEquals(ContentUris.parseId(second), c.getLong(0));
    c.close();

    assertEquals(1, cr.delete(first, null, null));
    c = cr.query(CpcContracts.Drafts.CONTENT_URI, null, null, null, null);
    assertEquals(1, c.getCount());
    c.close();
    // Runs any change notifications still queued on the main looper before the list is checked.
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    // One notification per change, in call order: insert first, insert second, update first,
    // delete first.
    assertEquals(List.of(first, second, first, first), changed);
  }

  @Test
  public void picturesAreSampledToTheSizeAskedAndTurnedByTheirExifOrientation() throws Exception {
    File big = TestSupport.jpeg(tmp.newFile("big.jpg"), 3500, 400, Color.GREEN);
    // 3500 / 4 = 875 still covers 851; 3500 / 8 would not.
    assertEquals(4, Utils.decodeBitmapOptionsGeeky(big.getPath(), 851).inSampleSize);
    // Asking for the image's full width leaves nothing to skip, so no sampling happens.
    assertEquals(1, Utils.decodeBitmapOptionsGeeky(big.getPath(), 3500).inSampleSize);
    // Decoding with the chosen options yields 3500 / 4 = 875 pixels across.
    assertEquals(875, BitmapFactory.decodeFile(big.getPath(), Utils.decodeBitmapOptionsGeeky(big.getPath(), 851)).getWidth());

    File turned = TestSupport.jpeg(tmp.newFile("turned.jpg"), 40, 20, Color.GREEN);
    ExifInterface exif = new ExifInterface(turned.getPath());
    // Marks the 40 by 20 picture as rotated 90 degrees, so turning it upright must swap its sides
    // to 20 by 40.
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    exif.saveAttributes();
    Bitmap upright = Utils.rotateIfNeeded(BitmapFactory.decodeFile(turned.getPath()), new ExifInterface(turned.getPath()));
    assertEquals(20, upright.getWidth());
    assertEquals(40, upright.getHeight());
    Bitmap plain = BitmapFactory.decodeFile(big.getPath());
    // The big picture carries no orientation tag, so rotateIfNeeded must hand back the very same
    // Bitmap instance rather than a copy.
    assertSame(plain, Utils.rotateIfNeeded(plain, new ExifInterface(big.getPath())));
  }

  @Test
  public void offlineStorageDeletesOnlyTheItemItWasGiven() throws Exception {
    OfflineStorage storage = TestSupport.freshOfflineStorage();
    OfflineItem kept = new OfflineItem();
    kept.setCreatedTimestamp(1);
    kept.setFilePath("/covers/1.jpeg");
    OfflineItem gone = new OfflineItem();
    gone.setCreatedTimestamp(2);
    gone.setFilePath("/covers/2.jpeg");
    storage.addItem(kept);
    storage.addItem(gone);
    storage.persist();

    OfflineItem stranger = new OfflineItem();
    stranger.setCreatedTimestamp(3);
    // An item that was never added matches nothing, so both stored items stay.
    storage.deleteItem(stranger);
    assertEquals(2, storage.getCount());

    // As UploaderActivity does: the item comes back from its JSON copy.
    storage.deleteItem(new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(gone), OfflineItem.class));
    // A fresh storage reads what was persisted, so this only passes if deleteItem also wrote the
    // removal out.
    OfflineStorage reread = TestSupport.freshOfflineStorage();
    assertEquals(1, reread.getCount());
    assertEquals(kept, reread.itemAt(0));
  }
}
