/*
 * Unwraps a response whose single "d" key holds a Folder, exposed through the public data field.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoResponse implements Serializable {

  @SerializedName("d")
  public Folder data;

  public PhotoResponse() {
  }
}
