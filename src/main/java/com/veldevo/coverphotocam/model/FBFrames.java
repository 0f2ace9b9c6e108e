/*
 * Builds the fixed set of cover-image layouts on an 851 by 315 canvas and stores them through a
 * content provider. Each layout method appends Grid rectangles, given as left, top, right and
 * bottom, to a list the caller supplies, in a set order. getFrame picks one method by name and
 * wraps the resulting cells, together with the shared canvas grid, into a Frame. bootstrap turns
 * each frame named in FRAME_NAMES into JSON and inserts, in a single batch, the ones not yet
 * stored. The layout methods share no state beyond the constants, so they can be called in any
 * order.
 */
package com.veldevo.coverphotocam.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.veldevo.coverphotocam.provider.CpcContracts;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FBFrames {

  /**
   * Keys stored in the frames table's name column and matched by getFrame; bootstrap looks rows up
   * by these strings, so a changed key no longer finds its stored row and a new row is inserted.
   */
  public static final String NAME_FB_THE_ONE = "FB:theOne";
  public static final String NAME_FB_ONE_TO_TWO = "FB:oneToTwo";
  public static final String NAME_FB_CENTERED_SQUARE = "FB:centeredSquare";
  public static final String NAME_FB_PROFILE_SPLITTER = "FB:profileSplitter";
  public static final String NAME_FB_ONE_TO_FOUR = "FB:oneToFour";
  public static final String NAME_FB_TWO_POWER_GP = "FB:twoPowerGp";
  public static final String NAME_FB_INV_TWO_POWER_GP = "FB:invTwoPowerGp";
  public static final String NAME_FB_CUSTOM_BEGINNER = "FB:customBeginner";
  public static final String NAME_FB_ONE_TO_NINE = "FB:oneToNine";
  public static final String NAME_FB_TWO_THIRDS_EQUAL = "FB:twoThirdsEqual";

  private static final String TAG = "FBFrames";

  /**
   * Canvas size in the same units as every grid coordinate below; every layout takes its bottom
   * edge from CANVAS_HEIGHT, while most horizontal sizes are fixed numbers.
   */
  public static final float CANVAS_WIDTH = 851.0f;
  public static final float CANVAS_HEIGHT = 315.0f;

  /**
   * One instance set as the canvas of every Frame that getFrame returns.
   */
  public static final Grid CANVAS_GRID = new Grid(0.0f, 0.0f, CANVAS_WIDTH, CANVAS_HEIGHT);

  /**
   * Names that bootstrap writes, in this order; getFrame also handles NAME_FB_CUSTOM_BEGINNER,
   * which is not listed here and so is not bootstrapped.
   */
  public static final String[] FRAME_NAMES = new String[] { NAME_FB_THE_ONE, NAME_FB_ONE_TO_TWO,
      NAME_FB_ONE_TO_FOUR, NAME_FB_ONE_TO_NINE, NAME_FB_CENTERED_SQUARE, NAME_FB_PROFILE_SPLITTER,
      NAME_FB_TWO_THIRDS_EQUAL, NAME_FB_TWO_POWER_GP, NAME_FB_INV_TWO_POWER_GP };

  /**
   * the one
   * 
   * @param gridList
   */
  public static final void theOne(List<Grid> gridList) {
    // One cell covering the whole canvas, from 0,0 to 851,315, with no margin.
    float left = 0.0f, top = 0.0f, right = CANVAS_WIDTH, bottom = CANVAS_HEIGHT;

    Grid grid = new Grid(left, top, right, bottom);
    gridList.add(grid);

  }

  /**
   * one to two
   */
  public static final void oneToTwo(List<Grid> gridList) {
    float left = 0.0f, top = 0.0f, right = 0.0f, bottom = 0.0f;

    // left grid
    left = 5.0f;
    top = 5.0f;
    right = 691.0f;
    // Left cell spans x 5 to 691 and y 5 to 310, leaving a 5-unit margin at top and bottom (5 +
    // 315 - 10 = 310).
    bottom = top + CANVAS_HEIGHT - 10.0f;

    Grid frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right grid
    float startLeft = 691.0f;
    // The outer loop runs once, so a single column of two 150-unit squares is added: x 696 to 846,
    // y 5 to 155, then y 160 to 310.
    for (int w = 0; w < 1; w++) {
      float startTop = 0.0f;
      for (int h = 0; h < 2; h++) {
        left = startLeft + 5.0f;
        right = left + 150.0f;
        top = startTop + 5.0f;
        bottom = top + 150.0f;
        frameGrid = new Grid(left, top, right, bottom);
        gridList.add(frameGrid);
        // The next cell starts at the previous bottom, and the 5 added to top leaves a 5-unit gap
        // between rows.
        startTop = bottom;
      }
      startLeft += 155.0f;
    }

  }

  /**
   * one to four
   */
  public static final void oneToFour(List<Grid> gridList) {
    float left = 0.0f, top = 0.0f, right = 0.0f, bottom = 0.0f;

    // left grid
    left = 5.0f;
    top = 5.0f;
    right = 536.0f;
    bottom = top + CANVAS_HEIGHT - 10.0f;

    Grid frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right grid
    float startLeft = 536.0f;
    // Two columns of two 150-unit squares follow the large cell: columns x 541 to 691 and 696 to
    // 846, rows y 5 to 155 and 160 to 310, added column by column.
    for (int w = 0; w < 2; w++) {
      float startTop = 0.0f;
      for (int h = 0; h < 2; h++) {
        left = startLeft + 5.0f;
        right = left + 150.0f;
        top = startTop + 5.0f;
        bottom = top + 150.0f;
        frameGrid = new Grid(left, top, right, bottom);
        gridList.add(frameGrid);
        startTop = bottom;
      }
      // Each column advances by 155, which is the 150 cell width plus the 5-unit gap that left
      // adds.
      startLeft += 155.0f;
    }

  }

  /**
   * one to nine centered.
   */
  public static final void oneToNine(List<Grid> gridList) {
    float left = 0.0f, top = 0.0f, right = 0.0f, bottom = 0.0f;

    // left grid
    left = 5.0f;
    top = 5.0f;
    right = 531.0f;
    bottom = top + CANVAS_HEIGHT - 10.0f;

    Grid frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right grid
    float startLeft = 531.0f;
    // Three columns of three 100-unit squares sit beside the large cell at x 5 to 531; the columns
    // start at x 536, 641 and 746.
    for (int w = 0; w < 3; w++) {
      float startTop = 0.0f;
      for (int h = 0; h < 3; h++) {
        left = startLeft + 5.0f;
        right = left + 100.0f;
        top = startTop + 2.5f;

        // The first row gets an extra 2.5 so the top margin is 5 while the gaps between rows are
        // 2.5: rows are y 5 to 105, 107.5 to 207.5 and 210 to 310.
        if (h == 0)
          top += 2.5f;

        bottom = top + 100.0f;
        frameGrid = new Grid(left, top, right, bottom);
        gridList.add(frameGrid);
        startTop = bottom;
      }
      startLeft += 105.0f;
    }

  }

  /**
   * centered square.
   * 
   * @param gridList
   */
  public static final void centeredSquare(List<Grid> gridList) {
    float left = 0.0f, top = 0.0f, right = 0.0f, bottom = 0.0f;

    // left grid
    left = 0.0f;
    top = 0.0f;
    // Three full-height cells with 2-unit gaps: x 0 to 266, 268 to 583, and 585 to 851, which ends
    // exactly at the canvas width.
    right = left + 266.0f;
    bottom = top + CANVAS_HEIGHT;

    Grid frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // middle grid
    left = right + 2.0f;
    // The middle cell's width is CANVAS_HEIGHT, which makes it a 315 by 315 square.
    right = left + CANVAS_HEIGHT;
    bottom = top + CANVAS_HEIGHT;

    frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right grid
    left = right + 2.0f;
    right = left + 266.0f;
    bottom = top + CANVAS_HEIGHT;

    frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

  }

  /**
   * profile splitter.
   * 
   * @param gridList
   */
  public static final void profileSplitter(List<Grid> gridList) {
    float left = 0.0f, top = 0.0f, right = 0.0f, bottom = 0.0f;

    // left grid
    left = 0.0f;
    top = 0.0f;
    // Two full-height cells: x 0 to 188 and, after a 4-unit gap, x 192 to 851, the right edge of
    // the canvas.
    right = left + 188.0f;
    bottom = top + CANVAS_HEIGHT;

    Grid frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right grid
    left = right + 4.0f;
    right = left + 659.0f;
    bottom = top + CANVAS_HEIGHT;

    frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

  }

  /**
   * two third equal.
   * 
   * @param gridList
   */
  public static final void twoThirdsEqual(List<Grid> gridList) {
    float left = 0.0f, top = 0.0f, right = 0.0f, bottom = 0.0f;

    // left grid
    left = 0.0f;
    top = 0.0f;
    // The left cell spans x 0 to 564; the right column, x 566 to 851, is split into y 0 to 157 and
    // y 159 to 315, nearly equal halves around a 2-unit gap.
    right = 564.0f;
    bottom = top + CANVAS_HEIGHT;

    Grid frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right top grid
    left = right + 2.0f;
    top = 0.0f;
    right = CANVAS_WIDTH;
    bottom = top + 157.0f;

    frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right bottom grid
    top = bottom + 2.0f;
    right = CANVAS_WIDTH;
    bottom = CANVAS_HEIGHT;

    frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

  }

  /**
   * two thirds.
   * 
   * @param gridList
   */
  public static final void twoThirds(List<Grid> gridList) {
    float left = 0.0f, top = 0.0f, right = 0.0f, bottom = 0.0f;

    // left grid
    left = 0.0f;
    top = 0.0f;
    // Same shape as twoThirdsEqual, but the right column is split unevenly into y 0 to 218 and y
    // 220 to 315; no name in getFrame reaches this method.
    right = 564.0f;
    bottom = top + CANVAS_HEIGHT;

    Grid frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right top grid
    left = right + 2.0f;
    top = 0.0f;
    right = CANVAS_WIDTH;
    bottom = top + 218.0f;

    frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right bottom grid
    top = bottom + 2.0f;
    right = CANVAS_WIDTH;
    bottom = CANVAS_HEIGHT;

    frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

  }

  /**
   * three equals of equals.
   * 
   * @param gridList
   */
  public static final void threes(List<Grid> gridList) {

    // Three equal full-height cells inset by 1 unit: x 1 to 283, then 284.5 to 566.5 and 568 to
    // 850, each 282 wide with 1.5-unit gaps; no name in getFrame reaches this method.
    float left = 1.0f, top = 1.0f, right = 283.0f, bottom = CANVAS_HEIGHT - 1.0f;

    // first grid
    Grid frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right grids.
    for (int h = 0; h < 2; h++) {
      left = right + 1.5f;
      right = left + 282.0f;
      frameGrid = new Grid(left, top, right, bottom);
      gridList.add(frameGrid);
    }

  }

  /**
   * two times powers of 2.
   * 
   * @param gridList
   */
  public static final void twoPowerGp(List<Grid> gridList) {

    // Widths halve from left to right, 479, 240 and 120, at x 1 to 480, 486 to 726 and 729 to 849,
    // all spanning y 1 to 314.
    float left = 1.0f, top = 1.0f, right = 480.0f, bottom = CANVAS_HEIGHT - 1.0f;

    // first grid
    Grid frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right second grid.
    left = right + 6.0f;
    right = left + 240.0f;
    frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right third grid.
    left = right + 3.0f;
    right = left + 120.0f;
    frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

  }

  /**
   * inverse two times powers of 2.
   * 
   * @param gridList
   */
  public static final void invTwoPowerGp(List<Grid> gridList) {

    // Mirror of twoPowerGp with widths growing instead: x 1 to 120, 123 to 363 and 369 to 849,
    // with the gaps also reversed, 3 then 6.
    float left = 1.0f, top = 1.0f, right = 120.0f, bottom = CANVAS_HEIGHT - 1.0f;

    // first grid
    Grid frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right second grid.
    left = right + 3.0f;
    right = left + 240.0f;
    frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

    // right third grid.
    left = right + 6.0f;
    right = left + 480.0f;
    frameGrid = new Grid(left, top, right, bottom);
    gridList.add(frameGrid);

  }

  /**
   * loads the prebuilt grids into the DB
   */
  public static final void bootstrap(ContentResolver cr) {

    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    // Every name is queried before any insert runs, so the batch holds only the names missing at
    // that moment.
    for (String name : FRAME_NAMES) {
      Cursor c = cr.query(CpcContracts.Frames.CONTENT_URI, new String[] { "_id" }, "name=?",
          new String[] { name }, null);
      // A null cursor skips the name, which leaves it out of this batch.
      if (c == null)
        continue;
      try {
        // only insert the frames that are not stored yet
        if (c.getCount() != 1) {
          // The test is count != 1, so a name with no row, or with more than one row, gets a new
          // row.
          ContentProviderOperation.Builder builder = ContentProviderOperation
              .newInsert(CpcContracts.Frames.CONTENT_URI);
          builder.withValue("name", name);
          Frame frame = getFrame(name);
          Gson gson = new Gson();
          String frameJson = gson.toJson(frame);

          builder.withValue("serialized_data", frameJson);
          // Marks the row as built in; NamedFrame.isCustomFrame reads 0 as false.
          builder.withValue("is_custom_frame", 0);

          ops.add(builder.build());
        }
      } finally {
        // Closing in finally releases the cursor even if getFrame or the JSON step throws.
        c.close();
      }

    }

    // An empty batch is not sent, so a run where every frame already exists makes no provider call
    // beyond the queries.
    if (!ops.isEmpty()) {
      try {
        // applyBatch routes by authority: the one serving CpcContracts.Frames.CONTENT_URI.
        cr.applyBatch(CpcContracts.AUTHORITY, ops);
      } catch (RemoteException e) {
        Log.e(TAG, "bootstrapping data failed", e);
        // Both failure types are wrapped in an unchecked exception, so a failed batch reaches the
        // caller.
        throw new RuntimeException("bootstrapping data failed", e);
      } catch (OperationApplicationException e) {
        Log.e(TAG, "bootstrapping data failed", e);
        throw new RuntimeException("bootstrapping data failed", e);
      }

    }
  }

  /**
   * builds the frame for the given frame name.
   * 
   * @return
   */
  public static Frame getFrame(String frameName) {
    Frame frame = new Frame();
    // Every returned frame gets the same CANVAS_GRID instance as its canvas.
    frame.setCanvas(CANVAS_GRID);

    List<Grid> gridList = new ArrayList<Grid>();

    // Dispatch calls equals on frameName, so a null name throws NullPointerException; an unknown
    // name matches no branch and yields a frame with an empty grid array.
    if (frameName.equals(NAME_FB_CENTERED_SQUARE)) {
      centeredSquare(gridList);
    } else if (frameName.equals(NAME_FB_INV_TWO_POWER_GP)) {
      invTwoPowerGp(gridList);
    } else if (frameName.equals(NAME_FB_ONE_TO_FOUR)) {
      oneToFour(gridList);
    } else if (frameName.equals(NAME_FB_ONE_TO_NINE)) {
      oneToNine(gridList);
    } else if (frameName.equals(NAME_FB_ONE_TO_TWO)) {
      oneToTwo(gridList);
    } else if (frameName.equals(NAME_FB_PROFILE_SPLITTER)) {
      profileSplitter(gridList);
    } else if (frameName.equals(NAME_FB_THE_ONE)) {
      theOne(gridList);
    } else if (frameName.equals(NAME_FB_TWO_POWER_GP)) {
      twoPowerGp(gridList);
    } else if (frameName.equals(NAME_FB_TWO_THIRDS_EQUAL)) {
      twoThirdsEqual(gridList);
    } else if (frameName.equals(NAME_FB_CUSTOM_BEGINNER)) {
      customBeginner(gridList);
    }

    // Copies the list into an array of exactly the right size, keeping the order in which the
    // layout method added the cells.
    Grid[] gridArray = new Grid[gridList.size()];
    gridList.toArray(gridArray);

    frame.setGrids(gridArray);
    return frame;
  }

  /**
   * a custom beginner frame with 2pixels border width/height offset at either end on each grid
   * 
   * @param gridList
   */
  public static final void customBeginner(List<Grid> gridList) {
    // One cell inset 2 units on every side: x 2 to 849, y 2 to 313.
    float left = 2f, top = 2f, right = CANVAS_WIDTH - 2f, bottom = CANVAS_HEIGHT - 2f;

    Grid grid = new Grid(left, top, right, bottom);
    gridList.add(grid);
  }
}
