/*
 * Holds only an album id and name; with no setters, both stay null until deserialization sets the
 * private fields.
 */
package com.veldevo.coverphotocam.facebook;

/**
 * One album of the user's, as the Graph API lists it; Gson fills it.
 */
public class FbAlbum {

  private String id;

  private String name;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return "FbAlbum [id=" + id + ", name=" + name + "]";
  }
}
