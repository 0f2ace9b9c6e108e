/*
 * Holds only an id and a name; nothing here assigns them, so both stay null until deserialization
 * sets the private fields.
 */
package com.veldevo.coverphotocam.facebook;

/**
 * The signed-in user as the Graph API's "me" answers it; Gson fills it.
 */
public class FacebookUser {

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
    return "FacebookUser [id=" + id + ", name=" + name + "]";
  }
}
