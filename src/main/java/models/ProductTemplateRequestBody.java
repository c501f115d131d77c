/*
 * Request payload pairing a service id with a list of photo ids, which Gson writes under the keys
 * "serviceId" and "photoIds".
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductTemplateRequestBody implements Serializable {

  @SerializedName("serviceId")
  public int serviceId;

  /**
   * If left null, Gson by default omits the key from the output rather than writing null.
   */
  @SerializedName("photoIds")
  public ArrayList<Integer> photoIds;

  public ProductTemplateRequestBody() {
  }

  public ArrayList<Integer> getPhotoIds() {
    return photoIds;
  }

  public int getServiceId() {
    return serviceId;
  }

  /**
   * Stores the caller's list itself, so later edits to that list change what is sent.
   */
  public void setPhotoIds(ArrayList<Integer> photoIds) {
    this.photoIds = photoIds;
  }

  public void setServiceId(int serviceId) {
    this.serviceId = serviceId;
  }
}
