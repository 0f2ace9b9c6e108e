/*
 * Feeds OfflineStorage items to a Gallery as CoverPhotoViews, each showing the stored profile
 * photo with the item's image file. All views share one bitmap cache. The adapter keeps weak
 * references to the views it creates so onDestroy can take the cache away from them and empty it.
 * The setters must run before the adapter is attached, because getCount and getView read storage,
 * context and path.
 */
package com.veldevo.coverphotocam.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldevo.coverphotocam.storage.OfflineItem;
import com.veldevo.coverphotocam.storage.OfflineStorage;
import com.veldevo.coverphotocam.view.CoverPhotoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class OfflineGalleryAdapter  extends BaseAdapter {

    private OfflineStorage storage = null;
    private Context mContext = null;
    private String profilePicPath;
    
    /**
     * Weak keys: an entry can disappear once nothing else holds its key string.
     */
    private WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<String, Bitmap>();
    private List<WeakReference<CoverPhotoView>> views = new ArrayList<WeakReference<CoverPhotoView>>();
    
    @Override
    public int getCount() {
        return storage.getCount();
    }


    @Override
    public Object getItem(int position) {
        return storage.itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        CoverPhotoView cv = null;
        // Only newly built views are tracked; recycled ones are already in the list.
        if(convertView==null){
            cv = new CoverPhotoView(mContext);
            views.add(new WeakReference<CoverPhotoView>(cv));
        }else{
            cv = (CoverPhotoView) convertView;
        }
        
        OfflineItem item = storage.itemAt(position);
        cv.supplyCache(bitmapCache);
        cv.setCoverAndProfilePhotoPaths(profilePicPath, item.getFilePath());
        return cv;
    }
    
    public void setOfflineStorage(OfflineStorage offlineStorage){
        
        this.storage = offlineStorage;
    }
    
    public void setContext(Context context){
        this.mContext = context;
        
    }
    
    public void setProfilePicpath(String path){
        this.profilePicPath=path;
        
    }
    
    public void onDestroy(){
        
        
        for (WeakReference<CoverPhotoView> view : views) {
            // Views may already be collected, so each reference is checked before use.
            if(view!=null && view.get()!=null)
                view.get().supplyCache(null);
        }
        views.clear();
        
        bitmapCache.clear();
        
    }
}
