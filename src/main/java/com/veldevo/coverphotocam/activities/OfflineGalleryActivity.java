/*
 * Shows saved offline cover photos in a full-screen Gallery and lets the user send the selected
 * one to UploaderActivity. When the application's OfflineStorage is empty, an alert is shown
 * instead and its OK button closes the screen. onDestroy undoes what onCreate attached: the
 * adapter's bitmap cache, the adapter itself and the click listener.
 */
package com.veldevo.coverphotocam.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.Toast;

import com.veldevo.coverphotocam.MainApplication;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.storage.OfflineItem;
import com.veldevo.coverphotocam.storage.OfflineStorage;
import com.google.gson.Gson;

public class OfflineGalleryActivity extends BaseActivity {

    private Gallery gallery=null;
    private Button uploadButton = null;
    private OfflineGalleryAdapter adapter = null;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
        final MainApplication app = (MainApplication) getApplication();
        final OfflineStorage storage = app.getOfflineStorage();
        
        setContentView(R.layout.offline_gallery);
        if(storage.hasItems()){
            gallery = (Gallery)findViewById(R.id.cover_photo_gallery);
            uploadButton = (Button)findViewById(R.id.gallery_upload_button);
            
            // The adapter gets its storage, context and profile photo path before it is attached,
            // since getCount and getView read them as soon as the Gallery uses it.
            adapter = new OfflineGalleryAdapter();
            adapter.setOfflineStorage(storage);
            adapter.setContext(OfflineGalleryActivity.this);
            adapter.setProfilePicpath(app.getFacebookProfilePicPath());
            
            gallery.setAdapter(adapter);
            uploadButton.setOnClickListener(new View.OnClickListener() {
            	
            	@Override
            	public void onClick(View v) {
            		
            		// Network is checked at tap time; without it the user gets a toast and stays
            		// here.
            		if(app.isNetworkAvailable()){
            			
                    	OfflineItem item = (OfflineItem) gallery.getSelectedItem();
                    	Intent i  = new Intent(OfflineGalleryActivity.this,UploaderActivity.class);
                    	
                    	// The selected item travels as Gson JSON in a string extra.
                    	i.putExtra(UploaderActivity.INTENT_OFFLINE_ITEM, new Gson().toJson(item));
                    	startActivity(i);
                    	// Finishing means back from the uploader does not return to this gallery.
                    	finish();
                    }else{
                    	
                    	Toast.makeText(OfflineGalleryActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    }
            		
            		
            	}
            });
            
            
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.offline_items_title);
            builder.setMessage(R.string.offline_items_unavailable);
            builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
    }
    
    /**
     * Clearing the cache from live views and detaching the adapter and listener drops the
     * references to this activity held by the anonymous listener and the adapter's context.
     */
    protected void onDestroy() {
        if(adapter!=null)
            adapter.onDestroy();
        
        if(gallery!=null)
            gallery.setAdapter(null);
        
        if(uploadButton!=null)
            uploadButton.setOnClickListener(null);
        
        super.onDestroy();
    }
    
}
