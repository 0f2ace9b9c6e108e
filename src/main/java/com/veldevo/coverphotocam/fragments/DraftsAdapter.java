/*
 * Binds each draft row of a cursor to a card that shows the draft's frame grid in a color that
 * cycles with the row. bindView draws the empty grid at once, then hands the view to
 * DraftImagesAsync, which caches the photos in the background and redraws the card later.
 * onDestroy has to be called when the adapter is dropped so the loader's thread pool shuts down.
 */
package com.veldevo.coverphotocam.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldevo.coverphotocam.MainApplication;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.model.Draft;
import com.veldevo.coverphotocam.view.PhotoGridMakerView;

public class DraftsAdapter extends CursorAdapter {

	/**
	 * Stored as the row view's tag. DraftImagesAsync reads it back to check which draft a recycled
	 * row now shows.
	 */
	public static final class DraftViewHolder {
		Draft draft ;
		PhotoGridMakerView gridMaker;
		public int color;
	}
	
	private Context mContext = null;
	private Handler handler = null;
	private DraftImagesAsync async = null;
	
	public DraftsAdapter(Context context, Cursor c, int flags) {
		super(context,c, flags);
		this.mContext = context;
		handler = new Handler();
		// The handler is bound to the thread running this constructor, and finished loads post
		// their redraws to it.
		this.async = new DraftImagesAsync(handler, ((MainApplication)mContext.getApplicationContext()).getBitmapCache());
	}
	
	/**
	 * Moves the shared cursor to the row and builds the whole draft from it to read the id. The
	 * cursor stays at that position afterwards.
	 */
	public long getItemId(int position) {
		Cursor c = getCursor();
		c.moveToPosition(position);
		Draft draft = Draft.loadFromCursor(this.mContext.getContentResolver(), c);
		return draft.getId();
	}
	
	public Draft getItem(int position) {
		Cursor c = getCursor();
		c.moveToPosition(position);
		Draft draft = Draft.loadFromCursor(this.mContext.getContentResolver(), c);
		return draft;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {		
		DraftViewHolder holder = (DraftViewHolder) view.getTag();
		if(holder == null) {
			// A freshly inflated row has no tag yet, so it gets a new holder; recycled rows reuse
			// theirs.
			holder = new DraftViewHolder();
		}
		holder.gridMaker = (PhotoGridMakerView) view.findViewById(R.id.frame_card_content_photo_grid);
		Draft draft = Draft.loadFromCursor(this.mContext.getContentResolver(), cursor);
		holder.draft = draft;
		// The color index is the row position modulo the number of colors; with five colors, row 7
		// would take index 2.
		holder.color = Color.parseColor(BaseFramesAdapter.COLORS[ cursor.getPosition() % BaseFramesAdapter.COLORS.length]);
		// Draws the grid with no listener first, so the card shows the frame layout before the
		// photos arrive.
		holder.gridMaker.setCanvasDimens(holder.draft.getFrame().getWidth(), holder.draft.getFrame().getHeight(), holder.draft.getFrame().getGrids(),  null, false, holder.color);		
		view.setTag(holder);
		// The tag is set before this call because the background load reads the holder from the
		// view.
		this.async.doAsync(view,draft);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {		
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.frame_card, null);
		return v;
	}
	
	/**
	 * After this call async is null, so the adapter can no longer bind rows.
	 */
	public void onDestroy() {
		this.async.destroy();
		this.handler = null;
		this.async = null;
	}

}
