/*
 * Loads frames through a cursor loader and shows them inside a view switcher. Child 0 holds the
 * list and is shown when the cursor has rows; child 1 is shown when it has none. The loader
 * restarts on every resume. When it finishes, a new adapter wraps the fresh cursor and the
 * action-bar subtitle shows the frame count. Tapping a card opens CoverMakerActivity with the
 * frame's content URI and the same color the card was drawn with.
 */
package com.veldevo.coverphotocam.fragments;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ViewSwitcher;

import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.activities.CoverMakerActivity;
import com.veldevo.coverphotocam.model.NamedFrame;
import com.veldevo.coverphotocam.provider.CpcContracts;

public abstract class BaseFramesFragment extends UserHomeBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * The loader runs on this fragment's own loader manager, so it goes away with the fragment.
   */
  private static final int LOADER_ID = 5001;

  protected AbsListView absListView = null;
  private BaseFramesAdapter adapter = null;
  private ViewSwitcher switcher = null;

  @Override
  public void onResume() {
    super.onResume();
    // restartLoader, unlike initLoader, drops any earlier loader with this id, so a new query runs
    // each time the fragment resumes.
    restartLoader();
  }

  protected void restartLoader() {
    getLoaderManager().restartLoader(LOADER_ID, null, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    switcher = (ViewSwitcher) inflater.inflate(R.layout.fragment_base_frames, null, false);
    absListView = (AbsListView) switcher.findViewById(R.id.fragment_base_frames_list_view);

    // Before the first load finishes, the adapter is null, so this sets the empty subtitle.
    setSubText();

    return switcher;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {

    // A cursor with no rows switches to child 1 and leaves the list without a new adapter.
    if (cursor.getCount() > 0) {
      switcher.setDisplayedChild(0);

      // A new adapter is built on every load rather than swapping the cursor into the old one.
      adapter = new BaseFramesAdapter(getSherlockActivity(), cursor, 0);
      // The subtitle is refreshed only after the adapter is set, so the count comes from the new
      // cursor.
      setSubText();
      absListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
      absListView.setAdapter(adapter);

      absListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

          // getItemAtPosition goes through BaseFramesAdapter.getItem, which builds a NamedFrame
          // from the cursor row.
          NamedFrame frame = (NamedFrame) adapter.getItemAtPosition(position);
          Intent i = new Intent(getActivity(), CoverMakerActivity.class);
          i.putExtra(CoverMakerActivity.EXTRA_INTENT_FRAME_URI, ContentUris.withAppendedId(CpcContracts.Frames.CONTENT_URI,
              frame.getId()));

          // This uses the same position-modulo formula as bindView, so the editor opens in the
          // card's color.
          i.putExtra(CoverMakerActivity.EXTRA_INTENT_COLOR,
              Color.parseColor(BaseFramesAdapter.COLORS[position % BaseFramesAdapter.COLORS.length]));
          startActivity(i);

        }
      });

    }
    else
      {
      // Clearing the adapter makes setSubText show the empty subtitle.
      adapter = null;
      setSubText();
      switcher.setDisplayedChild(1);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> arg0) {

  }

  /**
   * getQuantityString receives count twice: once to choose the plural form and once as the format
   * argument. A count of 3 picks the plural form and fills in "3".
   */
  private void setSubText() {

    if (adapter != null) {
      int count = adapter.getCount();
      getSherlockActivity().getSupportActionBar().setSubtitle(
          getSherlockActivity().getResources().getQuantityString(R.plurals.frames_plural, count, count));
    }
    else {
      getSherlockActivity().getSupportActionBar().setSubtitle(R.string.empty);
    }

  }
}
