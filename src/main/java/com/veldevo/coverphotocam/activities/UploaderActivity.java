/*
 * Uploads a picture as soon as the screen is created and offers follow-up actions while the upload
 * runs. If the intent carries a JSON-encoded OfflineItem, that item is decoded with Gson and
 * uploaded through MainApplication.uploadOfflineItem. Otherwise MainApplication.uploadPicture
 * uploads the current picture. A background task does the upload. On success its result flips the
 * ViewSwitcher to its second child and deletes the uploaded offline item; on failure it shows a
 * toast. Three buttons, each logged as a Flurry event, open another app, open this app's store
 * page, or compose a feedback email.
 */
package com.veldevo.coverphotocam.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.veldevo.coverphotocam.MainApplication;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.storage.OfflineItem;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.io.IOException;

public class UploaderActivity extends BaseActivity{

    /**
     * Intent extra holding an OfflineItem as JSON; when it is absent the activity uploads the
     * current picture instead.
     */
    public final static String INTENT_OFFLINE_ITEM = "offlineItem";
    protected static final String TAG = "UploaderActivity";
    private ViewSwitcher switcher = null;
    protected static final int ACTION_EMAIL_REQUEST_CODE = 105;

    /**
     * Stays null unless the extra was present, and that null check picks the upload path and
     * whether anything is deleted afterwards.
     */
    private OfflineItem offlineItem = null;
    private Button launchFb;
    private Button rateApp;
    private Button feedback;
    @Override
    protected void onCreate(Bundle savedInstantState){
        super.onCreate(savedInstantState);
        // The window feature has to be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.uploading);

        String offlineItemStr = getIntent().getStringExtra(INTENT_OFFLINE_ITEM);
        if(offlineItemStr != null){
            offlineItem = new Gson().fromJson(offlineItemStr, OfflineItem.class);
        }

        launchFb = (Button) findViewById(R.id.launch_fb);
        switcher = (ViewSwitcher) findViewById(R.id.switcher);

        rateApp = (Button) findViewById(R.id.rate_app);
        feedback = (Button) findViewById(R.id.leave_feedback);
        launchFb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("launch_fb_tapped");
                // Explicit launcher intent naming a class in another package, so it only resolves
                // when that package is installed.
                Intent intent=new Intent("android.intent.category.LAUNCHER");
                intent.setClassName("com.facebook.katana","com.facebook.katana.LoginActivity");
                startActivity(intent);
            }
        });
        rateApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("rate_app_tapped");
                // Points the store at this app's own package name.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(UploaderActivity.this, "Couldn't launch the market",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("feedback_tapped");
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                    "feedback@support.example"
                });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "CoverPhoto Camera - Feedback");
                // Started for a result with request code ACTION_EMAIL_REQUEST_CODE.
                startActivityForResult(emailIntent, ACTION_EMAIL_REQUEST_CODE);
            }
        });
        // Started at the end of onCreate, after offlineItem and switcher are set, because both the
        // background and the result steps read them.
        new AsyncTask<Void, Void, Boolean>(){

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                MainApplication mainApp = (MainApplication) getApplication();
                if(offlineItem == null){
                    try{
                        mainApp.uploadPicture();
                    }catch(IOException e){
                        Log.e(TAG, "error uploading the picture" , e);
                        // Only IOException is turned into a false result, which makes
                        // onPostExecute show the error toast.
                        return false;
                    }
                }else{
                    try{
                        mainApp.uploadOfflineItem(offlineItem);
                    }catch(IOException e){
                        Log.e(TAG, "error uploading the picture" , e);
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result){
                    switcher.setDisplayedChild(1);
                    if(offlineItem != null){
                        MainApplication mainApp = (MainApplication) getApplication();
                        // The offline item is removed only after a successful upload, so a failed
                        // upload leaves it stored.
                        mainApp.deleteOfflineItem(offlineItem);
                    }
                }else{
                    Toast.makeText(UploaderActivity.this, R.string.error_uploading, Toast.LENGTH_SHORT).show();
                }
            }}.execute();
    }

    @Override
    protected void onDestroy() {
        // Only the first button's listener is cleared here.
        if(launchFb != null){
            launchFb.setOnClickListener(null);
        }
        super.onDestroy();
    }
}
