/*
 * Renders a draft's frame into one JPEG in a folder on external storage, deletes the draft and
 * records the file as a gallery item. Callers start it through startService with a Ticket.
 * onHandleIntent rebuilds the ticket and the draft from the extras and draws each cell's picture
 * onto a white bitmap. It then stores a SuccesResult or FailedResult under the ticket in
 * TicketResultDatastore before sending a local broadcast. The broadcasts carry no extras, so a
 * receiver learns the outcome from the action and gets details by looking up its own ticket.
 */
package com.veldevo.coverphotocam.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.veldevo.coverphotocam.MainApplication;
import com.veldevo.coverphotocam.model.Draft;
import com.veldevo.coverphotocam.model.DraftDbOps;
import com.veldevo.coverphotocam.model.GalleryDbOps;
import com.veldevo.coverphotocam.model.GalleryItem;
import com.veldevo.coverphotocam.storage.BitmapCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveToGalleryService extends IntentService {

	private final static String TAG="SaveToGalleryService";
	/**
	 * Private, so the ticket extra is set only through startService.
	 */
	private final static String EXTRA_INTENT_TICKET= "SaveToGalleryService.EXTRA_INTENT_TICKET";
	
	public static final String ACTION_INTENT_COMPLETED = "SaveToGalleryService.ACTION_INTENT_COMPLETED";
	public static final String ACTION_INTENT_FAILED = "SaveToGalleryService.ACTION_INTENT_FAILED";
	public static final String EXTRA_INTENT_DRAFT_URI = "SaveToGalleryService.EXTRA_INTENT_DRAFT_URI";
	
	private static final String FILENAME_SUFFIX = ".jpg";
	private static final String GALLERY_DIR_NAME = "Cover Photo Creator";
	
	/**
	 * Stored under a ticket: hasSucceeded tells the subclasses apart, getGalleryId is 0 for a
	 * failure and getException is null for a success.
	 */
	public abstract static class BaseResult {
		public Ticket ticket;
		public abstract boolean hasSucceeded();
		public abstract Exception getException();
		public abstract long getGalleryId();
	}
	
	public static class SuccesResult extends BaseResult {
		public long galleryId;
		

		@Override
		public boolean hasSucceeded() {
			return true;
		}

		@Override
		public Exception getException() {
			return null;
		}
		
		public long getGalleryId() {
			return galleryId;
		}
	}
	
	public static class FailedResult extends BaseResult {
		public Exception exception;
		
		@Override
		public boolean hasSucceeded() {
			return false;			
		}

		@Override
		public Exception getException() {
			return exception;
		}
		
		public long getGalleryId() {
			return 0;
		}
	}
	
	public SaveToGalleryService(String name) {
		super(name);		
	}

	public SaveToGalleryService() {
		this(TAG);
	}
	
	/**
	 * The name is the current time to the second (month-day-year, 12-hour time, AM/PM). A later save
	 * in the same second takes the next free number, e.g. "12-15-26 10-36-10 PM (2).jpg".
	 */
	private File getFilePath() {
		File gallRootDir = new File(Environment.getExternalStorageDirectory(), GALLERY_DIR_NAME);
		if(!gallRootDir.exists()) {
			// mkdir creates only this one folder directly under the external storage root.
			gallRootDir.mkdir();
		}				
		
		String name = DateFormat.format("MM-dd-yy h-mm-ss aa", System.currentTimeMillis()).toString();
		File f = new File(gallRootDir, name + FILENAME_SUFFIX);
		for (int i = 2; f.exists(); i++) {
			f = new File(gallRootDir, name + " (" + i + ")" + FILENAME_SUFFIX);
		}
		
		return f;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String ticketString = intent.getStringExtra(EXTRA_INTENT_TICKET);
		Ticket t = Ticket.fromString(ticketString);
		Uri draftUri = intent.getParcelableExtra(EXTRA_INTENT_DRAFT_URI);
		Draft draft = Draft.fromUri(draftUri, getContentResolver());
		
		BitmapCache bitmapCache = ((MainApplication)getApplication()).getBitmapCache();
		
		// The frame size is truncated to whole pixels, e.g. 851.7 x 315.2 gives an 851 x 315
		// bitmap at 4 bytes per pixel.
		Bitmap bm = Bitmap.createBitmap((int)draft.getFrame().getWidth(), (int)draft.getFrame().getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		
		Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(Color.WHITE);
		// White is painted first so any cell without a readable picture stays white in the JPEG.
		canvas.drawRect(0, 0, bm.getWidth(), bm.getHeight(), backgroundPaint);
				
		for(RectF rect: draft.getFrame().getGrids()) {
			// getBitmap decodes a cell's picture from disk when the cache has dropped it; a cell
			// whose picture can't be read is left blank.
			Bitmap bmToDraw = bitmapCache.getBitmap(draft.getFilePath(rect));
			if(bmToDraw != null) {
				// Each picture is stretched to its cell's rounded size and drawn at the cell's
				// top-left corner, e.g. a 40.6 x 20.4 cell takes a 41 x 20 picture.
				bmToDraw = Bitmap.createScaledBitmap(bmToDraw, Math.round(rect.width()), Math.round(rect.height()), true);
				canvas.drawBitmap(bmToDraw, rect.left, rect.top, backgroundPaint);
			}
		}
		
		canvas.save();
		FileOutputStream outStream= null;
		GalleryItem galItem = new GalleryItem();
		
		File toPath = getFilePath();
		//Requires write_external_storage permission Important
		try {
			// The JPEG is written before the draft is deleted and the gallery row is inserted, so
			// if the file can't be opened, the draft stays and no gallery row exists.
			outStream= new FileOutputStream(toPath); 
			bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			DraftDbOps dbOps = new DraftDbOps();
			dbOps.delete(draft, getContentResolver());
			galItem.setFilePath(toPath.getAbsolutePath());
			GalleryDbOps galDbops= new GalleryDbOps();
			galItem = galDbops.save(galItem, getContentResolver());
		} catch (FileNotFoundException e) {		
			FailedResult res = new FailedResult();
			res.exception = e;
			Log.e(TAG, "Could not save the image"+ draft, e);
			TicketResultDatastore.getInstance().putResult(t, new TicketResult<BaseResult>(res));
			Intent broadcastIntent = new Intent(ACTION_INTENT_FAILED);

			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
			return;
		} finally {
			// Close errors are dropped, so the save still counts as a success.
			if(outStream != null) {
				try {
					outStream.close();
				} catch(IOException e) {
				
				}
			}
		}
				
		SuccesResult res = new SuccesResult();
		// The id comes from the item returned by GalleryDbOps.save, which replaced galItem.
		res.galleryId = galItem.getId();
		// The result is stored before the broadcast, so a receiver looking up its ticket on
		// receipt finds it.
		TicketResultDatastore.getInstance().putResult(t, new TicketResult<BaseResult>(res));
		Intent broadcastIntent = new Intent(ACTION_INTENT_COMPLETED);

		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
	}
	
	/**
	 * 
	 * @param context application's activity to create an intent
	 * @param t ticket a unique id identifying this task [used to fetch the result]
	 * @param draft a draft to be saved to gallery
	 */
	public static final void startService(Context context, Ticket t, Draft draft) {
		Intent intent = new Intent(context, SaveToGalleryService.class);
		// The ticket travels as its string and is parsed back in onHandleIntent. The draft travels
		// as its Uri and is reloaded through the content resolver, so it must still be readable
		// when the service runs.
		intent.putExtra(EXTRA_INTENT_TICKET, t.toString());
		intent.putExtra(EXTRA_INTENT_DRAFT_URI, draft.getUri());
		context.startService(intent);
	}
}
