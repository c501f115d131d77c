/*
 * Response envelope whose "value" key holds a list of RelatedServices alongside a status code and
 * a message.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RelatedServicesResponse implements Serializable {

  @SerializedName("status")
  public int status;

  @SerializedName("message")
  public String message;

  /**
   * The list is null, not empty, when the key is absent, and getValue returns the stored list
   * itself, so edits made through it change this response.
   */
  @SerializedName("value")
  public ArrayList<RelatedServices> value;

  public RelatedServicesResponse() {
  }

  public String getMessage() {
    return message;
  }

  public int getStatus() {
    return status;
  }

  public ArrayList<RelatedServices> getValue() {
    return value;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setValue(ArrayList<RelatedServices> value) {
    this.value = value;
  }
}
