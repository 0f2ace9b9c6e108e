/*
 * Holds four edges that no method changes after construction, converts to and from RectF, and
 * compares bit for bit.
 */
package com.veldevo.coverphotocam.model;

import android.graphics.RectF;

/**
 * One rectangle of a frame, in frame units. Kept as plain floats so Gson can store it.
 */
public class Grid {

  private float left;
  private float top;
  private float right;
  private float bottom;

  public Grid(float left, float top, float right, float bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public Grid(RectF rect) {
    // Copies the four edges, so later changes to rect do not reach this Grid.
    this(rect.left, rect.top, rect.right, rect.bottom);
  }

  public RectF toRectF() {
    // A new RectF on each call, so callers may change it freely.
    return new RectF(left, top, right, bottom);
  }

  @Override
  public String toString() {
    return "Grid [left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "]";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Float.floatToIntBits(bottom);
    result = prime * result + Float.floatToIntBits(left);
    result = prime * result + Float.floatToIntBits(right);
    result = prime * result + Float.floatToIntBits(top);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    Grid other = (Grid) obj;
    // Compared through floatToIntBits, so NaN equals NaN while 0.0f and -0.0f differ, which
    // matches hashCode.
    return Float.floatToIntBits(bottom) == Float.floatToIntBits(other.bottom)
        && Float.floatToIntBits(left) == Float.floatToIntBits(other.left)
        && Float.floatToIntBits(right) == Float.floatToIntBits(other.right)
        && Float.floatToIntBits(top) == Float.floatToIntBits(other.top);
  }
}
