package com.veldevo.coverphotocam;

import static com.veldevo.coverphotocam.TestSupport.app;
import static com.veldevo.coverphotocam.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.veldevo.coverphotocam.activities.UserHomeActivity;
import com.veldevo.coverphotocam.fragments.ExplicitDrawerMenuFragment;
import com.veldevo.coverphotocam.model.FBFrames;
import com.veldevo.coverphotocam.provider.CpcContracts;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The layout half: chooser, cover maker, drafts, custom layouts and gallery. */
@RunWith(RobolectricTestRunner.class)
public class LayoutJobsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static int count(android.net.Uri uri) {
    Cursor c = app().getContentResolver().query(uri, null, null, null, null);
    int n = c.getCount();
    c.close();
    return n;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Shows a second of frames, as the display would, so animations such as the drawer's end. */
  private static void frames(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
    for (int i = 0; i < 60; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      decor.draw(canvas);
    }
  }

  @Test
  public void chooserSeedsTheLayoutsOnceAndSwitchesSectionsFromTheDrawer() {
    UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
    assertEquals(9, count(CpcContracts.Frames.CONTENT_URI));
    FBFrames.bootstrap(app().getContentResolver());
    Robolectric.buildActivity(UserHomeActivity.class).setup();
    assertEquals(9, count(CpcContracts.Frames.CONTENT_URI));
    idle();
    assertEquals("9 layouts", home.getSupportActionBar().getSubtitle());

    DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
    ListView menu = (ListView) home.findViewById(R.id.left_drawer);
    drawer.openDrawer(GravityCompat.START);
    frames(home);
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    assertEquals(4, menu.getChildCount());
    assertEquals("Layouts", ((TextView) menu.getChildAt(0).findViewById(android.R.id.text1)).getText());
    assertEquals("9", ((TextView) menu.getChildAt(0).findViewById(android.R.id.text2)).getText());
    assertEquals(View.GONE, menu.getChildAt(3).findViewById(android.R.id.text2).getVisibility());
    menu.performItemClick(menu.getChildAt(3), 3, 3);
    frames(home);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    assertEquals("Drafts", home.getSupportActionBar().getTitle());
    assertEquals(app().getString(R.string.empty), home.getSupportActionBar().getSubtitle());

    assertTrue(shadowOf(home).clickMenuItem(R.id.menu_rate_this_app));
    assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());
    assertNull(home.getSupportFragmentManager().findFragmentByTag("UserHomeActivity.moveToCollageFlow"));
    MenuBuilder options = new MenuBuilder(home);
    home.onCreateOptionsMenu(options);
    assertFalse(options.findItem(R.id.menu_check_out_collage_flow).isVisible());
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void denseScreensOfferCollageFlow() {
    UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
    idle();
    assertNotNull(home.getSupportFragmentManager().findFragmentByTag("UserHomeActivity.moveToCollageFlow"));
    MenuBuilder menu = new MenuBuilder(home);
    home.onCreateOptionsMenu(menu);
    assertTrue(menu.findItem(R.id.menu_check_out_collage_flow).isVisible());
  }

  @Test
  @Config(qualifiers = "large")
  public void largeScreensShowTheFixedMenuInsteadOfTheDrawer() {
    UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
    idle();
    assertNull(home.findViewById(R.id.drawer_layout));
    ExplicitDrawerMenuFragment menu = (ExplicitDrawerMenuFragment) home.getSupportFragmentManager()
        .findFragmentById(R.id.activity_user_home_root_menu_fragment);
    ListView list = (ListView) menu.getView();
    list.performItemClick(list.getChildAt(2), 2, 2);
    idle();
    assertEquals(app().getString(R.string.empty), home.getSupportActionBar().getSubtitle());
    assertNotNull(home.findViewById(R.id.fragment_gallery_listview));
  }
}
