/*
 * Envelope whose "value" key holds a ShoppingCart, alongside a status and a message.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShoppingCartResponse implements Serializable {

  @SerializedName("status")
  public int status;

  @SerializedName("message")
  public String message;

  /**
   * Null when the key is absent. Read totals through the ShoppingCart getters for the
   * divided-by-10 figures, or through its fields for the raw ones.
   */
  @SerializedName("value")
  public ShoppingCart value;

  public ShoppingCartResponse() {
  }

  public String getMessage() {
    return message;
  }

  public int getStatus() {
    return status;
  }

  public ShoppingCart getValue() {
    return value;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setValue(ShoppingCart value) {
    this.value = value;
  }
}
