/*
 * setCanvasDimens stores the frame size, the cells, the listener, the tap flag and the cell
 * colour, then invalidates. onDraw and onTouchEvent both map frame units to view pixels through
 * scale and toView, so a tap lands on the same cell that is drawn under it. Until the frame size
 * is positive and the view is laid out, nothing is drawn and no tap is reported.
 */
package com.veldevo.coverphotocam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a frame fitted into the view at its aspect ratio: each cell in the given colour, or with
 * the picture the listener gives for it. When tappable, a tap on a cell reports that cell as it
 * was given, in frame units.
 */
public class PhotoGridMakerView extends View {

  public interface GridTappedListener {
    public void onGridTapped(RectF gridRect);

    /**
     * Asked for every cell on every draw; a null result fills the cell with the colour instead.
     */
    public Bitmap getBitmap(RectF grid);
  }

  private final Paint canvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private float frameWidth;
  private float frameHeight;
  /**
   * A private copy of the list, replaced on each setCanvasDimens; the RectF objects themselves are
   * shared with the caller and are what the listener gets back.
   */
  private final List<RectF> grids = new ArrayList<RectF>();
  private GridTappedListener listener;
  private boolean tappable;

  {
    canvasPaint.setColor(Color.WHITE);
  }

  public PhotoGridMakerView(Context context) {
    super(context);
  }

  public PhotoGridMakerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PhotoGridMakerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setCanvasDimens(float width, float height, List<RectF> grids, GridTappedListener listener,
      boolean tappable, int color) {
    this.frameWidth = width;
    this.frameHeight = height;
    this.grids.clear();
    this.grids.addAll(grids);
    this.listener = listener;
    this.tappable = tappable;
    cellPaint.setColor(color);
    invalidate();
  }

  /**
   * View pixels per frame unit, the largest that fits the frame in the view.
   */
  private float scale() {
    if (frameWidth <= 0 || frameHeight <= 0) {
      return 0;
    }
    // For example, a 1080 x 600 view and an 851 x 315 frame give min(1.269, 1.905) = 1.269.
    return Math.min(getWidth() / frameWidth, getHeight() / frameHeight);
  }

  /**
   * The frame rect mapped into view pixels, centred in the view.
   */
  private RectF toView(RectF r, float scale) {
    float left = (getWidth() - frameWidth * scale) / 2f;
    // Continuing that example, the frame spans 1080 x 400 pixels, so left is 0 and top is (600 -
    // 400) / 2 = 100.
    float top = (getHeight() - frameHeight * scale) / 2f;
    return new RectF(left + r.left * scale, top + r.top * scale, left + r.right * scale, top + r.bottom * scale);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float scale = scale();
    if (scale == 0) {
      return;
    }
    // The white canvas is painted first and the cells over it in list order, so a later
    // overlapping cell covers an earlier one.
    canvas.drawRect(toView(new RectF(0, 0, frameWidth, frameHeight), scale), canvasPaint);
    for (RectF grid : grids) {
      RectF cell = toView(grid, scale);
      Bitmap bitmap = listener == null ? null : listener.getBitmap(grid);
      if (bitmap != null) {
        canvas.drawBitmap(bitmap, null, cell, bitmapPaint);
      } else {
        canvas.drawRect(cell, cellPaint);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!tappable || listener == null) {
      return super.onTouchEvent(event);
    }
    // Only the lifting finger counts, so a press that starts elsewhere and ends inside a cell also
    // reports that cell.
    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      float scale = scale();
      for (RectF grid : grids) {
        if (scale > 0 && toView(grid, scale).contains(event.getX(), event.getY())) {
          listener.onGridTapped(grid);
          // Where cells overlap, the first match in list order wins, even though a later cell is
          // drawn on top.
          break;
        }
      }
    }
    // Consuming every event, ACTION_DOWN included, is what lets the view receive the ACTION_UP at
    // all.
    return true;
  }
}
