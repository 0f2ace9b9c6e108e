/*
 * Shows a full-screen camera preview with a window in cover-photo proportions (851 by 315) over
 * it. drawLayout opens the camera once to read its sizes and picks the largest preview that fits
 * the screen area and has a larger picture size of the same aspect ratio. It then builds the
 * preview view, shaded strips above and below the cover window and a scaled profile picture. The
 * camera is opened again in surfaceCreated, released in surfaceDestroyed, and handed to the flash
 * and camera/gallery managers. Activity results only set flags, and onResume acts on them by
 * starting the upload confirmation screen with picLoc.
 */
package com.veldevo.coverphotocam.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldevo.coverphotocam.MainApplication;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.Utils;
import com.veldevo.coverphotocam.activities.CropActivity;
import com.veldevo.coverphotocam.activities.UploadConfirmationActivity;
import com.veldevo.coverphotocam.activities.UserHomeActivity;
import com.bugsense.trace.BugSenseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own surface, auto-focus and camera/gallery callback, and shares the camera it opens
 * with both managers once surfaceCreated has run.
 */
public class FBPreviewFragmentV1 extends Fragment implements SurfaceHolder.Callback, Camera.AutoFocusCallback, CameraGalleryViewManager.CameraGalleryViewManagerCallbacks {

	/**
	 * Set in drawLayout only to read capabilities and released there; opened again in
	 * surfaceCreated, then released and nulled in surfaceDestroyed.
	 */
	private Camera mCamera; 
	private FlashSettingManager flashManager = null;
	private CameraGalleryViewManager camGallMgr = null;
	private SurfaceView cameraPreview = null;
	/**
	 * Chosen preview size, which is also the pixel size of the preview view and the overlay, and
	 * is reused in surfaceCreated.
	 */
	private Camera.Size sizeToFit = null;
	/**
	 * Smallest supported picture size with a larger area than sizeToFit and the same aspect ratio;
	 * null means no usable pair was found.
	 */
	private Camera.Size cameraPictureSize = null;
	
	private RelativeLayout frame = null;

	/**
	 * Reference cover dimensions; only their ratio is used, together with the profile figures
	 * below, which are in the same units.
	 */
	public static final float FB_COVER_WIDTH = 851f;
	public static final float FB_COVER_HEIGHT = 315f;
	
	/**
	 * Profile picture side and offsets in reference cover units; the top offset plus the side is
	 * 355, past the cover height, so the picture overlaps the lower strip.
	 */
	public static final float PROFILE_PIC_SIZE = 160f;
	public static final float PROFILE_PIC_LEFT_MARGIN = 24f;
	public static final float PROFILE_PIC_TOP_MARGIN = 195f;
	public static final float PROFILE_PIC_BOTTOM_MARGIN = 120f;

	/**
	 * Path of the image handed to the upload confirmation screen; set by a taken picture, a crop
	 * result or a resolved picked Uri.
	 */
	private String picLoc;

	private boolean isFlashSupported;
	private boolean isFocusSupported;

	private static final int ACTION_REQUEST_FEATHER = 1001;
	private static final int ACTION_REQUEST_UPLOAD_CONFIRMATION = 1002;
	private static final int ACTION_PICKUP_FROM_GALLERY = 1003;
	private static final int ACTION_CROP_ACTIVITY = 1004;
	private static final int ACTION_PICKUP_FILEPICKER = 1005;

	private Uri pickedUri; 

	/**
	 * Set in onActivityResult and cleared in onResume, so the next screen is started only once the
	 * fragment is resumed.
	 */
	private boolean returnedFromFeather = false;
	private boolean returnedFromPickup = false;
	private boolean returnedFromCrop = false;

	/**
	 * Text forms of the sizes seen, kept so they can be reported when no usable size pair exists.
	 */
	private String screenSizeString = null;
	private String previewSizesString = null;
	private String cameraSizesString = null;
	private String sizeToFitString = null;
	private String cameraSizePicked = null;

	private static final String TAG = "FBPreviewFragmentV1";

	/**
	 * Pixel count, used both to filter sizes against the screen area and to order them.
	 */
	public static float area(Camera.Size size){
		return size.height * size.width;
	}

	public FBPreviewFragmentV1() {
		super();
	}


	@Override   
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout's own RelativeLayout is the fragment's view; the fragment manager adds it to
		// container.
		frame = (RelativeLayout) inflater.inflate(R.layout.fbpreview_v1,
				container, false);

		// May return early, leaving only the empty inflated layout, when the camera cannot be read
		// or no size pair fits.
		drawLayout(inflater);
		return frame;
	}


	/**
	 * Works in absolute pixels. Preview sizes are matched to the screen by area alone, so a
	 * preview wider than the screen can still be chosen: 864x400 passes on an 800x480 screen.
	 */
	private void drawLayout(LayoutInflater inflater) {
		float screenWidth = getResources().getDisplayMetrics().widthPixels;
		float screenHeight = getResources().getDisplayMetrics().heightPixels;
		float screenArea = screenWidth * screenHeight;
		 this.screenSizeString = "w:" + screenWidth + " h:" + screenHeight;
		 Log.d(TAG, "Screen Size:"+this.screenSizeString);
		List<Size> previewSizes = new ArrayList<Size>();
		List<Size> cameraSizes = new ArrayList<Size>();

		// The camera is opened only to query capabilities and is released in finally on both
		// paths; the preview reopens it later.
		try {
			mCamera = Camera.open();
			previewSizes = mCamera.getParameters().getSupportedPreviewSizes();
			// A non-null current mode counts as support; this decides whether the flash switcher
			// is built and whether auto focus is set.
			isFlashSupported = mCamera.getParameters().getFlashMode() != null;
			isFocusSupported = mCamera.getParameters().getFocusMode() != null;
			cameraSizes = mCamera.getParameters().getSupportedPictureSizes();
		} catch (Exception e) {
			Toast.makeText(this.getActivity(), "Could not connect to Camera", Toast.LENGTH_LONG).show();
			return;
		} finally {
			if(mCamera != null){
				try {
					mCamera.release();
				} catch(Exception e) {
					//do nothing
				}	
			}
		}
		
		this.previewSizesString = stringifySizes(previewSizes);
		Log.d(TAG, "Preview Sizes:"+this.previewSizesString);

		List<Camera.Size> possiblePreviews = new ArrayList<Camera.Size>();

		// Keeps previews whose area is at most the screen area; an equal area passes.
		for(Camera.Size size : previewSizes){
			float areaDiffTemp = screenArea - area(size);
			Log.d(TAG, "Area diff for size: " + size.width + "x" + size.height + "is " + areaDiffTemp);
			if(areaDiffTemp >= 0){
				possiblePreviews.add(size);
			}
		}

		// Largest first, so the loop below tries the biggest fitting preview before the smaller
		// ones.
		Collections.sort(possiblePreviews, new Comparator<Camera.Size>() {
			public int compare(Size lhs, Size rhs){
				return area(lhs) > area(rhs) ? -1: 1;
			}
		});

		// Largest first; getAppropriatePictureSize keeps its last match, which is then the
		// smallest larger picture size.
		Collections.sort(cameraSizes, new Comparator<Camera.Size>() {
			public int compare(Size lhs, Size rhs){
				return area(lhs) > area(rhs) ? -1: 1;
			}
		});
		
		this.cameraSizesString = stringifySizes(cameraSizes);
		Log.d(TAG, "Camera sizes:"+this.cameraSizesString);

		// Stops at the first preview, in descending area, that has a matching picture size. If
		// none matches, sizeToFit ends as the smallest candidate, or stays null when no preview
		// fits.
		for(int i = 0; i< possiblePreviews.size(); i++){
			Camera.Size size = possiblePreviews.get(i);
			Log.d(TAG, "Area diff for size: " + size.width + "x" + size.height);
			sizeToFit = size;
			cameraPictureSize = getAppropriatePictureSize(cameraSizes);
			if(cameraPictureSize != null){
				this.cameraSizePicked = stringifySize(cameraPictureSize);
				Log.d(TAG, "Camera Size picked:"+this.sizeToFitString);
				break;
			}
		}

		this.sizeToFitString = stringifySize(sizeToFit);
		Log.d(TAG, "Size to fit:"+this.sizeToFitString);
		
		
		if(cameraPictureSize == null) {
			//No picture size matches any usable preview size; report the sizes seen
			Map<String, String> params = new HashMap<String, String>();
			if(this.screenSizeString != null){
				params.put("screenSize", this.screenSizeString);
			}

			if(this.previewSizesString != null){
				params.put("previewSizesString", this.previewSizesString);
			}

			if(this.cameraSizesString != null){
				params.put("cameraSizesString", this.cameraSizesString);
			}

			if(this.sizeToFitString != null){
				params.put("sizeToFitString", this.sizeToFitString);
			}
			Log.e(TAG, "Could not find camera picture size matching preview size"+params.toString());
			BugSenseHandler.log("CAM_DISPLAY_FAILED", params, new Exception());
			Log.e(TAG, "Could not find camera picture size matching preview size");
			Toast.makeText(this.getActivity(), "Cannot find matching preview size", Toast.LENGTH_LONG).show();
			return;
		}

		Log.d(TAG, "Camera size picked is:"+this.cameraSizePicked);

		//Padding to be applied to display camera frames
		float widthDiff = screenWidth - sizeToFit.width;
		float heightDiff = screenHeight - sizeToFit.height;

		/**
		 * Set up preview view and the linear layout 
		 */
		LinearLayout linearLayout = new LinearLayout(this.getActivity());
		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(sizeToFit.width, sizeToFit.height);
		// Half the leftover space, rounded up, centers the preview: a 800x480 screen with a
		// 720x480 preview gives a left margin of 40 and a top margin of 0.
		llParams.leftMargin = (int) Math.ceil(widthDiff/2f);
		llParams.topMargin = (int) Math.ceil(heightDiff/2f);

		// The preview and the overlay layout get the same size and margins, so the strips and
		// cover window line up with the camera image.
		cameraPreview = new SurfaceView(this.getActivity());
		RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(sizeToFit.width, sizeToFit.height);
		previewParams.leftMargin = llParams.leftMargin;
		previewParams.topMargin = llParams.topMargin;
		// Registers the surface callbacks before the view is attached, so surfaceCreated fires
		// once its surface exists.
		setUpPreview();
		frame.addView(cameraPreview, previewParams);
		
		/**
		 * Compute the FB cover picture according to the size picked for camera preview
		 */
		//We have sizeToFit which is the option we chose for our scene.
		//That gets scaled to fit width. 
		//We compute the size required for the fb picture with that width
		float fbPreviewWidth = sizeToFit.width;
		// Keeps the 851:315 ratio at full preview width; a width of 720 gives about 266.5 pixels.
		float fbPreviewHeight = sizeToFit.width * FB_COVER_HEIGHT / FB_COVER_WIDTH;
		
		//fb cover picture is overlaid on top of the camera sizeToFit.width x sizeToFit.height
		View fbPreview = new View(this.getActivity());
		LinearLayout.LayoutParams fbpreviewParams = new LinearLayout.LayoutParams(
				(int)fbPreviewWidth, (int)fbPreviewHeight);

		// Each strip gets half the leftover height: a height of 480 with a cover height of 266.5
		// gives about 106.7, truncated to 106 for the upper strip.
		float view1Ht = (sizeToFit.height - fbPreviewHeight)/2f;

		/**
		 * Set up the top half of the area not occupied by FB cover picture
		 */
		RelativeLayout view1 = new RelativeLayout(this.getActivity());
		LinearLayout.LayoutParams v1Params = new LinearLayout.LayoutParams((int)fbPreviewWidth, (int)view1Ht);
		view1.setBackgroundResource(R.drawable.transparent_overlay);
		// The switcher, and so flashManager, exists only when flash is supported; surfaceCreated
		// checks the same flag before using it.
		if (isFlashSupported) {
			flashManager = new FlashSettingManager(inflater);
			RadioGroup radioGroup = flashManager.getRadioGroup();
			RelativeLayout.LayoutParams switcherParams =  new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			switcherParams.addRule(RelativeLayout.CENTER_VERTICAL);
			switcherParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			switcherParams.rightMargin=20;
			radioGroup.setLayoutParams(switcherParams);
			view1.addView(radioGroup);
		}

		/**
		 * Setup lower part of the area not occupied by FB Cover Picture
		 */
		RelativeLayout view2 = new RelativeLayout(this.getActivity());
		// The lower strip is floor(view1Ht + 5), 111 against the upper 106 in the example.
		// Truncation loses under 3 pixels in all, so the three children always reach at least the
		// preview height.
		LinearLayout.LayoutParams v2Params = new LinearLayout.LayoutParams(
				(int)fbPreviewWidth, (int) Math.floor(view1Ht+5f));
		view2.setBackgroundResource(R.drawable.transparent_overlay);
		// Built in every case; surfaceCreated gives it the camera and registers this fragment for
		// its callbacks.
		camGallMgr = new CameraGalleryViewManager(inflater);
		LinearLayout camGall = camGallMgr.getLayout();
		RelativeLayout.LayoutParams camGallParams =  new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		camGallParams.addRule(RelativeLayout.CENTER_VERTICAL);
		camGallParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		camGallParams.rightMargin=20;
		camGall.setLayoutParams(camGallParams);
		view2.addView(camGall);
		
		
		/**
		 * Add up the top half, the facebook cover pic & the lower half onto the linear layout. 
		 * Linear layout now has total area same as camera preview.
		 */
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(view1, 0, v1Params);
		linearLayout.addView(fbPreview, 1,fbpreviewParams);
		linearLayout.addView(view2, 2,v2Params);
		frame.addView(linearLayout, llParams);
		
		/**
		 * Compute profile picture's size & placement based on the FB picture on the preview view
		 */
		float profilePicHeight = PROFILE_PIC_SIZE * fbPreviewHeight / FB_COVER_HEIGHT;
		float marginFromleft = PROFILE_PIC_LEFT_MARGIN * fbPreviewWidth / FB_COVER_WIDTH;
		float marginFromTop = PROFILE_PIC_TOP_MARGIN * fbPreviewHeight / FB_COVER_HEIGHT;
		
		ImageView iv = new ImageView(getActivity());
		RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams((int)profilePicHeight,(int)profilePicHeight);				
		// Offsets are measured from frame, so the preview margin and the upper strip height are
		// added; with the numbers above the picture sits at 60, 271.
		ivParams.leftMargin = (int) (widthDiff/2f + marginFromleft);
		ivParams.topMargin = llParams.topMargin + (int) (view1Ht + marginFromTop);
		iv.setBackgroundColor(Color.WHITE);
		iv.setImageDrawable(new ColorDrawable(Color.BLACK));
		iv.setPadding(4,4,4,4);
		iv.setAdjustViewBounds(true);
		String profilePicPath = ((MainApplication) getActivity().getApplication()).getFacebookProfilePicPath();
		if(profilePicPath != null){
			// The file is scaled to the square side and the full-size bitmap is recycled at once;
			// a missing path or an undecodable file shows a gray square instead.
			Bitmap orig = BitmapFactory.decodeFile(profilePicPath);
			if(orig != null){
				Bitmap profileBitmap = Bitmap.createScaledBitmap(orig, (int)profilePicHeight, (int)profilePicHeight, true);
				orig.recycle();
				iv.setImageBitmap(profileBitmap);
			}else{
				iv.setImageDrawable(new ColorDrawable(Color.GRAY));
			}
		}else{
			iv.setImageDrawable(new ColorDrawable(Color.GRAY));
		}
		frame.addView(iv, ivParams);
	}
	


	/**
	 * Links the surface to this fragment's callbacks; the camera is attached to it only in
	 * surfaceCreated.
	 */
	private void setUpPreview() {
		SurfaceHolder previewSurfaceHolder = cameraPreview.getHolder();
		previewSurfaceHolder.addCallback(this);
		previewSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override 
	public void onResume() {
		super.onResume();

		// onActivityResult runs before onResume, so the flags it sets are handled here.
		if (returnedFromFeather) {
			returnedFromFeather = false;
			startUploadConfirmation();
		}

		if (returnedFromPickup) {
			returnedFromPickup = false;
			// Gallery and file-picker results both arrive here, and only this branch turns the Uri
			// into a path.
			picLoc = Utils.getFilePathFromUri(pickedUri, getActivity());
			startUploadConfirmation();
		}
		
		// A crop result only updates picLoc; no screen is started for it.
		if(returnedFromCrop){
			returnedFromCrop = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Drops the managers' listeners and references; the camera itself is released in
		// surfaceDestroyed.
		if (flashManager != null) {
			flashManager.onDestroy();
			flashManager = null;
		}
		if (camGallMgr != null) {
			camGallMgr.onDestroy();
			camGallMgr = null;
		}
		super.onDestroy();
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Reopens the camera with the sizes chosen in drawLayout. The surface exists only when
	 * drawLayout found both sizes, so they are non-null here.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			Camera.Parameters camParams = mCamera.getParameters();
			camParams.setPreviewSize(sizeToFit.width,
					sizeToFit.height);
			camParams.setPictureFormat(ImageFormat.JPEG);
			camParams.setJpegQuality(100);

			camParams.setPictureSize(cameraPictureSize.width, cameraPictureSize.height);
			camParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			if (isFocusSupported) { 
				camParams
				.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			mCamera.setParameters(camParams);
			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
			int rotation = this.getActivity().getWindowManager().getDefaultDisplay().getRotation();
			int degrees = 0;
			switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
			}

			// Offsets the camera mounting against the display rotation: a back camera mounted at
			// 90 degrees gives 90 at rotation 0 and 0 at rotation 90.
			int result = (info.orientation - degrees + 360) % 360;
			mCamera.setDisplayOrientation(result);
			mCamera.setPreviewDisplay(cameraPreview.getHolder());
			mCamera.startPreview();


			// The managers get the camera only after the preview has started; flashManager exists
			// only when flash is supported.
			if (isFlashSupported) {
				flashManager.setCamera(mCamera);   
			}
			camGallMgr.setCamera(mCamera);
			camGallMgr.setCameraGalleryViewManagerCallbacks(this);
		} catch (Exception e) {
			// A failure releases the camera and nulls it so later callbacks see no camera; when
			// mCamera is null the failure is silent.
			if (mCamera != null) {
				e.printStackTrace();
				mCamera.release();
				mCamera = null;
				Toast.makeText(this.getActivity(),
						R.string.preview_failed_to_display, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Returns the last size in camSizes whose area is strictly larger than sizeToFit and whose
	 * float aspect ratio is exactly equal, or null. Preview 640x480 with 2048x1536, 1600x1200 and
	 * 640x480 yields 1600x1200, because the equal-area 640x480 is excluded.
	 */
	private Size getAppropriatePictureSize(List<Size> camSizes){
		float aspectRatio = (float)sizeToFit.width/(float)sizeToFit.height;

		Size requiredSize = null;
		
		for(Size ss : camSizes){
			if(area(ss) > area(sizeToFit)){
				float aR = (float)ss.width/(float)ss.height;
				if(aspectRatio == aR){
					requiredSize = ss;
				}
			}
		}
		
		return requiredSize;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Frees the camera whenever the surface goes; surfaceCreated opens it again when a new
		// surface is created.
		if (mCamera != null) {
			mCamera.stopPreview();
			try {
				mCamera.setPreviewDisplay(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.release();
			mCamera = null;
		}
	}


	@Override
	public void onAutoFocus(boolean success, Camera camera) {}

	

	@Override
	public void onPictureTaken(String picLocation) {
		// A null location keeps the previous picLoc, and the confirmation screen is started either
		// way.
		if (picLocation != null) {
			picLoc = picLocation;
		}
		startUploadConfirmation();
	}

	/**
	 * Shows the cover at picLoc over the profile picture, for upload or retake.
	 */
	private void startUploadConfirmation() {
		Intent i = new Intent(this.getActivity(),
				UploadConfirmationActivity.class);
		i.putExtra(UploadConfirmationActivity.IMAGE_FILE_PATH, picLoc);
		startActivityForResult(i, ACTION_REQUEST_UPLOAD_CONFIRMATION);
	}



	@Override
	public void cannotTakePicture() {
		// Tells the user only when no camera is held; in every other case the call has no effect.
		if(this.mCamera == null){
			Toast.makeText(getActivity(), "Camera is not initialized", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK leaves the flags and fields unchanged.
		if (requestCode == ACTION_REQUEST_FEATHER) {
			if (resultCode == Activity.RESULT_OK) {
				returnedFromFeather = true;
			}
		} else if (requestCode == ACTION_PICKUP_FROM_GALLERY) {
			if (resultCode == Activity.RESULT_OK) {
				returnedFromPickup = true;
				pickedUri = data.getData();
			}
		} else if (requestCode == ACTION_CROP_ACTIVITY){
			if (resultCode == Activity.RESULT_OK) {
				returnedFromCrop = true;
				picLoc = data.getStringExtra(CropActivity.EXTRA_IMAGE_FILE_PATH);
			}
		} else if (requestCode == ACTION_PICKUP_FILEPICKER){
			// A file-picker result is treated like a gallery pick: its Uri is resolved in
			// onResume.
			if (resultCode == Activity.RESULT_OK) {
				Uri inputImageUri = data.getData();
				String pickedImagePath = inputImageUri.toString();
				Log.d(TAG, "File path is "+ pickedImagePath);
				Log.d(TAG, "FPUrl: "+data.getExtras().getString("fpurl"));
				returnedFromPickup = true;
				pickedUri = inputImageUri;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onGalleryClicked() {
		// Plain start, so no result comes back to this fragment.
		startActivity(new Intent(this.getActivity(), UserHomeActivity.class));
	}

	@Override
	public void onCloudButtonClicked() {
		
	}


	/**
	 * Formats a size as w:640 h:480; a null size gives null.
	 */
	private static String stringifySize(Size size) {
		if(size != null){
			return "w:"+ size.width +" h:"+ size.height;
		}
		return null;
	}


	/**
	 * Joins with " ," as in w:640 h:480 ,w:320 h:240; a null or empty list gives null.
	 */
	private static String stringifySizes(List<Size> sizes) {
		String string = null;
		if(sizes != null){
			for(int i = 0; i< sizes.size(); i++){
				Size size = sizes.get(i);
				String sizeString = stringifySize(size);
				if(i == 0){
					string = sizeString;
				}else {
					string = string + " ," + sizeString;
				}
			}
		}
		return string;
	}
	
	
	
}
