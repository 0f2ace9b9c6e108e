/*
 * Exercises the layout side of the app through its activities: the home screen's sections and
 * drawer, the cover maker, drafts, the custom layout editor and the gallery viewer. The helpers
 * act as the system and the user would. They run queued main-looper work, draw frames so
 * animations move on, run started IntentServices on the test thread, tap cells at their on-screen
 * position, and store drafts straight through DraftDbOps. The results are checked in the content
 * provider's Frames, Drafts and Gallery tables, in action bar subtitles, and in the intents the
 * screens start. Helpers such as pickPicture and crop expect the next started activity to be the
 * one the previous tap caused, so steps must run in the order shown.
 */
package com.veldevo.coverphotocam;

import static com.veldevo.coverphotocam.TestSupport.app;
import static com.veldevo.coverphotocam.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.veldevo.coverphotocam.activities.CoverMakerActivity;
import com.veldevo.coverphotocam.activities.CustomCoverCreatorActivity;
import com.veldevo.coverphotocam.activities.GalleryViewerActivity;
import com.veldevo.coverphotocam.activities.UserHomeActivity;
import com.veldevo.coverphotocam.fragments.BaseFramesAdapter;
import com.veldevo.coverphotocam.fragments.MoveToCollageFlowDialog;
import com.veldevo.coverphotocam.model.Draft;
import com.veldevo.coverphotocam.model.DraftDbOps;
import com.veldevo.coverphotocam.model.GalleryDbOps;
import com.veldevo.coverphotocam.model.GalleryItem;
import com.veldevo.coverphotocam.model.Grid;
import com.veldevo.coverphotocam.model.NamedFrame;
import com.veldevo.coverphotocam.model.NamedFrameDbOps;
import com.veldevo.coverphotocam.services.CopyFileService;
import com.veldevo.coverphotocam.services.SaveToGalleryService;
import com.veldevo.coverphotocam.services.Ticket;
import com.veldevo.coverphotocam.view.CustomCoverMakerView;

import eu.janmuller.android.simplecropimage.CropImage;
import com.veldevo.coverphotocam.fragments.ExplicitDrawerMenuFragment;
import com.veldevo.coverphotocam.model.FBFrames;
import com.veldevo.coverphotocam.provider.CpcContracts;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The layout half: chooser, cover maker, drafts, custom layouts and gallery. */
@RunWith(RobolectricTestRunner.class)
public class LayoutJobsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Queries every row with no selection and returns how many came back.
   */
  private static int count(android.net.Uri uri) {
    Cursor c = app().getContentResolver().query(uri, null, null, null, null);
    int n = c.getCount();
    c.close();
    return n;
  }

  private static void idle() {
    // Runs the main-looper tasks that are already due, without moving the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for the section's loader to show this subtitle. */
  private static void subtitle(UserHomeActivity home, String expected) {
    // String.valueOf turns a null subtitle into "null", so waiting goes on instead of throwing
    // while the loader has not yet set one.
    idleUntil(() -> expected.equals(String.valueOf(home.getSupportActionBar().getSubtitle())));
  }

  /** Shows a second of frames, as the display would, so animations such as the drawer's end. */
  private static void frames(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    // The bitmap is sized to the decor view, so this must run after layout; Bitmap.createBitmap
    // rejects a width or height of zero.
    Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
    // 60 steps of 16 ms move the clock on by 960 ms, and drawing on every step lets draw-driven
    // animations move forward as well.
    for (int i = 0; i < 60; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      decor.draw(canvas);
    }
  }

  @Test
  public void chooserSeedsTheLayoutsOnceAndSwitchesSectionsFromTheDrawer() {
    ActivityController<UserHomeActivity> controller = Robolectric.buildActivity(UserHomeActivity.class).setup();
    UserHomeActivity home = controller.get();
    // The first home screen seeds the nine built-in layouts.
    assertEquals(9, count(CpcContracts.Frames.CONTENT_URI));
    // Seeding a second time and building another home screen must not add rows; seeding happens
    // once.
    FBFrames.bootstrap(app().getContentResolver());
    Robolectric.buildActivity(UserHomeActivity.class).setup();
    assertEquals(9, count(CpcContracts.Frames.CONTENT_URI));
    idle();
    subtitle(home, "9 layouts");

    DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
    ListView menu = (ListView) home.findViewById(R.id.left_drawer);
    drawer.openDrawer(GravityCompat.START);
    frames(home);
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    // The drawer has four entries: Layouts, then the custom layouts, gallery and drafts sections
    // used by the other tests at positions 1 to 3.
    assertEquals(4, menu.getChildCount());
    assertEquals("Layouts", ((TextView) menu.getChildAt(0).findViewById(android.R.id.text1)).getText());
    assertEquals("9", ((TextView) menu.getChildAt(0).findViewById(android.R.id.text2)).getText());
    // With no drafts, the Drafts entry hides its count instead of showing zero.
    assertEquals(View.GONE, menu.getChildAt(3).findViewById(android.R.id.text2).getVisibility());
    // The item id passed is simply the position.
    menu.performItemClick(menu.getChildAt(3), 3, 3);
    frames(home);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    assertEquals("Drafts", home.getSupportActionBar().getTitle());
    subtitle(home, app().getString(R.string.empty));

    assertTrue(shadowOf(home).clickMenuItem(R.id.menu_rate_this_app));
    // Rating the app opens an intent whose data uses the market scheme.
    assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());
    // On the default density, no collage-flow dialog is shown and the matching menu item is
    // hidden; denseScreensOfferCollageFlow checks the opposite.
    assertNull(home.getSupportFragmentManager().findFragmentByTag("UserHomeActivity.moveToCollageFlow"));
    MenuBuilder options = new MenuBuilder(home);
    home.onCreateOptionsMenu(options);
    assertFalse(options.findItem(R.id.menu_check_out_collage_flow).isVisible());

    // After a rotation, opening and closing the drawer without a tap keeps the section.
    home = controller.recreate().get();
    drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
    drawer.openDrawer(GravityCompat.START);
    frames(home);
    drawer.closeDrawer(GravityCompat.START);
    frames(home);
    assertEquals("Drafts", home.getSupportActionBar().getTitle());
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void denseScreensOfferCollageFlow() {
    ActivityController<UserHomeActivity> controller = Robolectric.buildActivity(UserHomeActivity.class).setup();
    UserHomeActivity home = controller.get();
    idle();
    assertNotNull(home.getSupportFragmentManager().findFragmentByTag("UserHomeActivity.moveToCollageFlow"));
    MenuBuilder menu = new MenuBuilder(home);
    home.onCreateOptionsMenu(menu);
    assertTrue(menu.findItem(R.id.menu_check_out_collage_flow).isVisible());

    // Turned while it shows, the screen keeps the one dialog.
    home = controller.recreate().get();
    idle();
    // Counts every MoveToCollageFlowDialog the fragment manager holds; the restored one and any
    // newly added one would both count.
    int dialogs = 0;
    for (Object fragment : home.getSupportFragmentManager().getFragments()) {
      dialogs += fragment instanceof MoveToCollageFlowDialog ? 1 : 0;
    }
    assertEquals(1, dialogs);
  }

  @Test
  @Config(qualifiers = "large")
  public void largeScreensShowTheFixedMenuInsteadOfTheDrawer() throws Exception {
    UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
    idle();
    // The large layout has no drawer, and the menu is a fixed fragment instead.
    assertNull(home.findViewById(R.id.drawer_layout));
    ExplicitDrawerMenuFragment menu = (ExplicitDrawerMenuFragment) home.getSupportFragmentManager()
        .findFragmentById(R.id.activity_user_home_root_menu_fragment);
    ListView list = (ListView) menu.getView();
    // Position 2 opens the gallery section, as the gallery list appearing shows.
    list.performItemClick(list.getChildAt(2), 2, 2);
    idle();
    subtitle(home, app().getString(R.string.empty));
    assertNotNull(home.findViewById(R.id.fragment_gallery_listview));

    // A saved draft shows at once in the menu's count.
    draft(FBFrames.NAME_FB_THE_ONE, "kept.jpg");
    // Drawing frames lets the menu rebind, so its Drafts row at position 3 shows the new count.
    frames(home);
    assertEquals("1", ((TextView) list.getChildAt(3).findViewById(android.R.id.text2)).getText());
  }

  /** Taps a cell of a frame shown fitted in the view, as a finger would. */
  private static void tapCell(View view, RectF cell, float frameWidth, float frameHeight) {
    // Fits the frame into the view keeping its aspect ratio, centres it, then maps the cell's
    // centre. For a 1000 by 500 view and an 851 by 315 frame, scale = min(1.175, 1.587) = 1.175, x
    // is offset by 0 and y by (500 - 370.1) / 2 ≈ 64.9.
    float scale = Math.min(view.getWidth() / frameWidth, view.getHeight() / frameHeight);
    float x = (view.getWidth() - frameWidth * scale) / 2f + cell.centerX() * scale;
    float y = (view.getHeight() - frameHeight * scale) / 2f + cell.centerY() * scale;
    // A down and an up at the same point 10 ms apart, which the view reads as a tap.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
  }

  /** Runs the services the app started, as the system would. */
  private static void runStartedServices() {
    Intent service;
    // Keeps taking started services until none is left, so a service started by another service is
    // also run.
    while ((service = shadowOf(app()).getNextStartedService()) != null) {
      // Any service other than CopyFileService is built as SaveToGalleryService, so only these two
      // kinds can be handled here.
      if (service.getComponent().getClassName().equals(CopyFileService.class.getName())) {
        // handleIntent runs the service's work on the test thread, finished before the next one
        // starts.
        Robolectric.buildIntentService(CopyFileService.class, service).create().handleIntent();
      } else {
        Robolectric.buildIntentService(SaveToGalleryService.class, service).create().handleIntent();
      }
    }
    // Lets results the services posted back to the main looper arrive.
    idle();
  }

  /** Picks a picture for the cell as the gallery, the copy service and the crop screen would. */
  private void pickPicture(CoverMakerActivity maker, Uri picture) {
    // The cell tap must have started a pick request for a result; it is answered with the given
    // picture.
    ShadowActivity.IntentForResult pick = shadowOf(maker).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    shadowOf(maker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    crop(maker);
  }

  private void crop(CoverMakerActivity maker) {
    // The copy of the picked picture runs first, and only then is the crop screen requested.
    runStartedServices();
    ShadowActivity.IntentForResult crop = shadowOf(maker).getNextStartedActivityForResult();
    assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
    // The crop screen is only created; the result it set by then is what goes back to the maker.
    CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
    shadowOf(maker).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    // Draws frames so the grid shows the cropped picture.
    frames(maker);
  }

  @Test
  public void coverMakerFillsCellsKeepsDraftsAndSavesACompleteCoverToTheGallery() throws Exception {
    // Saving covers to the gallery needs mounted external storage.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
    subtitle(home, "9 layouts");
    ListView cards = (ListView) home.findViewById(R.id.fragment_base_frames_list_view);
    int position = 0;
    // Walks the list until it finds the profile-splitter card, since the card order is set by the
    // loader.
    while (!FBFrames.NAME_FB_PROFILE_SPLITTER.equals(((NamedFrame) cards.getItemAtPosition(position)).getName())) {
      position++;
    }
    cards.performItemClick(null, position, 0);
    Intent open = shadowOf(home).getNextStartedActivity();
    // The maker is opened in the card's colour, which cycles through COLORS by list position.
    assertEquals(Color.parseColor(BaseFramesAdapter.COLORS[position % BaseFramesAdapter.COLORS.length]),
        open.getIntExtra(CoverMakerActivity.EXTRA_INTENT_COLOR, 0));

    ActivityController<CoverMakerActivity> controller = Robolectric.buildActivity(CoverMakerActivity.class, open).setup();
    CoverMakerActivity maker = controller.get();
    frames(maker);
    View grid = maker.findViewById(R.id.fragment_cover_maker_photo_grid_view);
    // Cell rectangles are in frame coordinates, which is why every tap also passes the frame size,
    // 851 by 315.
    Grid[] cells = FBFrames.getFrame(FBFrames.NAME_FB_PROFILE_SPLITTER).getGrids();
    // Real-size photos: the bitmap cache can't hold both cells' pictures.
    Uri red = Uri.fromFile(TestSupport.jpeg(tmp.newFile("red.jpg"), 1600, 1200, Color.RED));
    Uri blue = Uri.fromFile(TestSupport.jpeg(tmp.newFile("blue.jpg"), 1600, 1200, Color.BLUE));

    // Turned while the picked photo is copied: the copy ends without the screen that asked for it.
    tapCell(grid, cells[0].toRectF(), 851, 315);
    ShadowActivity.IntentForResult pick = shadowOf(maker).getNextStartedActivityForResult();
    shadowOf(maker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(red));
    // The screen is rebuilt after the pick answer but before the copy service runs, so the copy
    // finishes for a screen that is gone.
    maker = controller.recreate().get();
    runStartedServices();
    frames(maker);
    // The grid is looked up again because recreate built a new activity and view tree.
    grid = maker.findViewById(R.id.fragment_cover_maker_photo_grid_view);

    tapCell(grid, cells[0].toRectF(), 851, 315);
    // Fills cell 0 through the full pick, copy and crop path on the new screen.
    pickPicture(maker, red);
    tapCell(grid, cells[1].toRectF(), 851, 315);
    pickPicture(maker, blue);
    // Remove empties the cell; leaving the screen then keeps one draft.
    tapCell(grid, cells[1].toRectF(), 851, 315);
    idle();
    // Item 1 of the cell's options is Remove.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    idle();
    // Pausing the screen writes the draft, and it must be stored as one row.
    controller.pause().resume();
    assertEquals(1, count(CpcContracts.Drafts.CONTENT_URI));

    // Incomplete: an alert, and nothing is rendered.
    assertTrue(shadowOf(maker).clickMenuItem(R.id.menu_save));
    assertEquals(app().getString(R.string.draft_is_not_complete_title),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    // Saving an incomplete cover starts no service at all.
    assertNull(shadowOf(app()).getNextStartedService());

    // A filled cell offers replace, remove and edit; edit crops its picture again.
    tapCell(grid, cells[0].toRectF(), 851, 315);
    idle();
    AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(3, options.getListView().getCount());
    // Item 2 is Edit, which goes straight to the copy and crop path with the cell's existing
    // picture and no new pick.
    shadowOf(options).clickOnItem(2);
    crop(maker);

    tapCell(grid, cells[1].toRectF(), 851, 315);
    pickPicture(maker, blue);
    // Saving as a draft again updates the same row, so the count stays at 1.
    assertTrue(shadowOf(maker).clickMenuItem(R.id.menu_save_as_draft));
    assertEquals(1, count(CpcContracts.Drafts.CONTENT_URI));

    assertTrue(shadowOf(maker).clickMenuItem(R.id.menu_save));
    // The cover is rendered while the screen is away; coming back opens the gallery viewer.
    controller.pause();
    runStartedServices();
    controller.resume();
    assertEquals(GalleryViewerActivity.class.getName(),
        shadowOf(maker).getNextStartedActivity().getComponent().getClassName());
    assertTrue(maker.isFinishing());
    // Once saved to the gallery, the draft row is removed.
    assertEquals(0, count(CpcContracts.Drafts.CONTENT_URI));
    Cursor row = app().getContentResolver().query(CpcContracts.Gallery.CONTENT_URI, GalleryItem.FULL_PROJECTION, null, null, null);
    row.moveToFirst();
    GalleryItem saved = GalleryItem.loadFromCursor(row);
    row.close();
    Bitmap cover = BitmapFactory.decodeFile(saved.getFilePath());
    assertEquals(851, cover.getWidth());
    assertEquals(315, cover.getHeight());
    // Two sample points the test expects to lie inside the left cell (red) and the right cell
    // (blue) of the rendered cover.
    int left = cover.getPixel(94, 250);
    int right = cover.getPixel(500, 250);
    assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
    assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);

    // A second cover saved within the same second gets its own file.
    SaveToGalleryService.startService(app(), new Ticket(), draft(FBFrames.NAME_FB_THE_ONE, new File(tmp.getRoot(), "red.jpg").getPath()));
    runStartedServices();
    // Sorting by updated_at descending puts the cover just saved first.
    row = app().getContentResolver().query(CpcContracts.Gallery.CONTENT_URI, GalleryItem.FULL_PROJECTION, null, null, "updated_at desc");
    row.moveToFirst();
    File second = new File(GalleryItem.loadFromCursor(row).getFilePath());
    row.close();
    assertNotEquals(new File(saved.getFilePath()), second);
    assertTrue(second.exists() && new File(saved.getFilePath()).exists());
  }

  /** Opens a section from the drawer, as the user would. */
  private static void section(UserHomeActivity home, int position) {
    DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
    drawer.openDrawer(GravityCompat.START);
    frames(home);
    ListView menu = (ListView) home.findViewById(R.id.left_drawer);
    menu.performItemClick(menu.getChildAt(position), position, position);
    frames(home);
  }

  private static long frameId(String name) {
    // The frame with this name must already be seeded, because the first row is read without a
    // check.
    Cursor c = app().getContentResolver().query(CpcContracts.Frames.CONTENT_URI, new String[] { "_id" }, "name=?",
        new String[] { name }, null);
    c.moveToFirst();
    long id = c.getLong(0);
    c.close();
    return id;
  }

  private static Draft draft(String frameName, String... paths) throws InterruptedException {
    // Waits a little so drafts made one after another get distinct stamps for the newest-first
    // order.
    Thread.sleep(5);
    Draft draft = new Draft();
    draft.setFrameId(frameId(frameName));
    // Paths are per cell, in order; the tests pass null for a cell with no picture.
    draft.setFilePaths(paths);
    // Returns the saved draft, which carries its id and Uri.
    return new DraftDbOps().save(draft, app().getContentResolver());
  }

  private static int pixelAt(View view, float x, float y) {
    // Draws the view into a bitmap of its own size and reads one pixel, with the coordinates cut
    // down to whole pixels.
    Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(shown));
    return shown.getPixel((int) x, (int) y);
  }

  @Test
  public void draftsListNewestFirstWithTheirPicturesAndReopen() throws Exception {
    ActivityController<UserHomeActivity> controller = Robolectric.buildActivity(UserHomeActivity.class).setup();
    UserHomeActivity home = controller.get();
    // No drafts yet; they show once the user comes back with some.
    section(home, 3);
    subtitle(home, app().getString(R.string.empty));
    String red = TestSupport.jpeg(tmp.newFile("red.jpg"), 300, 300, Color.RED).getPath();
    Draft older = draft(FBFrames.NAME_FB_THE_ONE, red);
    Draft newer = draft(FBFrames.NAME_FB_PROFILE_SPLITTER, null, red);
    // Pausing and resuming reloads the section, and that is when the new drafts show.
    controller.pause().resume();
    subtitle(home, "2 drafts");
    ListView list = (ListView) home.findViewById(R.id.fragment_drafts_listview);
    assertEquals(View.VISIBLE, list.getVisibility());
    frames(home);
    // The newest draft comes first.
    assertEquals(newer.getId(), list.getItemIdAtPosition(0));
    View card = list.getChildAt(1).findViewById(R.id.frame_card_content_photo_grid);
    // Row 1 is the older draft, whose one cell is red; its picture loads in the background, so the
    // test waits until the card's centre turns red.
    idleUntil(() -> Color.red(pixelAt(card, card.getWidth() / 2f, card.getHeight() / 2f)) > 200);
    // A reload lets the list's earlier adapter go, and with it its loading threads.
    Object earlier = list.getAdapter();
    controller.pause().resume();
    idleUntil(() -> list.getAdapter() != earlier && list.getAdapter() != null);
    // Reads the earlier adapter's private async field by reflection; after the reload it must be
    // null.
    Field loader = earlier.getClass().getDeclaredField("async");
    loader.setAccessible(true);
    assertNull(loader.get(earlier));

    list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
    Intent reopen = shadowOf(home).getNextStartedActivity();
    // Tapping a draft reopens the maker with that draft's Uri.
    assertEquals(older.getUri(), reopen.getParcelableExtra(CoverMakerActivity.EXTRA_INTENT_DRAFT_URI));
    // The Drafts section is left while the draft changes; coming back shows the change.
    section(home, 0);
    CoverMakerActivity maker = Robolectric.buildActivity(CoverMakerActivity.class, reopen).setup().get();
    // Deleting from the maker removes the draft row and its picture file, then closes the maker.
    assertTrue(shadowOf(maker).clickMenuItem(R.id.menu_delete));
    assertTrue(maker.isFinishing());
    assertNull(Draft.fromUri(older.getUri(), app().getContentResolver()));
    assertFalse(new File(red).exists());
    section(home, 3);
    // Back in Drafts, only the newer draft remains, so the subtitle uses the singular.
    subtitle(home, "1 draft");
  }

  /** Places a line through the middle of the view's single cell and splits it there. */
  private static void splitMiddle(CustomCoverCreatorActivity creator, int lineMode) {
    CustomCoverMakerView view = (CustomCoverMakerView) creator.findViewById(R.id.activity_custom_cover_creator_view);
    // lineMode picks the horizontal or the vertical line tool; the tap at the view's centre places
    // the line, and the split item applies it.
    shadowOf(creator).clickMenuItem(lineMode);
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    shadowOf(creator).clickMenuItem(R.id.menu_custom_cover_creator_drawing_mode_split);
    frames(creator);
  }

  private static int cells(CustomCoverCreatorActivity creator) {
    // Counts the cells of the frame the editor is showing right now.
    return ((CustomCoverMakerView) creator.findViewById(R.id.activity_custom_cover_creator_view)).getCurrentFrame()
        .getGrids().length;
  }

  private static AlertDialog longPress(ListView list, int position) {
    // Calls the long-click listener directly. A ListView only has children for its visible rows,
    // so the child index is the position minus the first visible one; for example, position 9 with
    // row 7 first is child 2.
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position,
        list.getItemIdAtPosition(position));
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void customLayoutsAreDrawnSplitUndoneSavedAndGuardedWhileDraftsUseThem() throws Exception {
    ActivityController<UserHomeActivity> homeController = Robolectric.buildActivity(UserHomeActivity.class).setup();
    UserHomeActivity home = homeController.get();
    section(home, 1);
    subtitle(home, app().getString(R.string.empty));
    assertTrue(shadowOf(home).clickMenuItem(R.id.menu_custom_frame_add));
    Intent add = shadowOf(home).getNextStartedActivity();
    // A new layout is opened with frame id 0; getLongExtra also gives 0 when the extra is absent,
    // so both cases pass.
    assertEquals(0, add.getLongExtra(CustomCoverCreatorActivity.EXTRA_INTENT_FRAME_ID, 0));

    CustomCoverCreatorActivity creator = Robolectric.buildActivity(CustomCoverCreatorActivity.class, add).setup().get();
    frames(creator);
    assertEquals(1, cells(creator));
    splitMiddle(creator, R.id.menu_activity_cover_creator_horizontal_line);
    assertEquals(2, cells(creator));
    // Undo takes back the last split, leaving one cell again.
    shadowOf(creator).clickMenuItem(R.id.menu_activity_cover_creator_undo);
    assertEquals(1, cells(creator));
    // Back leaves the line mode before it leaves the screen.
    shadowOf(creator).clickMenuItem(R.id.menu_activity_cover_creator_vertical_line);
    creator.onBackPressed();
    assertFalse(creator.isFinishing());
    splitMiddle(creator, R.id.menu_activity_cover_creator_vertical_line);
    assertEquals(2, cells(creator));
    // Saving stores the two-cell layout and closes the editor.
    shadowOf(creator).clickMenuItem(R.id.menu_activity_cover_creator_save);
    assertTrue(creator.isFinishing());

    homeController.pause().resume();
    subtitle(home, "1 layout");
    ListView list = (ListView) home.findViewById(R.id.fragment_base_frames_list_view);
    NamedFrame saved = (NamedFrame) list.getItemAtPosition(0);
    assertTrue(saved.isCustomFrame());
    assertEquals(2, saved.getGrids().size());

    // Makes a draft, then points it at the new custom layout and saves it again, which updates the
    // same row.
    Draft draft = draft(FBFrames.NAME_FB_THE_ONE);
    draft.setFrameId(saved.getId());
    draft.setFilePaths(new String[] { "in-use.jpg" });
    new DraftDbOps().save(draft, app().getContentResolver());
    // While a draft uses the layout, a long press only shows the drafts-pending message instead of
    // the options.
    assertEquals(app().getString(R.string.drafts_pending), shadowOf(longPress(list, 0)).getMessage().toString());
    new DraftDbOps().delete(Draft.fromUri(draft.getUri(), app().getContentResolver()), app().getContentResolver());

    AlertDialog options = longPress(list, 0);
    // Without drafts using it, the layout offers two options, and item 1 deletes it.
    assertEquals(2, options.getListView().getCount());
    shadowOf(options).clickOnItem(1);
    assertNull(NamedFrame.fromUri(ContentUris.withAppendedId(CpcContracts.Frames.CONTENT_URI, saved.getId()),
        app().getContentResolver()));
    subtitle(home, app().getString(R.string.empty));

    // The tenth custom layout opens the editor in the colour its card shows.
    for (int i = 0; i < 10; i++) {
      NamedFrame frame = new NamedFrame();
      frame.setFrame(FBFrames.getFrame(FBFrames.NAME_FB_CUSTOM_BEGINNER));
      frame.setCustomFrame(1);
      new NamedFrameDbOps().insert(frame, app().getContentResolver());
    }
    homeController.pause().resume();
    subtitle(home, "10 layouts");
    list = (ListView) home.findViewById(R.id.fragment_base_frames_list_view);
    frames(home);
    // Scrolls so that row 9 has a child view for the long press to use.
    list.setSelection(9);
    frames(home);
    // Item 0 of the options is Edit.
    shadowOf(longPress(list, 9)).clickOnItem(0);
    Intent edit = shadowOf(home).getNextStartedActivity();
    assertEquals(list.getItemIdAtPosition(9), edit.getLongExtra(CustomCoverCreatorActivity.EXTRA_INTENT_FRAME_ID, 0));
    // Row 9 is drawn in COLORS[0] under the position-cycling rule, and the editor must receive
    // that same colour.
    assertEquals(Color.parseColor(BaseFramesAdapter.COLORS[0]),
        edit.getIntExtra(CustomCoverCreatorActivity.EXTRA_INTENT_FRAME_COLOR, 0));
  }

  @Test
  public void galleryListsCoversNewestFirstAndTheViewerSharesViewsAndDeletes() throws Exception {
    GalleryItem older = new GalleryItem();
    older.setFilePath(TestSupport.jpeg(tmp.newFile("older.jpg"), 851, 315, Color.RED).getPath());
    older = new GalleryDbOps().save(older, app().getContentResolver());
    // Waits so that the two covers get distinct stamps, and the newer one sorts first.
    Thread.sleep(5);
    GalleryItem newer = new GalleryItem();
    newer.setFilePath(TestSupport.jpeg(tmp.newFile("newer.jpg"), 851, 315, Color.BLUE).getPath());
    newer = new GalleryDbOps().save(newer, app().getContentResolver());

    UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
    section(home, 2);
    subtitle(home, "2 pictures");
    ListView list = (ListView) home.findViewById(R.id.fragment_gallery_listview);
    assertEquals(newer.getId(), list.getItemIdAtPosition(0));
    // Opens the older cover, which is at position 1.
    list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
    Intent open = shadowOf(home).getNextStartedActivity();
    // Leaves the gallery section before the viewer changes anything, so coming back later must
    // show the deletions.
    section(home, 0);

    ActivityController<GalleryViewerActivity> viewerController = Robolectric.buildActivity(GalleryViewerActivity.class, open).setup();
    GalleryViewerActivity viewer = viewerController.get();
    ViewPager pager = (ViewPager) viewer.findViewById(R.id.activity_gallery_viewer_pager);
    // The viewer's pages load in the background; the pager has no adapter until they arrive.
    idleUntil(() -> pager.getAdapter() != null);
    // The viewer opens on the cover that was tapped.
    assertEquals(1, pager.getCurrentItem());
    // Swiped to the newer cover, away and back: the viewer stays on it.
    pager.setCurrentItem(0);
    Object shown = pager.getAdapter();
    viewerController.pause().resume();
    // The resume swaps in a new adapter; the wait is until that has happened, so the position
    // check covers the reload.
    idleUntil(() -> pager.getAdapter() != shown && pager.getAdapter() != null);
    assertEquals(0, pager.getCurrentItem());
    pager.setCurrentItem(1);
    MenuBuilder menu = new MenuBuilder(viewer);
    // The counter shows the current page, counted from 1, out of the total.
    viewer.onPrepareOptionsMenu(menu);
    View counter = menu.findItem(R.id.menu_gallery_viewer_count).getActionView();
    assertEquals("2", ((TextView) counter.findViewById(R.id.menu_gallery_counter_count)).getText());
    assertEquals("2", ((TextView) counter.findViewById(R.id.menu_gallery_counter_total)).getText());
    // The share provider hands its intent to the chooser model behind its button.
    Method model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
        .getMethod("get", android.content.Context.class, String.class);
    model.setAccessible(true);
    Object chooser = model.invoke(null, viewer, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
    Method getIntent = chooser.getClass().getMethod("getIntent");
    getIntent.setAccessible(true);
    Intent share = (Intent) getIntent.invoke(chooser);
    assertEquals(Uri.fromFile(new File(older.getFilePath())), share.getParcelableExtra(Intent.EXTRA_STREAM));

    shadowOf(viewer).clickMenuItem(R.id.menu_gallery_viewer_view_in_others);
    Intent view = shadowOf(viewer).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(Uri.fromFile(new File(older.getFilePath())), view.getData());
    // Viewing in other apps sends ACTION_VIEW with the file's Uri and the JPEG type.
    assertEquals("image/jpeg", view.getType());

    // Deleting removes the gallery row and the file; with one cover left, the viewer stays open
    // and reloads.
    shadowOf(viewer).clickMenuItem(R.id.menu_gallery_viewer_delete);
    idleUntil(() -> pager.getAdapter() != null);
    assertNull(GalleryItem.fromUri(ContentUris.withAppendedId(CpcContracts.Gallery.CONTENT_URI, older.getId()),
        app().getContentResolver()));
    assertFalse(new File(older.getFilePath()).exists());
    assertFalse(viewer.isFinishing());
    viewer.onPrepareOptionsMenu(menu);
    View left = menu.findItem(R.id.menu_gallery_viewer_count).getActionView();
    assertEquals("1", ((TextView) left.findViewById(R.id.menu_gallery_counter_total)).getText());
    shadowOf(viewer).clickMenuItem(R.id.menu_gallery_viewer_delete);
    // Deleting the last cover closes the viewer.
    idleUntil(viewer::isFinishing);
    section(home, 2);
    subtitle(home, app().getString(R.string.empty));
  }
}
