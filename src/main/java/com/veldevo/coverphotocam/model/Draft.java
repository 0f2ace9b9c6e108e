/*
 * Models a saved draft: a frame reference plus the file paths the user placed into that frame's
 * grids. Rows are read through loadFromCursor or fromUri, which decode the path array from JSON
 * and then fetch the frame from the provider. addPath and getFilePath map a tapped rectangle to a
 * grid slot. isEmpty and isComplete summarise how full the slots are.
 */
package com.veldevo.coverphotocam.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.veldevo.coverphotocam.provider.CpcContracts;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;

/**
 * A {@link NamedFrame} together with the file paths the user placed into its grids.
 */
public class Draft  extends DbObject{
	/**
	 * Row id in the frames table; loadFrame turns it into the frame object.
	 */
	private long frameId;
	/**
	 * The CURSOR_INDEX constants index into this array, so changing the column order means
	 * changing them as well.
	 */
	public static final String[] FULL_PROJECTION = new String[] { "_id", "frame_id", "serialized_data", "created_at", "updated_at" };
	public static final int CURSOR_INDEX_ID = 0;
	public static final int CURSOR_INDEX_FRAME_ID = 1;
	public static final int CURSOR_INDEX_SERIALIZED_DATA = 2;
	public static final int CURSOR_INDEX_CREATED_AT = 3;
	public static final int CURSOR_INDEX_UPDATED_AT = 4;
	/**
	 * Parallel to the frame's grids: slot i holds the path for grid i, and null means that grid is
	 * still empty.
	 */
	private String[] filePaths ;
	private static final String TAG = "Draft";
	private NamedFrame frame;
	
	/**
	 * 
	 * @return can be null
	 */
	public String[] getFilePaths() {
		return filePaths;
	}
	public void setFilePaths(String[] filePaths) {
		this.filePaths = filePaths;
	}
	public long getFrameId() {
		return frameId;
	}
	public void setFrameId(long frameId) {
		this.frameId = frameId;
	}
	
	/**
	 * Requires loadFrame to have run and filePaths to cover every grid. Grids are matched by exact
	 * RectF equality, and any grid equal to the tapped rectangle gets the path.
	 */
	public void addPath(RectF tappedRect, String filePath){
		Grid[] grids = frame.getFrame().getGrids();
		for (int i = 0; i < grids.length; i++) {
			Grid grid = grids[i];
			if (grid.toRectF().equals(tappedRect)){
				// the file previously placed in this grid is replaced
				if (filePaths[i] != null){
					File file = new File(filePaths[i]);
					file.delete();
				}
				filePaths[i] = filePath;
			}
		}
	}
	
	/**
	 * Returns null both when no grid matches and when the matching slot is still empty.
	 */
	public String getFilePath(RectF tappedRect){
		Grid[] grids = frame.getFrame().getGrids();
		for (int i = 0; i < grids.length; i++) {
			Grid grid = grids[i];
			if (grid.toRectF().equals(tappedRect)){
				return filePaths[i];
			}
		}
		return null;
	}
	
	public NamedFrame getFrame() {
		return frame;
	}
	
	public void loadFrame(ContentResolver cr){
		frame = NamedFrame.fromUri(ContentUris.withAppendedId(CpcContracts.Frames.CONTENT_URI, frameId), cr);
		// New slots are allocated only when no paths were decoded; for example, a frame with 4
		// grids and no stored data gets an array of 4 nulls, while decoded paths are kept as they
		// are.
		if (frame != null && filePaths == null){
			filePaths =  new String[frame.getFrame().getGrids().length]; 
		}
	}
	
	@Override
	public String toString() {
		return "Draft [frameId=" + frameId + ", filePaths=" + Arrays.toString(filePaths) + ", DbObject=" + super.toString() + "]";
	}
	
	public static Draft loadFromCursor(ContentResolver cr, Cursor cursor){
		Draft d = new Draft();
		d.setId(cursor.getLong(CURSOR_INDEX_ID));
		d.setCreatedAt(cursor.getLong(CURSOR_INDEX_CREATED_AT));
		d.setUpdatedAt(cursor.getLong(CURSOR_INDEX_UPDATED_AT));
		// frame_id is read as an int and widened to the long field.
		d.setFrameId(cursor.getInt(CURSOR_INDEX_FRAME_ID));
		// A null column value makes Gson return null, which loadFrame then replaces with empty
		// slots once the frame is found.
		d.setFilePaths(new Gson().fromJson(cursor.getString(CURSOR_INDEX_SERIALIZED_DATA), String[].class));
		// Each loaded draft triggers a second provider query, this one for its frame.
		d.loadFrame(cr);
		return d;
	}
	
	/**
	 * Returns null when the query gives no cursor or no row; the cursor is closed in every case.
	 */
	public static Draft fromUri(Uri itemUri, ContentResolver cr){
		Draft draft = null;
		Cursor cursor = cr.query(itemUri, FULL_PROJECTION, null, null, null);
		if (cursor != null){
			try {
				if (cursor.moveToFirst()){
					draft = Draft.loadFromCursor(cr, cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return draft;
	}
	
	/**
	 * A null array or slots that are all null or empty count as empty; a single non-empty path
	 * ends the scan.
	 */
	public boolean isEmpty(){
		boolean isEmpty = true;
		if (filePaths != null){
			for (String path : filePaths) {
				if (path != null && !TextUtils.isEmpty(path)){
					isEmpty = false;
					break;
				}
			}
		}
		return isEmpty;
	}
	
	/**
	 * A null array is never complete, a zero-length array is, and ["a", null] is not.
	 */
	public boolean isComplete(){
		boolean isComplete = false;
		if (filePaths != null){
			isComplete = true;
			for (String path : filePaths) {
				if (TextUtils.isEmpty(path)){
					isComplete = false;
					break;
				}
			}
		}
		return isComplete;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(filePaths);
		result = prime * result + ((frame == null) ? 0 : frame.hashCode());
		result = prime * result + (int) (frameId ^ (frameId >>> 32));
		return result;
	}
    
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		Draft other = (Draft) obj;
		if (!Arrays.equals(filePaths, other.filePaths))
			return false;
		if (frame == null) {
			if (other.frame != null)
				return false;
		} else if (!frame.equals(other.frame))
			return false;
		if (frameId != other.frameId)
			return false;
		return true; 
	}
	public Uri getUri(){
		return ContentUris.withAppendedId(CpcContracts.Drafts.CONTENT_URI, getId());
	}
}
