/*
 * Wraps a single shipping fee that Gson reads from the JSON key "Fee", with a getter and setter;
 * the fee stays 0 if the key is absent.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentShipping implements Serializable {

  @SerializedName("Fee")
  public int fee;

  public PaymentShipping() {
  }

  public int getFee() {
    return fee;
  }

  public void setFee(int fee) {
    this.fee = fee;
  }
}
