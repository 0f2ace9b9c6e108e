/*
 * A gallery that moves one item per fling: rather than scrolling with momentum, each fling becomes
 * a single left or right key press.
 */
package com.veldevo.coverphotocam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class OfflineGallery extends Gallery {

	public OfflineGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OfflineGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OfflineGallery(Context context) {
		super(context);
	}
	
	@Override
	 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	 { 
		int kEvent; 
	    // Positive velocityX, a rightward swipe, steps to the previous item; returning true
	    // consumes the fling.
	    if(velocityX > 0){
	        kEvent = KeyEvent.KEYCODE_DPAD_LEFT; 
	    }else{
	    	kEvent = KeyEvent.KEYCODE_DPAD_RIGHT; 
	    }
			
	    onKeyDown(kEvent, null); 
	    return true; 
	 } 

}
