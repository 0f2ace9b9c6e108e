package com.veldevo.coverphotocam.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.veldevo.coverphotocam.provider.CpcContracts;
import com.google.gson.Gson;

import java.io.File;

public class DraftDbOps {
	private static final String TAG = "DraftDbOps";

	/**
	 * An id of 0 marks a draft that is not stored yet, so it is inserted; otherwise its row is
	 * updated in place. The path array is stored as a JSON string.
	 */
	public Draft save(Draft draft, ContentResolver cr){
		ContentValues values = new ContentValues();
		values.put("frame_id", draft.getFrameId());
		String serializedData = new Gson().toJson(draft.getFilePaths());
		values.put("serialized_data", serializedData);
		
		Uri uri = null;
		if (draft.getId() == 0){
			uri = cr.insert(CpcContracts.Drafts.CONTENT_URI, values);
		} else {
			uri = ContentUris.withAppendedId(CpcContracts.Drafts.CONTENT_URI, draft.getId());
			cr.update(uri, values, null, null);
		}
		// The row is read back so the returned Draft carries what the provider stored, including
		// the id assigned on insert.
		return Draft.fromUri(uri, cr);
	}
	
	/**
	 * Deletes each file the draft references from disk and then its row. getFilePaths must not be
	 * null, because the loop dereferences it.
	 */
	public void delete(Draft draft, ContentResolver cr){
		String[] paths = draft.getFilePaths();
		for (String path : paths) {
			if (!TextUtils.isEmpty(path)){
				File f = new File(path);
				if (f.exists()){
					f.delete();
				}
			}
		}
		cr.delete(ContentUris.withAppendedId(CpcContracts.Drafts.CONTENT_URI, draft.getId()), null, null);
	}
}
