/*
 * Opens the cover editor with either a new draft built around a chosen frame or an existing draft,
 * and hosts CoverMakerFragment with that draft and a color. When both extras are present the frame
 * Uri wins, and when neither is present the fragment gets a null draft. The color comes from the
 * intent or, failing that, from a random pick in BaseFramesAdapter.COLORS. The fragment is added
 * only when none with its tag exists, so a recreated activity keeps the restored fragment instead
 * of adding a second one.
 */
package com.veldevo.coverphotocam.activities;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.fragments.BaseFramesAdapter;
import com.veldevo.coverphotocam.fragments.CoverMakerFragment;
import com.veldevo.coverphotocam.model.Draft;
import com.veldevo.coverphotocam.model.NamedFrame;

/**
 * This activity contains an action bar and a fragment which lets a user create
 * cover photos by selecting a frame (an horizontal strip) and an image from
 * gallery.
 */
public class CoverMakerActivity extends SherlockFragmentActivity {
	/**
	 * This Uri represents the draft
	 */
	public static final String EXTRA_INTENT_DRAFT_URI = "CoverMakerActivity.EXTRA_INTENT_DRAFT_URI";
	/**
	 * Frame for the cover
	 */
	public static final String EXTRA_INTENT_FRAME_URI = "CoverMakerActivity.EXTRA_INTENT_FRAME_URI";
	/**
	 * Int color value handed to the fragment.
	 */
	public static final String EXTRA_INTENT_COLOR = "CoverMakerActivity.EXTRA_INTENT_COLOR";
	/**
	 * Tag used to create fragment transaction
	 */
	private static final String TAG_COVER_FRAG = "CoverMakerActivity.TAG_COVER_FRAG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_cover_maker);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		Uri frameUri = getIntent().getParcelableExtra(EXTRA_INTENT_FRAME_URI);
		Uri draftUri = getIntent().getParcelableExtra(EXTRA_INTENT_DRAFT_URI);
		// The default is computed even when the extra is present. Math.random() * 100 gives 0 to
		// 99, and taking that modulo the array length picks the index; for example 0.537 gives 53,
		// which with 8 colors picks index 5.
		int color = getIntent().getIntExtra(
				EXTRA_INTENT_COLOR,
				Color.parseColor(BaseFramesAdapter.COLORS[(int) (Math.random() * 100)
						% BaseFramesAdapter.COLORS.length]));
		Draft draft = null;
		if (frameUri != null) {
			NamedFrame frame = NamedFrame.fromUri(frameUri, getContentResolver());
			draft = new Draft();
			draft.setFrameId(frame.getId());
			// A new draft loads its frame by id straight away.
			draft.loadFrame(getContentResolver());

		} else if (draftUri != null) {
			draft = Draft.fromUri(draftUri, getContentResolver());
		}
		Fragment existingFragment = getSupportFragmentManager()
				.findFragmentByTag(TAG_COVER_FRAG);
		// After recreation the restored fragment is kept and setData is not called on it again.
		if (existingFragment == null) {
			CoverMakerFragment fragment = new CoverMakerFragment();
			fragment.setData(draft, color);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.activity_cover_maker_content, fragment,
							TAG_COVER_FRAG).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow closes the activity and returns to whichever screen started it.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
