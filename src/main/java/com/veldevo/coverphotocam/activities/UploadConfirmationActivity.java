/*
 * Previews a captured image in a full-screen CoverPhotoView together with the stored profile
 * photo; the image path arrives as the imageFilePath extra. Retake closes the screen. Upload
 * either opens UploaderActivity when online or saves for offline through MainApplication, and each
 * tap logs a Flurry event.
 */
package com.veldevo.coverphotocam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.veldevo.coverphotocam.MainApplication;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.view.CoverPhotoView;
import com.flurry.android.FlurryAgent;

public class UploadConfirmationActivity extends BaseActivity {
    
    public static final String  IMAGE_FILE_PATH = "imageFilePath";
    
    private CoverPhotoView coverView = null;
    private Button retakeButton = null;
    private Button uploadButton = null;
    

    private String imageFilePath = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.confirmation_upload);
        imageFilePath = getIntent().getStringExtra(IMAGE_FILE_PATH);
        coverView = (CoverPhotoView)findViewById(R.id.cover_photo_view);
        
        
         


        final MainApplication mainApp = (MainApplication) getApplication();
        coverView.setCoverAndProfilePhotoPaths( mainApp.getFacebookProfilePicPath() , imageFilePath);
        
        // Neither the upload intent nor saveForOffline below is given the path, so it is left on
        // the application object here.
        mainApp.setCoverPath(imageFilePath);
       
        
        retakeButton  = (Button)findViewById(R.id.retake_button);
        retakeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("retake_tapped");
                finish();

            }
        });
        
        uploadButton = (Button)findViewById(R.id.upload_button);
        
        // The label is chosen once at creation, but the click handler checks isOnline again, so
        // the action follows the connection at tap time even if the label is stale.
        if(!mainApp.isOnline())
            uploadButton.setText(R.string.save_offline);
        
        uploadButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("upload_tapped");
                
                if(mainApp.isOnline()){

                    Intent intent = new Intent(UploadConfirmationActivity.this, UploaderActivity.class);
                    startActivity(intent);
                    // Both branches finish, so this preview is not returned to.
                    finish();
                }else{
                    FlurryAgent.logEvent("saving_offline");
                    mainApp.saveForOffline();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        
        // Listeners are cleared so the anonymous handlers, which hold this activity and mainApp,
        // are released with the views.
        if(retakeButton!=null)
            retakeButton.setOnClickListener(null);
        if(uploadButton!=null)
            uploadButton.setOnClickListener(null);
        super.onDestroy();
    }

}
