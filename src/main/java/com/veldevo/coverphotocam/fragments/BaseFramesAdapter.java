/*
 * Shows each frame row of a cursor as a card whose grid view draws that frame's layout, tinted
 * with a color chosen by row position. getItem and getItemId both move the shared cursor to the
 * requested position and build a NamedFrame from that row. Either call therefore leaves the cursor
 * at a new position.
 */
package com.veldevo.coverphotocam.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.model.NamedFrame;
import com.veldevo.coverphotocam.view.PhotoGridMakerView;

public class BaseFramesAdapter extends CursorAdapter {

  /**
   * Position p uses COLORS[p % 9], so position 10 gets index 1, "#A8722C". BaseFramesFragment
   * applies the same formula when opening a frame, so the editor receives the card's color.
   */
  public static String[] COLORS =
    { "#62534E", "#A8722C", "#732E11", "#BEAA47", "#B05454", "#7B5FB8", "#3D5C38", "#004348", "#3E3337" };

  @Override
  public long getItemId(int position) {
    // The id comes from the NamedFrame built from that row, not from the cursor's own id column.
    getCursor().moveToPosition(position);
    NamedFrame frame = NamedFrame.loadFromCursor(getCursor());
    return frame.getId();
  }

  @Override
  public NamedFrame getItem(int position) {
    Cursor c = getCursor();
    c.moveToPosition(position);

    NamedFrame frame = NamedFrame.loadFromCursor(c);

    return frame;
  }

  public BaseFramesAdapter(Context context, Cursor c, int flags) {
    super(context, c, flags);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    PhotoGridMakerView gridMaker = (PhotoGridMakerView) view.findViewById(R.id.frame_card_content_photo_grid);
    // The cursor passed to bindView is already at the row being bound, so its position picks the
    // color.
    NamedFrame frame = NamedFrame.loadFromCursor(cursor);

    // colors repeat when there are more frames than colors
    gridMaker.setCanvasDimens(frame.getWidth(), frame.getHeight(), frame.getGrids(), null, false, Color.parseColor(COLORS[cursor
        .getPosition() % COLORS.length]));

  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Every card is inflated from the same layout; bindView then fills in the frame and color.
    View view = mInflater.inflate(R.layout.frame_card, null);

    return view;
  }
}
