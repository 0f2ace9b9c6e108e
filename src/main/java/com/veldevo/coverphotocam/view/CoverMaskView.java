/*
 * Dims everything outside a centered window shaped like a cover photo and outlines that window in
 * white. It also frames the profile picture's place near the window's lower-left corner and can
 * draw a scaled profile image there. applyCameraSizeAndPreviewSize sets the window and box sizes
 * and loads the image; onDraw only reads those fields. Until that call all sizes are zero, so the
 * window shrinks to the view's center and the whole view is dimmed. getPreviewWindow returns null
 * until the first draw.
 */
package com.veldevo.coverphotocam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CoverMaskView extends View {

	/**
	 * Reference cover size in pixels; the window and profile box are scaled from these by the
	 * window's ratio to them.
	 */
	public static final float FB_COVER_WIDTH = 851;
	public static final float FB_COVER_HEIGHT = 315;

	/**
	 * Profile box size and placement on the reference cover: from its left edge, and up from its
	 * bottom edge to the box's top. The box is 185 tall but starts 120 above the bottom, so it
	 * reaches 65 reference pixels below the window.
	 */
	public static final float FB_PROFILE_PIC_WIDTH = 180;
	public static final int FB_PROFILE_PIC_HEIGHT = 185;
	public static final float FB_PROFILE_PIC_LEFT_OFFSET = 24;
	public static final float FB_PROFILE_PIC_BOTTOM_OFFSET = 120;
	
	private RectF previewWindow=null;
	private Bitmap profileBitmap;
	private float fbHeight;
	private float fbWidth;
	private float profilePicWidth;
	private float profilePicHeight;
	private float profilePicLeftOffset;
	private float profilePicBottomOffset;
	
	public CoverMaskView(Context context) {
		super(context);

	}
	
	
	public CoverMaskView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
	}

	
	public CoverMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	
		// A new rect on each pass; getPreviewWindow returns the one from the latest draw.
		previewWindow = new RectF();
		RectF drawingRect = new RectF(0, 0, getWidth(), getHeight());


		previewWindow.left = drawingRect.centerX()  - fbWidth/2.0f;
		previewWindow.right = drawingRect.centerX() + fbWidth/2.0f ;
		previewWindow.bottom = drawingRect.centerY() + fbHeight/2.0f;
		previewWindow.top = drawingRect.centerY() - fbHeight/2.0f;
		            
		    // Draw outside area
		Paint paint = new Paint();
		// Four bands: full width above and below the window, then to its left and right between
		// its top and bottom edges.
		paint.setColor(0xA0050505);
		canvas.drawRect(drawingRect.left, drawingRect.top, drawingRect.right, previewWindow.top, paint);
		canvas.drawRect(drawingRect.left, previewWindow.bottom, drawingRect.right, drawingRect.bottom, paint);
		canvas.drawRect(drawingRect.left, previewWindow.bottom, previewWindow.left, previewWindow.top, paint);
		canvas.drawRect(previewWindow.right, previewWindow.bottom, drawingRect.right, previewWindow.top, paint);
                
		    //draw white border
		canvas.save();
		Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setStrokeWidth(1);
		// Drawn one pixel outside the window so the outline does not cover the preview area.
		canvas.drawRect(previewWindow.left-1, previewWindow.top-1, previewWindow.right+1, previewWindow.bottom+1, 
				            whitePaint);
		  
		float profilePicLeft = previewWindow.left + profilePicLeftOffset;
		// The box is placed by its top edge, which sits the scaled bottom offset above the
		// window's bottom.
		float profilePicTop = previewWindow.bottom - profilePicBottomOffset;
		float profilePicRight = profilePicLeft + profilePicWidth;
		float profilePicBottom = profilePicTop + profilePicHeight;
		    
		    
	   Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG);
	   if (profileBitmap!=null) {
			canvas.drawBitmap(profileBitmap, profilePicLeft, profilePicTop, painter);
			canvas.save();
	   }
	   
	   // The outline is drawn even with no profile image, so the box still shows as an empty
	   // frame.
	   canvas.drawRect(profilePicLeft-1, profilePicTop-1, profilePicRight+1, profilePicBottom +1, whitePaint);
      
       canvas.save();
			
	}


	public RectF getPreviewWindow() {
		return previewWindow;
	}

	public void applyCameraSizeAndPreviewSize(int camWidth, int camHeight, int previewWidth, int previewHeight, String profilePicPath) {
		
		
        // Example: previewWidth 720 gives a 720x266.5 window and a 152.3x156.5 profile box, 20.3
        // px from the left, with its top 101.5 px above the window's bottom.
        this.fbWidth = previewWidth;
        this.fbHeight = (previewWidth*FB_COVER_HEIGHT/FB_COVER_WIDTH);
		profilePicWidth = (fbWidth/FB_COVER_WIDTH)*FB_PROFILE_PIC_WIDTH;
		profilePicHeight = (fbHeight/FB_COVER_HEIGHT)*FB_PROFILE_PIC_HEIGHT;
		
		profilePicLeftOffset = (fbWidth/FB_COVER_WIDTH)*FB_PROFILE_PIC_LEFT_OFFSET;
		profilePicBottomOffset   = (fbHeight/FB_COVER_HEIGHT)*FB_PROFILE_PIC_BOTTOM_OFFSET;
		
		// An unreadable or missing file keeps any earlier profile image; a decoded source is freed
		// once it has been scaled.
		Bitmap bitmap = BitmapFactory.decodeFile(profilePicPath);
		
		if (bitmap!=null && profilePicHeight >0 && profilePicWidth>0) {
			profileBitmap = Bitmap.createScaledBitmap(bitmap, (int) profilePicWidth, (int) profilePicHeight, true);
			bitmap.recycle();
		}
	}

}
