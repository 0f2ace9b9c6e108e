/*
 * Draws a finished cover photo across the full view width at the cover aspect ratio, centered
 * vertically, with a white frame. The profile picture square overlaps its lower-left part. Both
 * paths come from setCoverAndProfilePhotoPaths and are decoded on the first draw, scaled to this
 * view's size. A map passed to supplyCache is checked first and filled afterwards, so views that
 * share the map and the paths reuse the same bitmaps. Loading runs only while no cover bitmap is
 * held; after that the paths are not read again.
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

import java.util.WeakHashMap;

public class CoverPhotoView extends View {

	
	/**
	 * Keyed by file path; its entries can be dropped once nothing else holds the key string, and
	 * the file is then decoded again.
	 */
	private WeakHashMap<String, Bitmap> bitmapCache;
	private Bitmap coverBitmap;
	private Bitmap profilePicBitmap;
	private String profilePicPath;
	private String coverPhotoPath;
	
	public CoverPhotoView(Context context) {
		super(context);
		profilePicPath= null;
		coverPhotoPath = null;
	}

	public CoverPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		profilePicPath= null;
		coverPhotoPath = null;
	}
	
	public CoverPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		profilePicPath= null;
		coverPhotoPath = null;
	}
	
	public void setCoverAndProfilePhotoPaths(String profilePicPath, String coverPhotoPath) {
		this.profilePicPath = profilePicPath;
		this.coverPhotoPath = coverPhotoPath;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		RectF drawingRect = new RectF(0, 0, getWidth(), getHeight());
		
		float coverPhotoWidth = drawingRect.width();
		// Example: a view 1080 px wide gives a 1080x399.8 cover band, and the profile box sits
		// 30.5 px from the left with its top 152.3 px above the band's bottom.
		float coverPhotoHeight = (drawingRect.width()*CoverMaskView.FB_COVER_HEIGHT)/CoverMaskView.FB_COVER_WIDTH;
		float profilePicSize= (coverPhotoWidth/CoverMaskView.FB_COVER_WIDTH)*FBPreviewFragmentV1.PROFILE_PIC_SIZE;
		float profilePicLeftOffset = (coverPhotoWidth/CoverMaskView.FB_COVER_WIDTH)*CoverMaskView.FB_PROFILE_PIC_LEFT_OFFSET;
		float profilePicBottomOffset   = (coverPhotoHeight/CoverMaskView.FB_COVER_HEIGHT)*CoverMaskView.FB_PROFILE_PIC_BOTTOM_OFFSET;
		
		
		if (coverBitmap==null) {
			if (bitmapCache!=null) {
				// A cached bitmap keeps the size of the view that decoded it, which need not match
				// this view.
				profilePicBitmap = bitmapCache.get(profilePicPath);
				coverBitmap = bitmapCache.get(coverPhotoPath);
			}
			
			if (coverBitmap==null) {
				Bitmap bitmap = BitmapFactory.decodeFile(coverPhotoPath);
				// A cover that can't be read leaves the band empty.
				if (bitmap!=null) {
					coverBitmap = Bitmap.createScaledBitmap(bitmap, (int)coverPhotoWidth, (int)coverPhotoHeight, true);
					bitmap.recycle();
					if (bitmapCache!=null) {
						bitmapCache.put(coverPhotoPath, coverBitmap);
					}
				}
			}
			
			
			
			
			
			// An unreadable profile picture is stored as null, so the next lookup misses and reads
			// the file again.
			if (profilePicBitmap==null) {
				Bitmap bitmap = BitmapFactory.decodeFile(profilePicPath);
				if (bitmap!=null) {
					 profilePicBitmap = Bitmap.createScaledBitmap(bitmap, (int)profilePicSize, (int)profilePicSize, true);
					 bitmap.recycle();
				}
				if (bitmapCache!=null) {
					
					bitmapCache.put(profilePicPath, profilePicBitmap);
				}
				
			}
			
		}

		    Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG);
		    if (coverBitmap!=null) {
		    	// The top edge sits at centerY minus half the band height, so the band is centered
		    	// and any extra view height stays empty above and below.
		    	canvas.drawBitmap(coverBitmap, drawingRect.left, drawingRect.centerY() - coverPhotoHeight/2.0f, painter);
		    }
		    
			canvas.save();
			Paint whitePaint = new Paint();
	        whitePaint.setColor(Color.WHITE);
			whitePaint.setStyle(Paint.Style.STROKE);
			whitePaint.setStrokeWidth(4);
			// The frame is set one pixel outside the band at top and bottom.
			canvas.drawRect(drawingRect.left, drawingRect.centerY() - coverPhotoHeight/2.0f-1, drawingRect.right-1, (drawingRect.centerY() + coverPhotoHeight/2.0f)+1, whitePaint);
            if (profilePicBitmap!=null) {
    			canvas.drawBitmap(profilePicBitmap, drawingRect.left+profilePicLeftOffset,  drawingRect.centerY() + coverPhotoHeight/2.0f - profilePicBottomOffset, painter);
    			canvas.save();
    		}
    	   
            // The profile frame is drawn whether or not a picture loaded, and is sized from
            // PROFILE_PIC_SIZE, not from the bitmap.
            canvas.drawRect(drawingRect.left+profilePicLeftOffset-1, drawingRect.centerY() + coverPhotoHeight/2.0f - profilePicBottomOffset-1, (drawingRect.left+profilePicLeftOffset+profilePicSize)+1, (drawingRect.centerY() + coverPhotoHeight/2.0f - profilePicBottomOffset + profilePicSize)+1, whitePaint);
            canvas.save();
		
	}

	/**
	 * Has to be called before the first draw for the cache to be used, since loading happens only
	 * once.
	 */
	public void supplyCache(WeakHashMap<String, Bitmap> bitmapCache) {
		this.bitmapCache = bitmapCache;
	}

}
