/*
 * Carries only a contact id, read from the "Id" key as a String rather than a number.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PresentDeliveryContact implements Serializable {

  @SerializedName("Id")
  public String id;

  public PresentDeliveryContact() {
  }
}
