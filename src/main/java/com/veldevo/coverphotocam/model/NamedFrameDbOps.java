/*
 * Writes NamedFrame objects to the frames provider, storing the frame as Gson JSON beside its name
 * and custom flag. Each written row is read back through NamedFrame.fromUri so the caller gets the
 * stored state.
 */
package com.veldevo.coverphotocam.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.veldevo.coverphotocam.provider.CpcContracts;
import com.google.gson.Gson;

public class NamedFrameDbOps {

  public NamedFrame insert(NamedFrame namedFrame, ContentResolver cr) {
    // Any positive id is rejected; an id of 0 or below passes, and this method always asks the
    // provider for a new row.
    if (namedFrame.getId() > 0) {
      throw new IllegalArgumentException("Cannot insert a frame with id");
    }

    ContentValues values = new ContentValues();
    Gson gson = new Gson();
    String serializedData = gson.toJson(namedFrame.getFrame());

    values.put("name", namedFrame.getName());
    values.put("serialized_data", serializedData);
    values.put("is_custom_frame", namedFrame.getCustomFrame());

    Uri newFrameUri = cr.insert(CpcContracts.Frames.CONTENT_URI, values);
    if (newFrameUri == null) {
      throw new IllegalArgumentException("Cannot insert this frame");
    }

    // Rereads the new row so the returned object carries the id the provider assigned.
    return NamedFrame.fromUri(newFrameUri, cr);
  }

  public NamedFrame save(NamedFrame namedFrame, ContentResolver cr) {
    Uri uri = null;

    ContentValues values = new ContentValues();
    Gson gson = new Gson();
    String serializedData = gson.toJson(namedFrame.getFrame());

    values.put("name", namedFrame.getName());
    values.put("serialized_data", serializedData);
    values.put("is_custom_frame", namedFrame.getCustomFrame());

    // A positive id selects an update of that row; otherwise the values are inserted as a new row,
    // as in insert but without its checks.
    if (namedFrame.getId() > 0) {
      // update this
      uri = ContentUris.withAppendedId(CpcContracts.Frames.CONTENT_URI, namedFrame.getId());
      cr.update(uri, values, null, null);
    } else {
      // insert this frame..
      uri = cr.insert(CpcContracts.Frames.CONTENT_URI, values);
    }

    return NamedFrame.fromUri(uri, cr);
  }

  /**
   * delete this frame.
   */
  public void delete(NamedFrame namedFrame, ContentResolver cr) {
    // delete the record.
    Uri uri = ContentUris.withAppendedId(CpcContracts.Frames.CONTENT_URI, namedFrame.getId());
    cr.delete(uri, null, null);
  }

}
