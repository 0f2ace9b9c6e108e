/*
 * Lets the user choose which horizontal band of an image already on screen becomes the cover
 * photo. setImageDrawnRect has to run first: from the image's on-screen rect it builds a
 * full-width crop band with the cover aspect ratio, places the profile square against it and loads
 * the profile picture. Vertical drags inside the band or the square move both together, clamped to
 * the image, and redraw. The listener hears startedDragging on every applied move and
 * stoppedDragging on each lift. onDraw dims the image outside the band and outlines the band and
 * the square; callers read the result through getCropRect, in view coordinates.
 */
package com.veldevo.coverphotocam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropView extends View {

	private static final String TAG = null;
	/**
	 * Translucent dark fill for the image area outside the crop band.
	 */
	private final Paint mFocusPaint;
	private final Paint whitePaint;
	private final Paint profileFillPaint;
	private final Paint profileBorderPaint;
	private RectF imageRect = null;
	/**
	 * Crop band in view coordinates; it is as wide as imageRect, and dragging changes only its
	 * vertical position.
	 */
	private RectF cropRect = null;
	/**
	 * Rebuilt from cropRect after every move, so it travels with the band.
	 */
	private RectF profileRect = null;
	private int dragMode = 1;
	private int mode = 0;
	/**
	 * Point of the last applied move; the next move measures its distance from here.
	 */
	private PointF startPoint = null;
	private Bitmap profileBitmap = null;
	private CropStatusListener listener= null;
	
	
	public interface CropStatusListener {
		public void startedDragging();
		public void stoppedDragging();
	}
	
	public CropView(Context context) {
		super(context);
		mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		profileBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		profileFillPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
		initPaint();
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		profileBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		profileFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		initPaint();
	}

	public CropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		profileBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		profileFillPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
		initPaint();
	}

	public void setCropStatusListener(CropStatusListener listener) {
		this.listener = listener;
	}
	
	private void initPaint() {
		mFocusPaint.setARGB(160, 5, 5, 5);
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStrokeWidth(2);
		whitePaint.setStyle(Paint.Style.STROKE);
		
		
		profileBorderPaint.setColor(Color.WHITE);
		profileBorderPaint.setStrokeWidth(4);
		profileBorderPaint.setStyle(Paint.Style.STROKE);
		
		profileFillPaint.setColor(Color.LTGRAY);
		profileFillPaint.setStyle(Paint.Style.FILL);
		
	}

	public RectF getCropRect() {
		return cropRect;
	}
	
	public RectF getImageRect() {
		return imageRect;
	}
	
	/**
	 * The rect is kept by reference, so later changes to it by the caller move the bounds that
	 * drags are clamped to.
	 */
	public void setImageDrawnRect(RectF rect, String profilePicPath) {
		this.imageRect = rect;
		float left = rect.left;
		float top = rect.top;

		float cropWidth = rect.width();
		// Example: a 600 px wide image gives a 600x222.1 band, so the band starts 111 px below the
		// image top when the image is at least about 333 px tall.
		float cropHeight = (rect.width() * CoverMaskView.FB_COVER_HEIGHT) / CoverMaskView.FB_COVER_WIDTH;
		float right = left + cropWidth;
		float bottom = top + cropHeight;

		
		cropRect = new RectF(left, top, right, bottom);
		
		
		// The crop starts shifted down by half its own height from the image top (111 px in the
		// example), not centered in the image, and never past the image bottom.
		float distanceToMove = Math.min(cropRect.height()/2.0f, rect.bottom - bottom);
		cropRect.top += distanceToMove;
		cropRect.bottom += distanceToMove;
		

		updateProfileRect();
		
		// A picture that can't be read leaves the grey square that onDraw fills in.
		Bitmap bitmap = profilePicPath!=null ? BitmapFactory.decodeFile(profilePicPath) : null;
		if (bitmap!=null) {
			// Sized to the profile square, which depends only on the band's width; dragging keeps
			// that width, so the bitmap still fits after any move.
			profileBitmap = Bitmap.createScaledBitmap(bitmap,
													 (int)profileRect.width(), 
													 (int)profileRect.height(), 
													 true);
			bitmap.recycle();
		}
		invalidate();
	}

	/**
	 * The square's top sits the scaled bottom offset above the band's bottom edge (centerY plus
	 * half the height), and its side is PROFILE_PIC_SIZE scaled by the band width.
	 */
	private void updateProfileRect() {
		float profilePicSize = (cropRect.width()/CoverMaskView.FB_COVER_WIDTH)*FBPreviewFragmentV1.PROFILE_PIC_SIZE;
		float profilePicLeftOffset = (cropRect.width()/CoverMaskView.FB_COVER_WIDTH)*CoverMaskView.FB_PROFILE_PIC_LEFT_OFFSET;
		float profilePicBottomOffset   = (cropRect.height()/CoverMaskView.FB_COVER_HEIGHT)*CoverMaskView.FB_PROFILE_PIC_BOTTOM_OFFSET;
		
		profileRect = new RectF();
		profileRect.left = cropRect.left+profilePicLeftOffset;
		profileRect.top =  cropRect.centerY() + cropRect.height()/2.0f - profilePicBottomOffset;
		profileRect.right = profileRect.left + profilePicSize;
		profileRect.bottom = profileRect.top + profilePicSize;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (cropRect != null) {
			canvas.save();

			Path path = new Path();
			path.addRect(cropRect, Path.Direction.CW);
			// Clipping out the band before filling the image dims only the area outside it;
			// restore removes the clip so the outlines can be drawn over the band.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			canvas.drawRect(imageRect, mFocusPaint);
			canvas.restore();
			canvas.drawRect(cropRect, whitePaint);
			if (profileBitmap!=null) {
				Paint painter = new Paint();
				canvas.drawBitmap(profileBitmap, profileRect.left, profileRect.top, painter);
				canvas.drawRect(profileRect, profileBorderPaint);
			} else {
				// Without a picture the square is filled grey so its place still shows.
				canvas.drawRect(profileRect, profileFillPaint);
				canvas.drawRect(profileRect, profileBorderPaint);
			}
			
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		boolean cropRectHit = cropRect.contains(x,y);
		boolean profileRectHit = profileRect.contains(x,y);
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startPoint = new PointF(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (listener!=null) {
				listener.stoppedDragging();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The hit test uses the current point, so the band stops moving once the finger leaves
			// both rects.
			if (cropRectHit || profileRectHit) {
				if (updateRects(startPoint, x, y)) {
					// Only an applied move resets the start point; a blocked move keeps the old
					// one, so the next distance is measured from where the drag stalled.
					startPoint = new PointF(x, y);
					if (listener!=null) {
						listener.startedDragging();
					}
					invalidate();
			    }
			}
			break;
		}

		return true;
	}

	// moves the crop and profile rects vertically, clamped to the image; returns false if nothing moved
	private boolean updateRects(PointF startPoint, float x, float y) {
		float yMovedDist = y - startPoint.y;
		
		// A zero distance takes the upward branch and counts as a move unless the band already
		// touches the top.
		if (yMovedDist>0) {
			if (cropRect.bottom == imageRect.bottom) {
				return false;
			} else if (cropRect.bottom + yMovedDist> imageRect.bottom){
				// Example: band bottom 790, image bottom 800 and a 25 px drag down give a move of
				// 10, which lands the band on the bottom; the next downward drag returns false.
				yMovedDist = imageRect.bottom -cropRect.bottom ;
			}
		} else {
			if (cropRect.top == imageRect.top) {
				return false;
			} else if (cropRect.top + yMovedDist< imageRect.top) {
				yMovedDist  = imageRect.top -cropRect.top; 
			}
		}
		
		
		cropRect.top += yMovedDist;
		cropRect.bottom += yMovedDist;
		
		
		updateProfileRect();
		return true;
	}

	
}
