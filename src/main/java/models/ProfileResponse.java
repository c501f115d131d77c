/*
 * Reads only a boolean "success" key. It is false when the key is missing, so a missing key looks
 * the same as a failure.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileResponse implements Serializable {

  @SerializedName("success")
  public boolean success;

  public ProfileResponse() {
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }
}
