/*
 * Holds a flash switcher inflated from a layout and keeps the chosen flash state, AUTO by default,
 * applying it to whichever camera it currently holds. Checking a button updates the state and
 * queues an update. setCamera applies the stored state to a newly opened camera, so the choice
 * survives reopening.
 */
package com.veldevo.coverphotocam.view;

import android.hardware.Camera;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.RadioGroup;

import com.veldevo.coverphotocam.R;

public class FlashSettingManager {

	private RadioGroup radioGroup;
	public enum FlashState { AUTO, ON, OFF };
	private FlashState flashState = FlashState.AUTO;  
	private Handler handler = new Handler();
	private Camera mCamera;

	public FlashSettingManager(LayoutInflater inflater){
		radioGroup = (RadioGroup) inflater.inflate(R.layout.flash_fragment, null);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.flash_on) {
					flashState = FlashState.ON;
				} else if (checkedId == R.id.flash_off) {
					flashState = FlashState.OFF;
				} else if (checkedId == R.id.flash_automatic) {
					flashState = FlashState.AUTO;
				}
				setFlashMode();
			}
		});
	}

	/**
	 * Removing the listener stops later checks from queuing updates.
	 */
	public void onDestroy(){
		if(radioGroup!=null){
			radioGroup.setOnCheckedChangeListener(null);
		}
		mCamera = null;
		handler = null;
	}
	
	public RadioGroup getRadioGroup(){
		return radioGroup;
	}

	private void setFlashMode() {

		// The update runs later on the handler's thread and reads mCamera at that point, so it
		// does nothing if no camera is set by then.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mCamera != null) {

					Camera.Parameters camParams = mCamera.getParameters();
					switch (flashState) {
					case AUTO:
						camParams
						.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						break;
					case ON:
						camParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						break;
					case OFF:
						camParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);						
						break;
					}   

					mCamera.setParameters(camParams);
				}
			}
		});
	}

	public void setCamera(Camera cam){
		mCamera = cam;
		setFlashMode();
	}

	public FlashState getFlashState(){
		return flashState;
	}


}
