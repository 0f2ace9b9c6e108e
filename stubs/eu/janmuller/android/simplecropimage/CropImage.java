/*
 * Stand-in for the simple-crop-image library's CropImage activity, which no registry serves.
 * Without asking the user it crops the picture at "image-path" to the largest centred region of
 * aspectX:aspectY, writes it back over the same file as JPEG and returns RESULT_OK with
 * "image-path"; a picture it can't read returns RESULT_CANCELED.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(IMAGE_PATH);
		int aspectX = getIntent().getIntExtra("aspectX", 1);
		int aspectY = getIntent().getIntExtra("aspectY", 1);
		Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
		if (picture == null || aspectX <= 0 || aspectY <= 0) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int width = picture.getWidth();
		int height = picture.getHeight();
		// The wider of the two aspects keeps the full width; otherwise the full height is kept.
		if ((long) width * aspectY > (long) height * aspectX) {
			width = Math.max(1, height * aspectX / aspectY);
		} else {
			height = Math.max(1, width * aspectY / aspectX);
		}
		Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
				(picture.getHeight() - height) / 2, width, height);
		try (FileOutputStream out = new FileOutputStream(path)) {
			cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		finish();
	}
}
