/*
 * Loads each draft's photos into the shared bitmap cache on a pool of five threads, then redraws
 * that draft's grid through the handler. A draft id that already has an entry in futureMap gets no
 * second load, and the call only replaces its target view in viewMap. The finished load draws into
 * whichever view was registered last, then removes its own futureMap entry. destroy shuts the pool
 * so it takes no new loads.
 */
package com.veldevo.coverphotocam.fragments;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import com.veldevo.coverphotocam.model.Draft;
import com.veldevo.coverphotocam.storage.BitmapCache;
import com.veldevo.coverphotocam.view.PhotoGridMakerView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class DraftImagesAsync {
	private static final int EXECUTOR_THREAD_SIZE = 5;
	private Handler handler = null;
	private BitmapCache cache = null;
	private ExecutorService executorService = null;
	/**
	 * Keyed by draft id. An entry means a load is queued or running and has not yet reached its
	 * removal step.
	 */
	private ConcurrentHashMap<Long, Future<?>> futureMap = new ConcurrentHashMap<Long, Future<?>>();
	/**
	 * Weak references keep a pending load from holding a discarded row view alive. A cleared
	 * reference just skips the redraw.
	 */
	private ConcurrentHashMap<Long, WeakReference<View>> viewMap = new ConcurrentHashMap<Long, WeakReference<View>>();
	
	public DraftImagesAsync(Handler handler, BitmapCache cache) {
		this.handler = handler;
		this.cache = cache;
		this.executorService = Executors.newFixedThreadPool(EXECUTOR_THREAD_SIZE);
	}

	public void doAsync(final View view,final Draft draft  ) {
		// A load is already pending for this draft, so only the target view changes; the pending
		// load reads viewMap when its files are cached.
		if(futureMap.containsKey(draft.getId())) {
			viewMap.put(draft.getId(), new WeakReference<View>(view));
		} else {
			viewMap.put(draft.getId(), new WeakReference<View>(view));
			// The entry is in place before the load can run, so the load's removal is the last word.
			FutureTask<Void> future = new FutureTask<Void>(new Runnable() {
				@Override
				public void run() {
					String[] filePaths = draft.getFilePaths();
					for(String filePath : filePaths) {
						if(filePath != null) { 
							// Called only to get the file into the cache; the redraw below reads
							// it back with getAsIs.
							cache.getBitmap(filePath);
						}					
					}
					
					WeakReference<View> viewRef = viewMap.get(draft.getId());
					if(viewRef != null && viewRef.get() != null) {
						final DraftsAdapter.DraftViewHolder holder = (DraftsAdapter.DraftViewHolder) viewRef.get().getTag();
						// Rows are recycled, so the view may now show another draft. The redraw
						// happens only if its holder still carries this draft's id.
						if(holder.draft.getId() ==  draft.getId()) {
							// The grid view is changed on the handler's thread; DraftsAdapter
							// builds the handler on the thread that creates the adapter.
							handler.post(new Runnable() {
								@Override
								public void run() {
									holder.gridMaker.setCanvasDimens(holder.draft.getFrame().getWidth(), holder.draft.getFrame().getHeight(), holder.draft.getFrame().getGrids(), new PhotoGridMakerView.GridTappedListener() {
										@Override
										public void onGridTapped(RectF gridRect) {
										}						
										@Override
										public Bitmap getBitmap(RectF grid) {
											String gridPhotoPath = holder.draft.getFilePath(grid);
											if(gridPhotoPath  == null) {
												return null;
											} else {
												return cache.getAsIs(gridPhotoPath);
											}
										}	
									}, false, holder.color);								}
							});
						}
					}
					// Runs after the redraw is posted, so a call for the same draft made after
					// this point queues a fresh load.
					futureMap.remove(draft.getId());
				}
			}, null);
			futureMap.put(draft.getId(), future);
			this.executorService.execute(future);
		}
		
		
	}
	
	public void destroy() {
		this.executorService.shutdown();
	}
	
}
