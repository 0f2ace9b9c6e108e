/*
 * Builds the camera and gallery control bar from a layout and turns button taps into analytics
 * events, activity launches or calls to a registered listener. The camera button needs a Camera
 * supplied through setCamera; without one the listener hears cannotTakePicture. With a camera, the
 * JPEG from takePicture is decoded, a full-width strip with the cover aspect ratio is cut from its
 * vertical center and scaled to the cover size. The result is written to a fixed file in the
 * external cache, and its absolute path goes to onPictureTaken. onDestroy detaches the click
 * handlers and drops the camera and listener references.
 */
package com.veldevo.coverphotocam.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.activities.OfflineGalleryActivity;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraGalleryViewManager {

	/**
	 * Fixed name, so each capture overwrites the previous cover photo in the external cache
	 * directory.
	 */
	public static final String IMAGE_NAME="coverPhotoV1.jpeg";
	protected static final String TAG = "CameraGalleryManaaer";
	
	/**
	 * Each call made from this class is skipped while no listener is registered.
	 */
	public interface CameraGalleryViewManagerCallbacks {
		public void onPictureTaken(String photoPath);
		public void cannotTakePicture();
		public void onGalleryClicked();
		public void onCloudButtonClicked();
	}
	
	private ImageButton cameraButton;
	private ImageButton galleryButton; 
	private ImageButton offlineStorageButton;
	private ImageButton cloudButton;
	private LinearLayout ll;
	private Camera mCamera;
	
	private CameraGalleryViewManagerCallbacks listener;
	
	/**
	 * Clearing the click listeners releases the anonymous handlers, which hold references back to
	 * this manager and its layout.
	 */
	public void onDestroy() {
		if (cameraButton!=null) {
			cameraButton.setOnClickListener(null);
		}
		if (galleryButton!=null) {
			galleryButton.setOnClickListener(null);
		}
		if (offlineStorageButton!=null) {
			offlineStorageButton.setOnClickListener(null);
		}
		if (cloudButton!=null) {
			cloudButton.setOnClickListener(null);
		}
		mCamera = null;
		listener = null;
	}

	public LinearLayout getLayout() {
		return ll;
	}
	
	public void setCamera(Camera cam) {
		mCamera = cam;
	}
	
	public void setCameraGalleryViewManagerCallbacks(CameraGalleryViewManagerCallbacks listener) {
		this.listener = listener;
	}
	
	
	public CameraGalleryViewManager(LayoutInflater inflater) {
		
		// Inflated without a parent, so the caller has to add the layout from getLayout to its own
		// view hierarchy.
		ll = (LinearLayout) inflater.inflate(R.layout.camera_gallery_fragment, null);
		cameraButton = (ImageButton)ll.findViewById(R.id.camera);
		galleryButton = (ImageButton)ll.findViewById(R.id.gallery_grid);
		offlineStorageButton =(ImageButton)ll.findViewById(R.id.offline_storage);
		
		// Opens the offline gallery directly from the layout's context, without going through the
		// listener.
		offlineStorageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("offline_storage_tapped");
				Intent i = new Intent(ll.getContext(), OfflineGalleryActivity.class);
				ll.getContext().startActivity(i);
			}
		});
		
		
		
		galleryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "gallery button clciked");
				// Both the analytics event and the callback are skipped when no listener is set.
				if (listener!=null) {
					FlurryAgent.logEvent("layout_chooser_tapped");
					listener.onGalleryClicked();
				}
			}
		});
		
		
		
		cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("camera_button_tapped");
				if (mCamera!=null) {
					// Only the last of the four callbacks, which receives the JPEG data, does any
					// work; the shutter, raw and postview ones only log or do nothing.
					mCamera.takePicture(new Camera.ShutterCallback() {
						
						@Override
						public void onShutter() {
							Log.d(TAG, "Shutter callback");
							
						}
					},  
					new Camera.PictureCallback() {

						@Override
						public void onPictureTaken(byte[] data, Camera camera) {
							
						}
					},  
					new Camera.PictureCallback() {

						@Override
						public void onPictureTaken(byte[] data, Camera camera) {
							
						}
					},  
					new Camera.PictureCallback() {

						@Override
						public void onPictureTaken(byte[] data, Camera camera) {
							// inSampleSize 1 decodes at full resolution, because the crop below is
							// measured in full picture pixels.
							final BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 1;
							Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
							
							// The strip is measured from the camera's configured picture size, so
							// it relies on the decoded bitmap having those same dimensions.
							Camera.Size size = camera.getParameters().getPictureSize();
							
							RectF camRect = new RectF(0, 0, size.width, size.height);
							
							
							// crop a full-width strip with the cover photo aspect ratio from the vertical center
							float fbHeight =  (camRect.width()*CoverMaskView.FB_COVER_HEIGHT)/CoverMaskView.FB_COVER_WIDTH;
							float fbWidth = camRect.width();
							// Example: a 1280x960 picture gives fbHeight = 1280*315/851 = 473.8
							// and offsetFromTop = floor(480 - 236.9) = 243, so the strip covers
							// rows 243 to 716 at full width.
							float offsetFromTop = (float)Math.floor( (camRect.centerY() - fbHeight/2.0f) );
							
							Bitmap coverPhoto = Bitmap.createBitmap(bm,
																	0, 
																	(int)offsetFromTop, 
																	(int)fbWidth, 
																	(int)fbHeight);
							
							// Scaling to exactly the cover constants, 851x315, makes the saved
							// file the same size at any camera resolution.
							Bitmap finalCoverPhoto = Bitmap.createScaledBitmap(	coverPhoto,
																				(int)CoverMaskView.FB_COVER_WIDTH,
																				(int)CoverMaskView.FB_COVER_HEIGHT,
																				true);
							
							// The full picture and the unscaled strip are freed before encoding,
							// to lower peak memory while the JPEG is written.
							coverPhoto.recycle();
							bm.recycle();
							
							File imagePath = new File(ll.getContext().getExternalCacheDir(), IMAGE_NAME);
							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(imagePath);
								
								finalCoverPhoto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								// Only the file is passed on, so the scaled bitmap is freed as
								// soon as it is encoded.
								finalCoverPhoto.recycle();
								
								
								
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								// Nothing was written, so no picture is reported.
								return;
							} finally {
							    // The stream is closed whether or not writing succeeded; a failed
							    // close is only logged, and the callback below still runs.
							    if (fos!=null) {
								    try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
							    }
							}

							
							// Reached only when the file was opened and written.
							if (listener!=null) {
								listener.onPictureTaken(imagePath.getAbsolutePath());
							}
							 
						}
					});
				} else {
					// Without a camera nothing is captured, and the host is told instead.
					if (listener!=null) {
						listener.cannotTakePicture();
					}
				}
			}
		});
	}
}
