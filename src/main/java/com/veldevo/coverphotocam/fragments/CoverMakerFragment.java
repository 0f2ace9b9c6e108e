/*
 * Edits one cover draft. The grid view draws the draft's frame. Tapping an empty cell goes through
 * gallery pick, a copy into app files by CopyFileService, and a crop to the cell's aspect, then
 * stores the path; a filled cell opens remove, replace and edit options. onPause saves the draft
 * only if its hashCode differs from the baseline recorded by setData or restored state. A gallery
 * save is asynchronous: a Ticket names the job, and the outcome arrives as a local broadcast or is
 * found in TicketResultDatastore after a pause or rotation.
 */
package com.veldevo.coverphotocam.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.veldevo.coverphotocam.MainApplication;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.Utils;
import com.veldevo.coverphotocam.activities.GalleryViewerActivity;
import com.veldevo.coverphotocam.model.Draft;
import com.veldevo.coverphotocam.model.DraftDbOps;
import com.veldevo.coverphotocam.model.NamedFrame;
import com.veldevo.coverphotocam.services.CopyFileService;
import com.veldevo.coverphotocam.services.SaveToGalleryService;
import com.veldevo.coverphotocam.services.Ticket;
import com.veldevo.coverphotocam.services.TicketResult;
import com.veldevo.coverphotocam.services.TicketResultDatastore;
import com.veldevo.coverphotocam.view.PhotoGridMakerView;
import com.google.gson.Gson;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;

public class CoverMakerFragment extends SherlockFragment implements PhotoGridMakerView.GridTappedListener,
    CoverMakerOptionsDialogFragment.CoverMakerOptionsDialogFragmentCallbacks {

  private static final String BUNDLE_ORIG_HASH_CODE = "BUNDLE_ORIG_HASH_CODE";
  public static final String PHOTO_FILE_NAME = "_photo.jpg";
  public static final int REQUEST_CODE_GALLERY = 161;
  public static final int REQUEST_CODE_TAKE_PICTURE = 162;
  public static final int REQUEST_CODE_CROP_IMAGE = 163;

  private static final String TAG = "CoverMakerFragment";

  private PhotoGridMakerView gridMakerView;
  private RectF tappedRect;

  private File currentEditPath;
  private Dialog messageDialog;

  private Draft draft = new Draft();
  DraftDbOps ops = new DraftDbOps();

  private int color;
  private static final String BUNDLE_TICKET_RESULT = "BUNDLE_TICKET_RESULT";
  private static final String BUNDLE_TAPPED_RECT = "BUNDLE_TAPPED_RECT";
  private static final String COLOR = "COLOR";
  /**
   * The draft's hash baseline; saveDraft writes only when the current hash differs from it.
   */
  private int origDraftHashCode = -1;
  private static final String BUNDLE_DRAFT = "BUNDLE_DRAFT";

  private static final String SAVING_DIALOG_TAG = "SAVING_DIALOG_TAG";
  private static final String OPTIONS_DIALOG_TAG = "OPTIONS_DIALOG_TAG";

  private SavingDialogFragment savingDialogFragment = null;

  /**
   * Non-null while a gallery save is running. It is kept across rotation as a string in the saved
   * state and is the key for any stored result.
   */
  private Ticket saveToGalleryTicket = null;

  private SavetoGalleryBroadcastReceiver savetoGalleryBroadcastReceiver = null;

  private BroadcastReceiver copyFileReceiver = null;

  /**
   * Handles both outcomes of a gallery save. registerForSaveToGalleryBroadcast also calls it
   * directly, with a built intent, when the result was stored before any receiver was listening.
   */
  public class SavetoGalleryBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      if (SaveToGalleryService.ACTION_INTENT_COMPLETED.equals(intent.getAction())) {
        cleanUp();

        // On success the ticket is cleared, the gallery viewer opens, and this activity finishes.
        Intent actIntent = new Intent(getSherlockActivity(), GalleryViewerActivity.class);
        startActivity(actIntent);
        getSherlockActivity().finish();
      }
      else if (SaveToGalleryService.ACTION_INTENT_FAILED.equals(intent.getAction())) {
        // The alert is posted through runOnUiThread so it is built on the main thread.
        getSherlockActivity().runOnUiThread(new Runnable() {

          @Override
          public void run() {
            AlertDialog.Builder alert = new AlertDialog.Builder(getSherlockActivity());
            alert.setTitle(R.string.saving_failed_title);
            alert.setMessage(R.string.saving_failed_message);
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
            alert.setCancelable(true);
            alert.show();
          }
        });
        cleanUp();
        // On failure the receiver is removed, so the next save starts with a fresh registration.
        unregisterForSaveToGalleryBroadcast();
        Log.d(TAG, "saveToGalleryFailed");
      }
    }

    private void cleanUp() {
      if (savingDialogFragment != null) {
        savingDialogFragment.dismiss();
      }
      saveToGalleryTicket = null;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // State is restored before the view exists, so onCreateView sees the restored draft and color.
    restoreFromSavedBundle(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_cover_maker, null, false);
    gridMakerView = (PhotoGridMakerView) rootView.findViewById(R.id.fragment_cover_maker_photo_grid_view);
    if (draft != null) {

      // loadFrame fetches the frame through the content resolver; getFrame then supplies the
      // grid's size and cells. Passing this as listener makes the cells respond to taps.
      draft.loadFrame(getActivity().getContentResolver());
      NamedFrame namedFrame = draft.getFrame();
      gridMakerView.setCanvasDimens(namedFrame.getWidth(), namedFrame.getHeight(), namedFrame.getGrids(), this, true, color);
    }

    // After recreation the saving dialog is found again by tag, so it can still be dismissed when
    // the result arrives.
    savingDialogFragment = (SavingDialogFragment) getSherlockActivity().getSupportFragmentManager().findFragmentByTag(
        SAVING_DIALOG_TAG);

    return rootView;
  }

  private void restoreFromSavedBundle(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      draft = new Gson().fromJson(savedInstanceState.getString(BUNDLE_DRAFT), Draft.class);
      color = savedInstanceState.getInt(COLOR);
      tappedRect = savedInstanceState.getParcelable(BUNDLE_TAPPED_RECT);
      origDraftHashCode = savedInstanceState.getInt(BUNDLE_ORIG_HASH_CODE);
      String ticketString = savedInstanceState.getString(BUNDLE_TICKET_RESULT);
      if (!TextUtils.isEmpty(ticketString)) {
        saveToGalleryTicket = Ticket.fromString(ticketString);
      }
    }
  }

  /**
   * onCreateView reads the draft and color, so setData must run before the view is created.
   */
  public void setData(Draft draft, int color) {
    this.draft = draft;
    this.color = color;
    origDraftHashCode = draft.hashCode();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Registration first checks the datastore, so a result that arrived while paused is still
    // handled.
    if (saveToGalleryTicket != null) {
      registerForSaveToGalleryBroadcast();
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    menu.clear();

    getSherlockActivity().getSupportMenuInflater().inflate(R.menu.menu_activity_cover_maker, menu);

    // Id 0 hides Delete. Any other id, or a null draft, shows it.
    if (draft != null && draft.getId() == 0) {
      menu.findItem(R.id.menu_delete).setVisible(false);
    }
    else {
      menu.findItem(R.id.menu_delete).setVisible(true);
    }

    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean handled = false;

    if (item.getItemId() == R.id.menu_save) {
      handled = true;

      if (!Utils.isSdCardAvailable()) {

        Toast.makeText(getSherlockActivity(), R.string.sd_card_not_available, Toast.LENGTH_SHORT).show();
      }
      else {
        saveToGallery();
      }
    }
    else if (item.getItemId() == R.id.menu_save_as_draft) {
      handled = true;
      saveDraft();
    }
    else if (item.getItemId() == R.id.menu_delete) {
      handled = true;
      deleteDraft();
    }
    if (!handled) {
      return super.onOptionsItemSelected(item);
    }

    return true;
  }

  private void saveToGallery() {

    if (draft.isComplete()) {

      if (savingDialogFragment == null) {
        savingDialogFragment = new SavingDialogFragment();
      }

      savingDialogFragment.show(getSherlockActivity().getSupportFragmentManager(), SAVING_DIALOG_TAG);

      // An existing ticket means a save is already running: the dialog is shown again but no
      // second job starts.
      if (saveToGalleryTicket == null) {
        saveToGalleryTicket = new Ticket();
        // The receiver is registered before the service starts. The draft is saved first, so the
        // service receives the stored draft returned by ops.save.
        registerForSaveToGalleryBroadcast();
        draft = ops.save(draft, getSherlockActivity().getContentResolver());
        SaveToGalleryService.startService(getSherlockActivity(), saveToGalleryTicket, draft);
      }
    }
    else {
      AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
      builder.setTitle(R.string.draft_is_not_complete_title);
      builder.setMessage(R.string.draft_is_not_complete_msg);
      builder.setCancelable(true);
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
          }
        }
      });
      messageDialog = builder.create();
      messageDialog.show();
    }
  }

  private void registerForSaveToGalleryBroadcast() {
    if (saveToGalleryTicket != null) {

      // If a result is already stored for the ticket, no broadcast is awaited and no receiver is
      // added: the result is handled as its broadcast would have been.
      TicketResult<?> result = TicketResultDatastore.getInstance().getResult(saveToGalleryTicket);
      if (result == null) {
        IntentFilter intentFilter = new IntentFilter(SaveToGalleryService.ACTION_INTENT_COMPLETED);
        intentFilter.addAction(SaveToGalleryService.ACTION_INTENT_FAILED);
        // One receiver instance is reused across pause and resume.
        if (savetoGalleryBroadcastReceiver == null) {
          savetoGalleryBroadcastReceiver = new SavetoGalleryBroadcastReceiver();
        }
        LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(savetoGalleryBroadcastReceiver, intentFilter);
      }
      else {
        Log.d(TAG, "Save to gallery result available");
        // The stored payload is cast to SaveToGalleryService.BaseResult, and its success flag
        // picks the action of the built intent.
        boolean succeeded = ((SaveToGalleryService.BaseResult) result.getResult()).hasSucceeded();
        new SavetoGalleryBroadcastReceiver().onReceive(getSherlockActivity(), new Intent(
            succeeded ? SaveToGalleryService.ACTION_INTENT_COMPLETED : SaveToGalleryService.ACTION_INTENT_FAILED));
      }
    }
  }

  private void unregisterForSaveToGalleryBroadcast() {
    if (savetoGalleryBroadcastReceiver != null) {
      LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(savetoGalleryBroadcastReceiver);
    }
  }

  private void deleteDraft() {
    ops.delete(draft, getSherlockActivity().getContentResolver());
    getSherlockActivity().finish();
  }

  @Override
  public void onPause() {

    // Runs on every pause, but saveDraft writes only when the hash changed.
    saveDraft();
    if (savingDialogFragment != null && savingDialogFragment.isVisible()) {
      Log.d(TAG, "should unregister for save listener");
    }
    // onResume registers again if the ticket is still set.
    unregisterForSaveToGalleryBroadcast();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    if (messageDialog != null && messageDialog.isShowing()) {
      messageDialog.dismiss();
    }
    // A copy still running reports to no one once this fragment is gone.
    if (copyFileReceiver != null) {
      LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(copyFileReceiver);
    }
    super.onDestroy();
  }

  private void saveDraft() {
    // Empty drafts are never stored, and drafts whose hash still equals the baseline are skipped.
    // invalidateOptionsMenu re-runs onPrepareOptionsMenu, so Delete reflects the saved id.
    if (!draft.isEmpty() && draft.hashCode() != origDraftHashCode) {
      draft = ops.save(draft, getActivity().getContentResolver());
      getSherlockActivity().invalidateOptionsMenu();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    if (draft != null) {
      outState.putString(BUNDLE_DRAFT, new Gson().toJson(draft));
      // The current hash becomes the baseline after a restore, so only later changes trigger
      // another write.
      outState.putInt(BUNDLE_ORIG_HASH_CODE, draft.hashCode());
    }

    outState.putInt(COLOR, color);
    if (saveToGalleryTicket != null) {
      outState.putString(BUNDLE_TICKET_RESULT, saveToGalleryTicket.toString());
    }
    if (tappedRect != null) {
      outState.putParcelable(BUNDLE_TAPPED_RECT, tappedRect);
    }

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onGridTapped(RectF rect) {
    // tappedRect is kept and saved in state, because every later step fills or clears that cell.
    tappedRect = rect;
    String filePath = draft.getFilePath(tappedRect);
    // A cell with a path opens the options dialog; an empty cell goes straight to the gallery.
    if (!TextUtils.isEmpty(filePath)) {
      // A dialog that survived recreation is reused, and this fragment is re-attached as its
      // callbacks.
      CoverMakerOptionsDialogFragment frag = (CoverMakerOptionsDialogFragment) getSherlockActivity().getSupportFragmentManager()
          .findFragmentByTag(OPTIONS_DIALOG_TAG);
      if (frag == null) {
        frag = new CoverMakerOptionsDialogFragment(this);
      }
      else {
        frag.setCallbacks(this);
      }
      frag.show(getSherlockActivity().getSupportFragmentManager(), OPTIONS_DIALOG_TAG);
    }
    else {
      openGallery();
    }
  }

  @Override
  public Bitmap getBitmap(RectF grid) {

    Bitmap bitmap = null;

    String path = draft.getFilePath(grid);
    // Empty cells return null; filled cells take their bitmap from the application's bitmap cache.
    if (path != null) {
      MainApplication app = (MainApplication) getActivity().getApplication();
      bitmap = app.getBitmapCache().getBitmap(path);
    }

    return bitmap;
  }

  private void openGallery() {
    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
    photoPickerIntent.setType("image/*");
    startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
  }

  private void startCropImage() {
    Intent intent = new Intent(getActivity(), CropImage.class);
    intent.putExtra(CropImage.IMAGE_PATH, currentEditPath.getPath());
    intent.putExtra("scale", true);

    // The crop aspect is the cell size rounded to whole numbers: a 315.4 by 116.6 cell asks for
    // 315:117.
    intent.putExtra("aspectX", Math.round(tappedRect.width()));
    intent.putExtra("aspectY", Math.round(tappedRect.height()));

    startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (resultCode == Activity.RESULT_OK) {

      switch (requestCode) {
      case REQUEST_CODE_GALLERY: {
        Intent intent = new Intent(getActivity(), CopyFileService.class);
        // The name is the current millisecond count plus "_photo.jpg", as in 12345_photo.jpg. This
        // local shadows the field, which is set only when the completed broadcast arrives.
        File currentEditPath = new File(getActivity().getFilesDir(), System.currentTimeMillis() + PHOTO_FILE_NAME);
        intent.putExtra(CopyFileService.EXTRA_INTENT_FROM_URI, data.getData());
        intent.putExtra(CopyFileService.EXTRA_INTENT_TO_PATH, currentEditPath.getAbsolutePath());
        getActivity().startService(intent);
        registerFileServiceListener();

        break;
      }

      case REQUEST_CODE_TAKE_PICTURE: {
        // Crops the file already in currentEditPath with no copy step.
        startCropImage();
        break;
      }

      case REQUEST_CODE_CROP_IMAGE: {
        String path = data.getStringExtra(CropImage.IMAGE_PATH);
        // With no cropped path the method returns before fillFrame and before
        // super.onActivityResult.
        if (path == null) {

          return;
        }

        fillFrame(path);

        break;
      }
      }

      // super.onActivityResult is reached only for RESULT_OK.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void fillFrame(String path) {
    // The grid is redrawn so getBitmap is asked for the newly stored path.
    draft.addPath(tappedRect, path);
    gridMakerView.invalidate();
  }

  private void showProgressBar() {
    getSherlockActivity().setSupportProgressBarIndeterminate(true);
    getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
  }

  private void stopProgressBar() {
    getSherlockActivity().setSupportProgressBarIndeterminate(false);
    getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
  }

  private void registerFileServiceListener() {
    // The progress bar stays on until the copy receiver gets either result.
    showProgressBar();
    final IntentFilter filter = new IntentFilter(CopyFileService.ACTION_INTENT_COMPLETED);
    filter.addAction(CopyFileService.ACTION_INTENT_FAILED);

    // One-shot receiver: it unregisters itself on the first Done or Failed broadcast, or when
    // the fragment is destroyed.
    copyFileReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, final Intent intent) {

        // Unregistering first makes each copy handled once, even if another broadcast follows.
        LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(this);

        if (intent.getAction().equals(CopyFileService.ACTION_INTENT_COMPLETED)) {

          getSherlockActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
              stopProgressBar();
              String toPath = intent.getStringExtra(CopyFileService.EXTRA_INTENT_TO_PATH);
              // The field is set here so startCropImage crops the copy made in app files, not the
              // picked original.
              currentEditPath = new File(toPath);
              startCropImage();
            }

          });
        }
        else if (intent.getAction().equals(CopyFileService.ACTION_INTENT_FAILED)) {

          getSherlockActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
              stopProgressBar();

              Toast.makeText(getSherlockActivity(), "Failed to load picture", Toast.LENGTH_SHORT).show();
            }

          });
        }

      }
    };
    LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(copyFileReceiver, filter);
  }

  @Override
  public void onRemove() {

    // A null path clears the cell. The draft is saved right away, whereas fills wait for onPause.
    draft.addPath(tappedRect, null);
    draft = ops.save(draft, getSherlockActivity().getContentResolver());
    gridMakerView.invalidate();
  }

  @Override
  public void onReplace() {
    // Replacing reuses the gallery flow; tappedRect still names the cell being replaced.
    openGallery();
  }

  /**
   * Re-crops the cell's own picture the way a newly picked one goes: copy, crop to the cell, fill.
   */
  @Override
  public void onEdit() {
    onActivityResult(REQUEST_CODE_GALLERY, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(new File(draft.getFilePath(tappedRect)))));
  }
}
