/*
 * Envelope whose "value" key carries a single int, alongside a status and a message.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimelineAlbumIdResponse implements Serializable {

  @SerializedName("status")
  public int status;

  @SerializedName("message")
  public String message;

  /**
   * A primitive int, so a missing or null value reads as 0 and cannot be told apart from an actual
   * 0.
   */
  @SerializedName("value")
  public int value;

  public TimelineAlbumIdResponse() {
  }

  public String getMessage() {
    return message;
  }

  public int getStatus() {
    return status;
  }

  public int getValue() {
    return value;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setValue(int value) {
    this.value = value;
  }
}
