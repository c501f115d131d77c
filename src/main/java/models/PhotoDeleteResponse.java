/*
 * Envelope for a photo-delete call: an integer status, a message and a value string, read from
 * lowercase JSON keys. The fields are public with matching accessors, and nothing here interprets
 * the status code.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoDeleteResponse implements Serializable {

  @SerializedName("status")
  public int status;

  @SerializedName("message")
  public String message;

  /**
   * Kept as raw text; any structure inside it is left for the caller to parse.
   */
  @SerializedName("value")
  public String value;

  public PhotoDeleteResponse() {
  }

  public String getMessage() {
    return message;
  }

  public int getStatus() {
    return status;
  }

  public String getValue() {
    return value;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
