/*
 * Order payload combining a Contact with a list of OrderRow entries, named "contact" and
 * "orderdetails" in the JSON.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SaveOrder implements Serializable {

  @SerializedName("contact")
  public Contact contact;

  @SerializedName("orderdetails")
  public ArrayList<OrderRow> orderDetails;

  public SaveOrder() {
  }
}
