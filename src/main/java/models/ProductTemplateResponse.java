/*
 * Response envelope whose "value" key holds one ProductTemplate, alongside an integer status and a
 * message.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductTemplateResponse implements Serializable {

  @SerializedName("status")
  public int status;

  @SerializedName("message")
  public String message;

  /**
   * Null when the server sends no "value", so callers of getValue need a null check before reading
   * the template.
   */
  @SerializedName("value")
  public ProductTemplate value;

  public ProductTemplateResponse() {
  }

  public String getMessage() {
    return message;
  }

  public int getStatus() {
    return status;
  }

  public ProductTemplate getValue() {
    return value;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setValue(ProductTemplate value) {
    this.value = value;
  }
}
