/*
 * Request body for finalising a cart: the app platform and version as strings, an optional
 * discount coupon and the id of the chosen contact. Gson writes each field under the camel-case
 * key in its annotation.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShoppingCartFinalize implements Serializable {

  @SerializedName("appPlatform")
  public String appPlatform;

  @SerializedName("appVersion")
  public String appVersion;

  /**
   * When left null, Gson's default settings drop the key from the JSON instead of sending null.
   */
  @SerializedName("discountCoupon")
  public String discountCoupon;

  /**
   * A primitive int, so it is always written, as 0 if never set.
   */
  @SerializedName("contactId")
  public int contactId;

  public ShoppingCartFinalize() {
  }

  public String getAppPlatform() {
    return appPlatform;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public int getContactId() {
    return contactId;
  }

  public String getDiscountCoupon() {
    return discountCoupon;
  }

  public void setAppPlatform(String appPlatform) {
    this.appPlatform = appPlatform;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public void setContactId(int contactId) {
    this.contactId = contactId;
  }

  public void setDiscountCoupon(String discountCoupon) {
    this.discountCoupon = discountCoupon;
  }
}
