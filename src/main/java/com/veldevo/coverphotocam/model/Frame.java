/*
 * Pairs one canvas Grid with an array of cell Grids and compares by value. The getter hands out
 * the array itself, so writes to it change the frame.
 */
package com.veldevo.coverphotocam.model;

import java.util.Arrays;

/**
 * A layout: the canvas it is drawn on and its cells, all in the same units. Stored as JSON with
 * Gson.
 */
public class Frame {

  private Grid canvas;

  private Grid[] grids;

  public Grid getCanvas() {
    return canvas;
  }

  public void setCanvas(Grid canvas) {
    this.canvas = canvas;
  }

  public Grid[] getGrids() {
    return grids;
  }

  public void setGrids(Grid[] grids) {
    this.grids = grids;
  }

  @Override
  public String toString() {
    return "Frame [canvas=" + canvas + ", grids=" + Arrays.toString(grids) + "]";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((canvas == null) ? 0 : canvas.hashCode());
    // Element by element over the array, so cell order counts: the same cells in another order
    // give another hash, and equals returns false.
    result = prime * result + Arrays.hashCode(grids);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    Frame other = (Frame) obj;
    if (canvas == null ? other.canvas != null : !canvas.equals(other.canvas))
      return false;
    return Arrays.equals(grids, other.grids);
  }
}
