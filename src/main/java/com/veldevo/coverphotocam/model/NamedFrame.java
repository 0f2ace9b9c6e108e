/*
 * Holds one stored frame layout: its name, a Frame decoded from the JSON in serialized_data, and
 * an is_custom_frame flag kept as an int. fromUri and loadFromCursor build it from a provider row
 * using column positions fixed by FULL_PROJECTION, and getGrids, getWidth and getHeight turn the
 * decoded Frame into RectF values.
 */
package com.veldevo.coverphotocam.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;

public class NamedFrame extends DbObject {

  public static final String[] FULL_PROJECTION = new String[] { "_id", "name", "serialized_data",
      "is_custom_frame", "created_at", "updated_at" };

  /**
   * Indices into FULL_PROJECTION; loadFromCursor reads by these positions, so reordering the
   * projection without updating them reads the wrong columns.
   */
  public static final int CURSOR_INDEX_ID = 0;
  public static final int CURSOR_INDEX_NAME = 1;
  public static final int CURSOR_INDEX_SERIALIZED_DATA = 2;
  public static final int CURSOR_INDEX_IS_CUSTOM_FRAME = 3;
  public static final int CURSOR_INDEX_CREATED_AT = 4;
  public static final int CURSOR_INDEX_UPDATED_AT = 5;

  /**
   * frame name
   */
  private String name;

  /**
   * frame itself.
   */
  private Frame frame;

  /**
   * 0/1 is_custom_frame
   */
  private int customFrame;

  /**
   * 0 = false, 1 = true
   * @return
   */
  
  public int getCustomFrame() {
    return customFrame;
  }

  public void setCustomFrame(int customFrame) {
    this.customFrame= customFrame;
  }
  
  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the frame
   */
  public Frame getFrame() {
    return frame;
  }

  /**
   * @param frame
   *          the frame to set
   */
  public void setFrame(Frame frame) {
    this.frame = frame;
  }
  
  /**
   * Only the value 1 counts as custom; 0 and any other value read as false.
   */
  public boolean isCustomFrame() {
    return customFrame == 1;
  }

  public static NamedFrame fromUri(Uri uri, ContentResolver cr) {
    NamedFrame namedFrame = null;
    Cursor c = cr.query(uri, FULL_PROJECTION, null, null, null);

    if (c != null) {
      try {
        // Yields null when the query returns no cursor or no rows; only the first row is used.
        if (c.moveToFirst()) {
          namedFrame = loadFromCursor(c);
        }
      } finally {
        c.close();
      }
    }
    return namedFrame;
  }

  /**
   * Loads the named frame from a loaded cursor
   * 
   * @param c
   * @return
   */
  public static NamedFrame loadFromCursor(Cursor c) {
    NamedFrame namedFrame = new NamedFrame();
    namedFrame.setId(c.getLong(CURSOR_INDEX_ID));
    namedFrame.setCreatedAt(c.getLong(CURSOR_INDEX_CREATED_AT));
    namedFrame.setUpdatedAt(c.getLong(CURSOR_INDEX_UPDATED_AT));

    namedFrame.setName(c.getString(CURSOR_INDEX_NAME));
    // The frame is rebuilt from JSON written by FBFrames.bootstrap or NamedFrameDbOps, both of
    // which use a default Gson on a Frame.
    namedFrame.setFrame(new Gson().fromJson(c.getString(CURSOR_INDEX_SERIALIZED_DATA), Frame.class));
    namedFrame.setCustomFrame(c.getInt(CURSOR_INDEX_IS_CUSTOM_FRAME));

    return namedFrame;
  }

  /**
   * Get the grids in a format for convenience.
   */
  public ArrayList<RectF> getGrids() {
    ArrayList<RectF> grids = new ArrayList<RectF>();
    // Requires frame to be set, since it is dereferenced without a check; the RectF list follows
    // the order of the stored grids.
    for (Grid g : frame.getGrids()) {
      grids.add(g.toRectF());
    }

    return grids;
  }

  /**
   * width of the frame
   */
  public float getWidth() {
    // The size comes from the canvas grid, not from the cells; for frames built by
    // FBFrames.getFrame that canvas is CANVAS_GRID.
    return frame.getCanvas().toRectF().width();
  }

  /**
   * height of the frame
   */
  public float getHeight() {
    return frame.getCanvas().toRectF().height();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "NamedFrame [name=" + name + ", frame=" + frame + ", customFrame=" + customFrame
        + ", DbObject=" + super.toString() + "]";
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Uses the same three fields as equals, on top of the DbObject hash, so equal frames hash
    // alike.
    result = prime * result + customFrame;
    result = prime * result + ((frame == null) ? 0 : frame.hashCode());
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    // Uses getClass rather than instanceof, so a subclass instance never equals a NamedFrame.
    if (getClass() != obj.getClass())
      return false;
    NamedFrame other = (NamedFrame) obj;
    if (customFrame != other.customFrame)
      return false;
    if (frame == null) {
      if (other.frame != null)
        return false;
    } else if (!frame.equals(other.frame))
      return false;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    return true;
  }

}
