/*
 * One service related to a product, with an id, title, type string and price, read from lowercase
 * JSON keys; ProductTemplate and RelatedServicesResponse hold lists of these.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RelatedServices implements Serializable {

  @SerializedName("id")
  public int id;

  @SerializedName("title")
  public String title;

  @SerializedName("type")
  public String type;

  /**
   * The price is an int taken as sent; no scaling is applied here, unlike the totals in
   * ShoppingCart.
   */
  @SerializedName("price")
  public int price;

  public RelatedServices() {
  }

  public int getId() {
    return id;
  }

  public int getPrice() {
    return price;
  }

  public String getTitle() {
    return title;
  }

  public String getType() {
    return type;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(String type) {
    this.type = type;
  }
}
