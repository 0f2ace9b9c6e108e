/*
 * Edits the grid of a cover frame in a CustomCoverMakerView, where horizontal or vertical lines
 * split it. Each completed split pushes the previous frame onto frameStack before namedFrame takes
 * the view's new one, and undo pops it back. The frame comes from the content provider by id, or
 * is a new beginner frame, and is written back through NamedFrameDbOps. The frame, mode, color,
 * starting hash and undo stack survive recreation as Gson JSON in the instance bundle.
 */
package com.veldevo.coverphotocam.activities;

import android.content.ContentUris;
import android.graphics.Color;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.model.FBFrames;
import com.veldevo.coverphotocam.model.Frame;
import com.veldevo.coverphotocam.model.NamedFrame;
import com.veldevo.coverphotocam.model.NamedFrameDbOps;
import com.veldevo.coverphotocam.provider.CpcContracts;
import com.veldevo.coverphotocam.view.CustomCoverMakerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CustomCoverCreatorActivity extends SherlockFragmentActivity
		implements CustomCoverMakerView.OnSplitListener {

	private static final String TAG = "CustomCoverCreatorActivity";
	private static final String KEY_BUNLE_NAMED_FRAME = "CustomCoverCreatorActivity.KEY_BUNLE_NAMED_FRAME";
	private static final String KEY_BUNLE_MODE = "CustomCoverCreatorActivity.KEY_BUNLE_MODE";
	private static final String KEY_BUNLE_ORIG_HASHCODE = "CustomCoverCreatorActivity.KEY_BUNLE_ORIG_HASHCODE";
	private static final String KEY_BUNLE_COLOR = "CustomCoverCreatorActivity.KEY_BUNLE_COLOR";
	private static final String KEY_BUNLE_FRAME_STACK = "CustomCoverCreatorActivity.KEY_BUNLE_FRAME_STACK";

	public static final String EXTRA_INTENT_FRAME_ID = "CustomCoverCreatorActivity.EXTRA_INTENT_FRAME_ID";

	public static final String EXTRA_INTENT_FRAME_COLOR = "CustomCoverCreatorActivity.EXTRA_INTENT_FRAME_COLOR";

	/**
	 * Hash of namedFrame when first loaded; in the main menu, save and undo stay hidden while the
	 * current hash matches it. It is saved across recreation so earlier edits still count.
	 */
	private int originalHashCode;
	private CustomCoverMakerView customCover;
	private NamedFrame namedFrame = null;
	private NamedFrameDbOps ops = new NamedFrameDbOps();
	private int mode;
	private int color;
	private ArrayList<Frame> frameStack = new ArrayList<Frame>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_custom_cover_creator);
		customCover = (CustomCoverMakerView) findViewById(R.id.activity_custom_cover_creator_view);
		customCover.setOnSplitListener(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mode = CustomCoverMakerView.MODE_NONE;
		if (savedInstanceState != null) {
			String namedFrameGsonStr = savedInstanceState
					.getString(KEY_BUNLE_NAMED_FRAME);
			namedFrame = new Gson().fromJson(namedFrameGsonStr,
					NamedFrame.class);
			originalHashCode = savedInstanceState
					.getInt(KEY_BUNLE_ORIG_HASHCODE);
			mode = savedInstanceState.getInt(KEY_BUNLE_MODE, mode);
			color = savedInstanceState
					.getInt(KEY_BUNLE_COLOR, Color.DKGRAY);

			// RESTORE FRAME STACK
			String frameStackString = savedInstanceState
					.getString(KEY_BUNLE_FRAME_STACK);
			if (frameStackString != null) {
				// TypeToken keeps the Frame element type that generic erasure drops, so Gson
				// rebuilds Frame objects.
				Type listType = new TypeToken<ArrayList<Frame>>() {
				}.getType();
				frameStack = new Gson().fromJson(frameStackString, listType);
			}

		}
		// Also runs after recreation if the bundle gave back no frame.
		if (namedFrame == null) {

			// An id of 0, which is also the default when the extra is missing, builds a new custom
			// frame from the beginner layout. Any other id loads that row of the frames table.
			// Color falls back to dark gray.
			long frameId = getIntent().getLongExtra(EXTRA_INTENT_FRAME_ID, 0);
			color = getIntent().getIntExtra(EXTRA_INTENT_FRAME_COLOR,
					Color.DKGRAY);
			// GET BEGINNER FRAME
			if (frameId == 0) {
				Frame frame = FBFrames.getFrame(FBFrames.NAME_FB_CUSTOM_BEGINNER);
				namedFrame = new NamedFrame();
				namedFrame.setFrame(frame);
				namedFrame.setCustomFrame(1);
			} else {
				namedFrame = NamedFrame.fromUri(ContentUris.withAppendedId(
						CpcContracts.Frames.CONTENT_URI, frameId), getContentResolver());
			}
			originalHashCode = namedFrame.hashCode();

		}

		setCanvas();
		getSupportActionBar().setSubtitle(R.string.drawing_mode);
	}

	/**
	 * Pushes width, height, grids and color into the view, then reapplies the stored mode; used at
	 * start and after undo.
	 */
	private void setCanvas() {
		customCover.setCanvasDimens(namedFrame.getWidth(),
				namedFrame.getHeight(), namedFrame.getGrids(), color);
		customCover.setMode(mode);
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		// Rebuilt on each invalidateOptionsMenu, so the items follow the view's mode and the
		// edited state.
		menu.clear();

		if (customCover.isModeHorizontal() || customCover.isModeVertical()) {
			getSupportMenuInflater().inflate(
					R.menu.menu_custom_cover_creator_drawing_mode, menu);
		} else {

			getSupportMenuInflater().inflate(R.menu.menu_custom_cover_creator,
					menu);
			if (namedFrame.hashCode() == originalHashCode) {
				menu.removeItem(R.id.menu_activity_cover_creator_save);
				menu.removeItem(R.id.menu_activity_cover_creator_undo);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Reset first; only the two line-mode items below replace it.
		getSupportActionBar().setSubtitle(R.string.drawing_mode);

		boolean ret = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
			return ret;
		} else if (item.getItemId() == R.id.menu_activity_cover_creator_horizontal_line) {
			customCover.drawHorizontalLines();
			getSupportActionBar().setSubtitle(R.string.menu_draw_horizontal_line);
		} else if (item.getItemId() == R.id.menu_activity_cover_creator_vertical_line) {
			customCover.drawVerticalLines();
			getSupportActionBar().setSubtitle(R.string.menu_draw_vertical_line);
		} else if (item.getItemId() == R.id.menu_activity_cover_creator_undo) {
			// With an empty stack, undo changes nothing and only the menu is refreshed.
			if (frameStack.size() > 0) {
				// POP FROM STACK
				Frame frame = frameStack.remove(frameStack.size() - 1);
				namedFrame.setFrame(frame);
				// Cleared first, so the rebuilt canvas starts out of any line mode.
				mode = CustomCoverMakerView.MODE_NONE;
				setCanvas();
			}

		} else if (item.getItemId() == R.id.menu_custom_cover_creator_drawing_mode_split) {
			// Returns before invalidateOptionsMenu; onSplitComplete is the shown path that
			// refreshes the menu after a split.
			customCover.split();
			return ret;
		} else if (item.getItemId() == R.id.menu_custom_cover_creator_drawing_mode_cancel) {
			customCover.cancel();
		} else if (item.getItemId() == R.id.menu_activity_cover_creator_save) {
			// The view's frame is copied in first, and the NamedFrame returned by save replaces
			// the field.
			namedFrame.setFrame(customCover.getCurrentFrame());
			namedFrame = ops.save(namedFrame, getContentResolver());
			finish();
		}

		invalidateOptionsMenu();
		ret = super.onOptionsItemSelected(item);

		return ret;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Copies the on-screen grid into namedFrame so the JSON below restores what the user sees.
		if (customCover != null)
			namedFrame.setFrame(customCover.getCurrentFrame());

		outState.putString(KEY_BUNLE_NAMED_FRAME, new Gson().toJson(namedFrame));
		outState.putInt(KEY_BUNLE_MODE, customCover.getMode());
		outState.putInt(KEY_BUNLE_ORIG_HASHCODE, originalHashCode);
		outState.putInt(KEY_BUNLE_COLOR, color);
		// SAVE FRAME STACK
		Type listType = new TypeToken<ArrayList<Frame>>() {
		}.getType();
		outState.putString(KEY_BUNLE_FRAME_STACK,
				new Gson().toJson(frameStack, listType));

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {

		// In a line mode, back only leaves that mode and refreshes the menu instead of closing the
		// screen.
		if (customCover.isModeHorizontal() || customCover.isModeVertical()) {
			customCover.noneMode();
			invalidateOptionsMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onSplitComplete() {

		// PUSH TO STACK
		frameStack.add(namedFrame.getFrame());

		namedFrame.setFrame(customCover.getCurrentFrame());
		// Lets save and undo appear once the hash differs from the loaded one.
		invalidateOptionsMenu();

	}

}
