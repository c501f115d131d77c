/*
 * Carries the payment state of an order as Gson reads it: an id, a numeric status, a paid flag, a
 * list of PaymentInvoices and several totals. Totals are long here and their getters return them
 * unchanged, unlike ShoppingCart, whose int totals are divided by 10 on read. The accessors only
 * read or write the public fields.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentResponse implements Serializable {

  @SerializedName("Id")
  public int id;

  @SerializedName("Status")
  public int status;

  /**
   * The annotation, not the field name, fixes the JSON key, so the field can be renamed but the
   * string "IsPaied" must keep matching the server's key exactly.
   */
  @SerializedName("IsPaied")
  public boolean paied;

  /**
   * Stored as long, so values beyond the int range parse without overflow.
   */
  @SerializedName("Total")
  public long total;

  /**
   * Null when the JSON has no "Invoices" key, so callers iterating the list from getInvoices must
   * handle that case.
   */
  @SerializedName("Invoices")
  public ArrayList<PaymentInvoices> invoices;

  @SerializedName("OwnerId")
  public int ownerId;

  @SerializedName("TotalDiscount")
  public long totalDiscount;

  @SerializedName("TotalShipping")
  public long totalShipping;

  @SerializedName("TotalProductFee")
  public long totalProductFee;

  @SerializedName("TotalPackFee")
  public long totalPackFee;

  public PaymentResponse() {
  }

  public int getId() {
    return id;
  }

  /**
   * Returns the stored list itself, so changes made through it show in this response.
   */
  public ArrayList<PaymentInvoices> getInvoices() {
    return invoices;
  }

  public int getOwnerId() {
    return ownerId;
  }

  public int getStatus() {
    return status;
  }

  public long getTotal() {
    return total;
  }

  public long getTotalDiscount() {
    return totalDiscount;
  }

  public long getTotalPackFee() {
    return totalPackFee;
  }

  public long getTotalProductFee() {
    return totalProductFee;
  }

  public long getTotalShipping() {
    return totalShipping;
  }

  public boolean isPaied() {
    return paied;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setInvoices(ArrayList<PaymentInvoices> invoices) {
    this.invoices = invoices;
  }

  public void setOwnerId(int ownerId) {
    this.ownerId = ownerId;
  }

  public void setPaied(boolean paied) {
    this.paied = paied;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTotal(long total) {
    this.total = total;
  }

  public void setTotalDiscount(long totalDiscount) {
    this.totalDiscount = totalDiscount;
  }

  public void setTotalPackFee(long totalPackFee) {
    this.totalPackFee = totalPackFee;
  }

  public void setTotalProductFee(long totalProductFee) {
    this.totalProductFee = totalProductFee;
  }

  public void setTotalShipping(long totalShipping) {
    this.totalShipping = totalShipping;
  }
}
