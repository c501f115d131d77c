/*
 * Envelope for removing a cart row, holding a status, a message and a string value from lowercase
 * JSON keys. Its accessors only read and write these public fields, and nothing here checks the
 * status.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShoppingCartDeleteResponse implements Serializable {

  @SerializedName("status")
  public int status;

  @SerializedName("message")
  public String message;

  /**
   * Null when the server omits "value", so callers should not assume text is present.
   */
  @SerializedName("value")
  public String value;

  public ShoppingCartDeleteResponse() {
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
