/*
 * Gson target for the Graph album list: the JSON "data" array maps onto FbAlbum objects, which
 * FacebookSession searches for its upload album.
 */
package com.veldevo.coverphotocam.facebook;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FbAlbums {

  @SerializedName("data")
  private List<FbAlbum> albums;

  @Override
  public String toString() {
    return "FbAlbums [albums=" + albums + "]";
  }

  public List<FbAlbum> getAlbums() {
    return albums;
  }

  public void setAlbums(List<FbAlbum> albums) {
    this.albums = albums;
  }

}
