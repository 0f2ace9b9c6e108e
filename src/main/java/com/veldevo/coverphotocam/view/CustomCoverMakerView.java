/*
 * A custom view that shows a photo canvas scaled to fit inside itself, with grid rectangles drawn
 * over it, and lets the user split one grid in two with a horizontal or vertical line. Grids are
 * stored in photo coordinates in photoGrids, and onSizeChanged rebuilds their screen-space copies
 * and the lookup map from them. Every public data change calls onSizeChanged itself, passing the
 * stored view size. In a line mode, touches pick the grid under the finger and place a dashed
 * guide line. split() animates that line to full length over several frames, then swaps the chosen
 * grid for two smaller ones. getCurrentFrame exports the result in photo coordinates.
 */
package com.veldevo.coverphotocam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veldevo.coverphotocam.model.Frame;
import com.veldevo.coverphotocam.model.Grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomCoverMakerView extends View {

    public static final int MODE_NONE = 0;
    public static final int MODE_HORIZONTAL = 1;
    public static final int MODE_VERTICAL = 2;
    private static final String TAG = "CustomCoverMakerView";
    /**
     * Used both as the animation step (percent of line length added per frame) and as the delay in
     * milliseconds between frames.
     */
    private static final int SPLIT_EFFECT_DELAY = 10;
    private int mode = MODE_NONE;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint splitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridHighlightFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Grids in photo coordinates; split() edits this list and getCurrentFrame reads it, while
     * translatedGrids is derived from it.
     */
    private List<RectF> photoGrids = new ArrayList<RectF>();
    /**
     * Screen-space copies of photoGrids, rebuilt in the same order by onSizeChanged; used for
     * drawing and hit-testing.
     */
    private List<RectF> translatedGrids = new ArrayList<RectF>();
    /**
     * Keyed by the screen rect so split() can find the photo-space grid behind the rect that was
     * touched.
     */
    private Map<RectF, RectF> translatedGridToPhotoGridMapping = new HashMap<RectF, RectF>();
    private float originalWidth;
    private float originalHeight;
    private int gridFillColor = Color.DKGRAY;
    /**
     * The grid under the finger, always an element of translatedGrids when set, so it can be used
     * as a key in the mapping above.
     */
    private RectF rectToDrawLineIn = null;
    /**
     * Last touch point accepted by withInBounds; its x or y positions the guide line.
     */
    private PointF pointToDraw = null;
    /**
     * Set to 72 in photo units, then converted to screen pixels by onSizeChanged before touch
     * handling compares against it.
     */
    private float minimumImageWidth = 72f;
    private float minimumImageHeight = 72f;
    /**
     * Reused by onDraw to avoid allocation per frame; split() reads lineStart afterwards to find
     * where the cut goes.
     */
    private PointF lineStart = new PointF();
    private PointF lineEnd = new PointF();
    int lineWithInBoundsColor = Color.WHITE;
    int lineOutOfBoundsColor = Color.RED;
    private float scaledWidth;
    private float scaledHeight;
    /**
     * Gap between the canvas edge and the leftmost grid, reused as the split stroke width and as
     * the spacing between two new halves.
     */
    private float lineWidth;
    private RectF canvasRect;
    private boolean needsSplitEffect = false;
    private int viewWidth;
    private int viewHeight;
    /**
     * Percent of the guide line drawn during the split effect: starts at 10 and grows by 10 each
     * frame until it passes 90.
     */
    private int splitEffectCounter = SPLIT_EFFECT_DELAY;
    private Runnable doSplitRunnable = null;
    private OnSplitListener splitListener = null;

    public CustomCoverMakerView(Context context) {
        super(context);
        init();
    }

    public CustomCoverMakerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCoverMakerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * set a split listener to be notified when split is complete
     *
     * @param listener
     */
    public void setOnSplitListener(OnSplitListener listener) {
        this.splitListener = listener;
    }

    /**
     * linePaint and splitPaint are not set here because their widths depend on the layout;
     * onSizeChanged configures them.
     */
    private void init() {
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Style.FILL);
        gridFillPaint.setColor(gridFillColor);
        gridFillPaint.setStyle(Style.FILL);
        hintPaint.setColor(Color.WHITE);
        hintPaint.setStrokeWidth(1);
    }

    /**
     * set the canvas dimensions and grids using the default grid color
     *
     * @param width
     * @param height
     * @param grids
     */
    public void setCanvasDimens(final float width, final float height, final List<RectF> grids) {
        setCanvasDimens(width, height, grids, Color.DKGRAY);
    }

    /**
     * The color drives three paints: the grid fill, a highlight fill at 90% of its HSV value, and
     * the out-of-bounds line color at 70%.
     */
    public void setCanvasDimens(float width, float height, List<RectF> grids, final int color) {
        this.originalWidth = width;
        this.originalHeight = height;

        photoGrids.clear();
        translatedGrids.clear();
        photoGrids.addAll(grids);

        gridFillColor = color;
        gridFillPaint.setColor(gridFillColor);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f; // value component
        int gridFillHighlightedColor = Color.HSVToColor(hsv);
        gridHighlightFillPaint.setColor(gridFillHighlightedColor);

        // set the width/height

        this.originalWidth = width;
        this.originalHeight = height;
        photoGrids.clear();
        translatedGrids.clear();
        photoGrids.addAll(grids);

        hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.7f; // value component
        lineOutOfBoundsColor = Color.HSVToColor(hsv);

        // update line paints

        onSizeChanged(viewWidth, viewHeight, 0, 0);

        invalidate();
    }

    /**
     * reset the view with specified width, height and grids
     *
     * @param width
     * @param height
     * @param grids
     */
    public void reset(float width, float height, List<RectF> grids) {
        this.originalWidth = width;
        this.originalHeight = height;
        photoGrids.clear();
        translatedGrids.clear();
        photoGrids.addAll(grids);
        onSizeChanged(viewWidth, viewHeight, 0, 0);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;

        // With no line mode set, touches go to the default View handling and no grid is picked.
        if (!isModeHorizontal() && !isModeVertical()) {
            return super.onTouchEvent(event);
        }

        int action = MotionEventCompat.getActionMasked(event);
        // Reads only the first pointer's coordinates.
        int pointerId = 0;
        float x = MotionEventCompat.getX(event, pointerId);
        float y = MotionEventCompat.getY(event, pointerId);

        RectF prevRect = this.rectToDrawLineIn;
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            this.rectToDrawLineIn = getTappedRect(x, y);

            break;
        }
        case MotionEvent.ACTION_MOVE: {
            this.rectToDrawLineIn = getTappedRect(x, y);

            break;
        }
        // Lifting the finger keeps the last accepted line on screen so split() can use it.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE: {
            return result;
        }
        default:
            return super.onTouchEvent(event);
        }

        // finally set the new point to draw and toggle a redraw

        if (withInBounds(x, y)) {
            linePaint.setColor(lineWithInBoundsColor);
            this.pointToDraw = new PointF(x, y);
        } else {
            this.rectToDrawLineIn = prevRect;
            linePaint.setColor(lineOutOfBoundsColor);
        }
        invalidate();
        return result;
    }

    /**
     * returns true if y coordinate is with in the bounds, beyond the minimum height or width
     *
     * @param x
     * @param y
     * @return
     */
    private boolean withInBounds(float x, float y) {
        // A point is accepted only if both halves it would create are larger than the minimum
        // size. For example, with a 57.6 px minimum and a grid from y=100 to y=300, y=150 passes
        // (50 fails the top check) only if both distances exceed 57.6, so 150 is rejected and 200
        // is accepted.
        boolean withInBounds = false;

        if (null != this.rectToDrawLineIn) {
            if (this.mode == MODE_HORIZONTAL) {
                float distToUp = Math.abs(y - rectToDrawLineIn.top);
                float distToDown = Math.abs(y - rectToDrawLineIn.bottom);

                withInBounds = distToDown > this.minimumImageHeight && distToUp > this.minimumImageHeight;
            } else if (this.mode == MODE_VERTICAL) {
                float distToLeft = Math.abs(x - rectToDrawLineIn.left);
                float distToRight = Math.abs(x - rectToDrawLineIn.right);
                withInBounds = distToLeft > this.minimumImageWidth && distToRight > this.minimumImageWidth;
            }
        }
        return withInBounds;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Resetting to the photo-unit value first keeps the scaling at the end from compounding
        // over repeated calls.
        minimumImageHeight = 72f;
        minimumImageWidth = 72f;

        translatedGrids.clear();
        translatedGridToPhotoGridMapping.clear();

        scaledWidth = 0f;
        scaledHeight = 0f;
        lineWidth = 0f;
        // Any split animation in progress is dropped, so a resize during the effect cancels the
        // pending split.
        this.needsSplitEffect = false;
        this.splitEffectCounter = SPLIT_EFFECT_DELAY;
        this.doSplitRunnable = null;

        viewWidth = w;
        viewHeight = h;

        // use default width or height
        if (originalWidth == 0) {
            originalWidth = viewWidth;
        }

        if (originalHeight == 0) {
            originalHeight = viewHeight;
        }

        // determine the scaled width height maitaining aspect ratio
        if (originalWidth > originalHeight) {
            scaledWidth = viewWidth;
            scaledHeight = (scaledWidth * originalHeight) / originalWidth;
            if (scaledHeight > viewHeight) {
                scaledHeight = viewHeight;
                scaledWidth = (scaledHeight * originalWidth) / originalHeight;
            }
        } else {
            scaledHeight = viewHeight;
            scaledWidth = (scaledHeight * originalWidth) / originalHeight;
            if (scaledWidth > viewWidth) {
                scaledWidth = viewWidth;
                scaledHeight = (scaledWidth * originalHeight) / originalWidth;
            }
        }

        // determine the absolute dims of canvas

        float avgWidth = getWidth() / 2f;
        float avgHeight = getHeight() / 2f;

        // Centers the scaled canvas; with the example above this gives (0, 100, 800, 500).
        canvasRect = new RectF(avgWidth - scaledWidth / 2f, avgHeight - scaledHeight / 2f, avgWidth + scaledWidth / 2f,
                avgHeight + scaledHeight / 2f);

        // identify the leftmost grid edge amongst them
        float minWidthGridLeft = Integer.MAX_VALUE;

        for (int i = 0; i < photoGrids.size(); i++) {
            RectF grid = photoGrids.get(i);
            RectF translatedGrid = translateRect(grid, canvasRect, scaledWidth, scaledHeight);
            translatedGrids.add(translatedGrid);
            translatedGridToPhotoGridMapping.put(translatedGrid, grid);

            if (minWidthGridLeft > translatedGrid.left) {
                minWidthGridLeft = translatedGrid.left;
            }
        }

        lineWidth = minWidthGridLeft - canvasRect.left;

        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2f);
        linePaint.setStrokeCap(Cap.ROUND);
        linePaint.setPathEffect(new DashPathEffect(new float[] { 4f, 8f }, 0f));

        // Converts the photo-unit minimum to screen pixels, e.g. 72 * (800 / 1000) = 57.6 px.
        if (this.scaledWidth > 0) {
            minimumImageWidth = minimumImageWidth * (scaledWidth / originalWidth);
        }

        splitPaint.setColor(Color.WHITE);
        splitPaint.setStrokeWidth(lineWidth);
        if (this.scaledHeight > 0) {
            minimumImageHeight = minimumImageHeight * (scaledHeight / originalHeight);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The white canvas shows through between grids, which is where the split gaps appear.
        canvas.drawRect(canvasRect, fillPaint);

        for (final RectF grid : this.translatedGrids) {
            canvas.drawRect(grid, gridFillPaint);
        }

        if (pointToDraw != null && null != rectToDrawLineIn && null != linePaint) {

            if (isModeHorizontal()) {
                lineStart.x = rectToDrawLineIn.left;
                lineStart.y = pointToDraw.y;
                lineEnd.x = rectToDrawLineIn.right;
                lineEnd.y = pointToDraw.y;

                Paint linePaintToApply = linePaint;

                // if split effect is needed, recompute line start and end until
                // the line satisfies the accepted width i.e., canvas blank
                // area

                if (this.needsSplitEffect) {
                    // During the split effect the line grows from its center: a 400 px line at
                    // counter 30 is drawn 120 px long, from center-60 to center+60, with the thick
                    // split paint.
                    float center = (lineStart.x + lineEnd.x) / 2f;
                    float effectiveWidth = ((lineEnd.x - lineStart.x) * this.splitEffectCounter) / 100f;

                    lineStart.x = center - effectiveWidth / 2f;
                    lineEnd.x = center + effectiveWidth / 2f;

                    linePaintToApply = splitPaint;
                }

                canvas.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, linePaintToApply);
            }

            if (isModeVertical()) {
                lineStart.x = pointToDraw.x;
                lineStart.y = rectToDrawLineIn.top;
                lineEnd.x = pointToDraw.x;
                lineEnd.y = rectToDrawLineIn.bottom;

                Paint linePaintToApply = linePaint;

                // if split effect is needed, recompute line start and end until
                // the line satisfies the accepted width i.e., canvas blank
                // area

                if (this.needsSplitEffect) {
                    float center = (lineStart.y + lineEnd.y) / 2f;
                    float effectiveWidth = ((lineEnd.y - lineStart.y) * this.splitEffectCounter) / 100f;

                    lineStart.y = center - effectiveWidth / 2f;
                    lineEnd.y = center + effectiveWidth / 2f;

                    linePaintToApply = splitPaint;
                }

                canvas.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, linePaintToApply);
            }

        }

        // if split effect is needed, invalidate the screen and update the
        // counter

        mayBeInvalidateSplitEffect();
    }

    /**
     * Drives the split animation: each frame below 100% bumps the counter and posts another redraw
     * after the delay. The frame drawn at 100% runs the pending split. From 10, that is ten frames
     * before the split happens.
     */
    private void mayBeInvalidateSplitEffect() {
        if (this.needsSplitEffect) {
            if (this.splitEffectCounter > 90) {
                if (null != doSplitRunnable) {
                    doSplitRunnable.run();
                }
            } else {
                this.splitEffectCounter += SPLIT_EFFECT_DELAY;
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        invalidate();
                    }
                }, SPLIT_EFFECT_DELAY);
            }
        }
    }

    /**
     * crate a translated rect from original rect
     *
     * @param grid
     * @param translatedOriginalRect
     * @param scaledWidth
     * @param scaledHeight
     * @return
     */
    private RectF translateRect(RectF grid, RectF translatedOriginalRect, float scaledWidth, float scaledHeight) {
        // Scales each edge by the canvas-to-photo ratio, then offsets by the canvas origin.
        // Example: factor 0.8 and canvas at (0, 100) map a grid edge left=100, top=50 to left=80,
        // top=140.
        RectF translatedRect = new RectF();

        float widthFactor = scaledWidth / originalWidth;
        float heightFactor = scaledHeight / originalHeight;

        translatedRect.left = grid.left * widthFactor;
        translatedRect.right = grid.right * widthFactor;

        translatedRect.top = grid.top * heightFactor;
        translatedRect.bottom = grid.bottom * heightFactor;

        float translatedRectWidth = translatedRect.width();
        float translatedRectHeight = translatedRect.height();

        // shift to the actual point where original image is present in canvas

        translatedRect.left = translatedRect.left + translatedOriginalRect.left;
        translatedRect.top = translatedRect.top + translatedOriginalRect.top;
        translatedRect.right = translatedRect.left + translatedRectWidth;
        translatedRect.bottom = translatedRect.top + translatedRectHeight;

        return translatedRect;
    }

    /**
     * create an original rect from translated rect fitting in zoomed image
     *
     * @param translatedGrid
     *            rect
     * @param translatedOriginalRect
     * @param scaledWidth
     * @param scaledHeight
     * @return
     */
    private RectF originalRect(RectF translatedGrid, RectF translatedOriginalRect, float scaledWidth, float scaledHeight) {
        float width = translatedGrid.width();
        float height = translatedGrid.height();

        RectF translatedRect = new RectF();

        translatedGrid.left = translatedGrid.left - translatedOriginalRect.left;
        translatedGrid.top = translatedGrid.top - translatedOriginalRect.top;
        translatedGrid.right = translatedGrid.left + width;
        translatedGrid.bottom = translatedGrid.top + height;

        float widthFactor = scaledWidth / originalWidth;
        float heightFactor = scaledHeight / originalHeight;

        translatedRect.left = translatedGrid.left / widthFactor;
        translatedRect.right = translatedGrid.right / widthFactor;

        translatedRect.top = translatedGrid.top / heightFactor;
        translatedRect.bottom = translatedGrid.bottom / heightFactor;

        return translatedRect;
    }

    /**
     * Returns the first grid in list order that contains the point, or null when the point is
     * outside every grid.
     */
    private RectF getTappedRect(float x, float y) {
        RectF tappedRect = null;

        for (final RectF grid : this.translatedGrids) {
            if (grid.contains(x, y)) {
                tappedRect = grid;
                break;
            }
        }

        return tappedRect;
    }

    /**
     * Clears only the two grid lists, leaving the map, sizes and mode as they were.
     */
    public void destroy() {
        this.photoGrids.clear();
        this.translatedGrids.clear();
    }

    public void drawHorizontalLines() {
        mode = MODE_HORIZONTAL;
        this.rectToDrawLineIn = null;
        this.pointToDraw = null;
    }

    public void drawVerticalLines() {
        mode = MODE_VERTICAL;
        this.rectToDrawLineIn = null;
        this.pointToDraw = null;
    }

    public void noneMode() {
        mode = MODE_NONE;
        this.rectToDrawLineIn = null;
        this.pointToDraw = null;
    }

    private void undo() {

    }

    public boolean isModeVertical() {
        return this.mode == MODE_VERTICAL;
    }

    public boolean isModeHorizontal() {
        return this.mode == MODE_HORIZONTAL;

    }

    /**
     * noneMode already clears the selection; the invalidate erases the guide line from the screen.
     */
    public void cancel() {
        this.pointToDraw = null;
        this.rectToDrawLineIn = null;
        noneMode();
        invalidate();
    }

    /**
     * Only schedules the split: the runnable is run by mayBeInvalidateSplitEffect once the
     * animation reaches full length, so the view must keep drawing for the split to happen.
     */
    public void split() {
        this.doSplitRunnable = new Runnable() {

            @Override
            public void run() {
                needsSplitEffect = false;
                splitEffectCounter = SPLIT_EFFECT_DELAY;

                // Without a placed line, the runnable only resets the animation state: no grid
                // changes and no listener call.
                if (pointToDraw != null && null != rectToDrawLineIn) {

                    // locate the original grid and add 2 split grids

                    RectF originalGrid = translatedGridToPhotoGridMapping.get(rectToDrawLineIn);

                    RectF translatedSplitRect1 = new RectF();
                    RectF translatedSplitRect2 = new RectF();

                    if (isModeHorizontal()) {
                        // split horizontally
                        translatedSplitRect1.left = rectToDrawLineIn.left;
                        translatedSplitRect1.top = rectToDrawLineIn.top;
                        translatedSplitRect1.right = rectToDrawLineIn.right;
                        translatedSplitRect1.bottom = lineStart.y - lineWidth / 2f;

                        translatedSplitRect2.left = rectToDrawLineIn.left;
                        translatedSplitRect2.top = translatedSplitRect1.bottom + lineWidth;
                        translatedSplitRect2.right = rectToDrawLineIn.right;
                        translatedSplitRect2.bottom = rectToDrawLineIn.bottom;
                    } else if (isModeVertical()) {
                        // split vertically
                        translatedSplitRect1.left = rectToDrawLineIn.left;
                        translatedSplitRect1.top = rectToDrawLineIn.top;
                        translatedSplitRect1.right = lineStart.x - lineWidth / 2f;
                        translatedSplitRect1.bottom = rectToDrawLineIn.bottom;

                        translatedSplitRect2.left = translatedSplitRect1.right + lineWidth;
                        translatedSplitRect2.top = rectToDrawLineIn.top;
                        translatedSplitRect2.right = rectToDrawLineIn.right;
                        translatedSplitRect2.bottom = rectToDrawLineIn.bottom;
                    }

                    // The two halves are appended at the end, so grid order in photoGrids and
                    // getCurrentFrame changes after each split.
                    photoGrids.remove(originalGrid);

                    photoGrids.add(
                            originalRect(translatedSplitRect1, canvasRect, scaledWidth, scaledHeight));
                    photoGrids
                            .add(originalRect(translatedSplitRect2, canvasRect, scaledWidth, scaledHeight));

                    pointToDraw = null;
                    rectToDrawLineIn = null;

                    // Rebuilds the screen grids and the map from the edited photoGrids. It also
                    // clears the split state, including doSplitRunnable.
                    onSizeChanged(viewWidth, viewHeight, 0, 0);

                    noneMode();

                    invalidate();

                    doSplitRunnable = null;
                    if (null != splitListener) {
                        splitListener.onSplitComplete();
                    }
                }
            }
        };
        this.needsSplitEffect = true;
        invalidate();
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Stores the value, then the matching helper also clears any selected grid and point. A value
     * outside the three modes is stored without clearing them.
     */
    public void setMode(final int mode) {
        this.mode = mode;
        switch (mode) {
        case MODE_HORIZONTAL:
            drawHorizontalLines();
            break;
        case MODE_VERTICAL:
            drawVerticalLines();
            break;
        case MODE_NONE:
            noneMode();
            break;
        }
    }

    /**
     * The canvas grid spans the full photo size from the origin. The grids follow photoGrids in
     * its current order.
     */
    public Frame getCurrentFrame() {

        Frame frame = new Frame();
        frame.setCanvas(new Grid(0, 0, originalWidth, originalHeight));

        Grid[] grids = new Grid[photoGrids.size()];
        int i = 0;
        for (final RectF rect : photoGrids) {
            grids[i++] = new Grid(rect);
        }

        frame.setGrids(grids);

        return frame;
    }

    public interface OnSplitListener {
        public void onSplitComplete();
    }

}
