/*
 * Lets the user pick the strip of a gallery picture to use as a cover. onCreate resolves the Uri
 * to a file and rejects pictures smaller than the Facebook cover size. It then shows a
 * screen-sized copy turned by its EXIF orientation and, after the first layout, gives CropView the
 * rectangle the image is drawn in along with the profile picture path. Done calls
 * cropAndSaveBitmap, which maps the crop box's top to a fraction of the drawn image and cuts a
 * full-width strip in cover proportions at that fraction. The strip is scaled to cover size,
 * written to the external cache, and its path returned. CropView's drag callbacks fade the control
 * panel out and back in.
 */
package com.veldevo.coverphotocam.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldevo.coverphotocam.MainApplication;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.Utils;
import com.veldevo.coverphotocam.view.CoverMaskView;
import com.veldevo.coverphotocam.view.CropView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is responsible for handling the display of an image retrieved from
 * phone gallery It internally uses a CustomView which does the job of showing
 * overlay and cropped image.
 */
public class CropActivity extends FragmentActivity implements
		CropView.CropStatusListener {

	/**
	 * Key of the result extra that holds the absolute path of the saved cover JPEG.
	 */
	public static final String EXTRA_IMAGE_FILE_PATH = "imageFilePath";
	private static final String TAG = "CropActivity";
	private ImageView imageView = null;
	private CropView cropView = null;
	/**
	 * Reused buffer for the nine image-matrix values read in the layout callback.
	 */
	private float[] matrixValues = new float[9];
	/**
	 * Set when a drag starts so the panel fades out only once per drag; cleared when the fade-in
	 * starts.
	 */
	private boolean controlPanelHidden;
	private LinearLayout controlPanel = null;
	private Button doneText = null;
	private Button cancelText = null;
	/**
	 * Read again by cropAndSaveBitmap and turnedByExif after onCreate.
	 */
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// active in full screen mode
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.crop_view);
		imageView = (ImageView) findViewById(R.id.image_view);
		cropView = (CropView) findViewById(R.id.crop_view);
		controlPanel = (LinearLayout) findViewById(R.id.crop_view_control_panel);
		doneText = (Button) findViewById(R.id.crop_view_done);
		cancelText = (Button) findViewById(R.id.crop_view_cancel);
		// get the data from intent
		Intent intent = getIntent();
		Uri imageData = intent.getData();
		// getScreenDimension
		int screenWidth, screenHeight;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;

		// The smaller of the two screen sides; a 720 x 1280 screen gives 720.
		int maxDimension = screenHeight;
		if (maxDimension > screenWidth) {
			maxDimension = screenWidth;
		}
		// resolve the file path behind the uri
		filePath = Utils.getFilePathFromUri(imageData, this);
		// With no file path the result is cancelled and onCreate returns before any buttons or
		// listeners are wired.
		if (filePath == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.could_not_load_file));
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			builder.show();
			return;
		}
		// initial reading of file
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the picture's size, without allocating its pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// check if the image is too small dont event proceed
		if (options.outWidth < CoverMaskView.FB_COVER_WIDTH
				|| options.outHeight < CoverMaskView.FB_COVER_HEIGHT) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.picture_too_small));
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			builder.show();
		} else {
			// decode, sample and rotate the bitmap
			options = Utils.decodeBitmapOptionsGeeky(filePath, maxDimension);
			Bitmap bm = turnedByExif(BitmapFactory.decodeFile(filePath, options));

			imageView.setImageBitmap(bm);
			// wait for the image view's matrix to draw the bitmap
			imageView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							imageView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							Matrix imgViewMatrix = imageView.getImageMatrix();
							imgViewMatrix.getValues(matrixValues);
							// In the 3x3 matrix, index 2 is the x translation, 5 the y translation
							// and 0 the x scale, which is also used for the height. A 1000 x 600
							// drawable at scale 0.72 with a y offset of 424 gives the rect (0,
							// 424, 720, 856).
							float y = matrixValues[5];
							float x = matrixValues[2];
							float scale = matrixValues[0];
							int actualHeightOfDrawable = imageView
									.getDrawable().getIntrinsicHeight();
							int actualWidthOfDrawable = imageView.getDrawable()
									.getIntrinsicWidth();
							float actualHeight = actualHeightOfDrawable * scale;
							float actualWidth = actualWidthOfDrawable * scale;
							RectF drawingRect = new RectF(x, y, x
									+ actualWidth, y + actualHeight);
							Log.d(TAG, "drawing rect is:" + drawingRect);
							MainApplication mainApp = (MainApplication) getApplication();
							cropView.setImageDrawnRect(drawingRect,
									mainApp.getFacebookProfilePicPath());
							// add the listener which will hide title and button
							// when drag start and show when drag stops
							cropView.setCropStatusListener(CropActivity.this);
						}
					});
			// done
			doneText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cropAndSaveBitmap();
				}
			});
			// cancel
			cancelText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}

	}

	/**
	 * Turns the decoded picture by the file's EXIF orientation. If EXIF cannot be read, the
	 * bitmap stays unrotated.
	 */
	private Bitmap turnedByExif(Bitmap bm) {
		try {
			return Utils.rotateIfNeeded(bm, new ExifInterface(filePath));
		} catch (IOException e) {
			return bm;
		}
	}

	/**
	 * Example: an image rect with top 424 and height 432 and a crop top of 532 give a fraction of
	 * 108 / 432 = 0.25; on a decoded height of 1200 the strip then starts at y = 300. The strip
	 * height is the width times the cover height over the cover width, which keeps the cover's
	 * aspect ratio.
	 */
	protected void cropAndSaveBitmap() {
		RectF imageRectF = cropView.getImageRect();
		RectF cropRectF = cropView.getCropRect();
		float percentageFromTop = (cropRectF.top - imageRectF.top)
				/ imageRectF.height();

		BitmapFactory.Options opts = Utils.decodeBitmapOptionsGeeky(filePath,
				(int) CoverMaskView.FB_COVER_WIDTH);

		// Halving the sample size decodes at up to twice the resolution the options chose. A size
		// of 1 becomes 0, which BitmapFactory treats like 1.
		opts.inSampleSize = opts.inSampleSize / 2;
		// Turned by its EXIF orientation, as the picture shown is.
		Bitmap orig = turnedByExif(BitmapFactory.decodeFile(filePath, opts));
		int y = (int) (orig.getHeight() * percentageFromTop);
		int width = orig.getWidth();
		int height = (int) (CoverMaskView.FB_COVER_HEIGHT * width / CoverMaskView.FB_COVER_WIDTH);
		
		// createBitmap throws if y + height exceeds the bitmap height. It and createScaledBitmap
		// hand back their source when nothing changes, so a source is recycled only when it is
		// not the one passed on.
		Bitmap cropped = Bitmap.createBitmap(orig, 0, y, width, height);
		if (cropped != orig) {
			orig.recycle();
		}
		Bitmap scaledBm = Bitmap.createScaledBitmap(cropped, (int) CoverMaskView.FB_COVER_WIDTH,
				(int) CoverMaskView.FB_COVER_HEIGHT, true);
		if (scaledBm != cropped) {
			cropped.recycle();
		}

		// The fixed name means each crop overwrites the one before it.
		File cacheDir = getExternalCacheDir();
		File imagePath = new File(cacheDir,"coverPhotoV1.jpeg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imagePath);
			scaledBm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			scaledBm.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Nothing was written, so no path is returned.
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The path is returned only after the stream has been closed in finally.
		Intent intent = new Intent();
		intent.putExtra(EXTRA_IMAGE_FILE_PATH,
				imagePath.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the listener so CropView no longer calls back into this activity after it is
		// destroyed.
		cropView.setCropStatusListener(null);
		super.onDestroy();
	}

	/**
	 * Fades the panel in over 40 ms. It becomes visible, and the flag is cleared, as soon as the
	 * fade starts.
	 */
	@Override
	public void stoppedDragging() {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		fadeInAnimation.setDuration(40L);
		fadeInAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						controlPanel.setVisibility(View.VISIBLE);
						controlPanelHidden = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
		controlPanel.startAnimation(fadeInAnimation);
	}

	/**
	 * The flag makes repeated calls during one drag do nothing. At the end of the fade-out the
	 * panel is set to GONE, so it no longer takes space or touches.
	 */
	@Override
	public void startedDragging() {
		if (!controlPanelHidden) {
			controlPanelHidden = true;
			Animation fadeOutAnimation = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out);
			fadeOutAnimation.setDuration(40L);
			fadeOutAnimation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							controlPanel.setVisibility(View.GONE);
						}
					});
			controlPanel.startAnimation(fadeOutAnimation);
		}
	}
}
