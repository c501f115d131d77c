/*
 * Represents the current cart as the server returns it: an id, status, paid flag, invoices, an
 * Order and several totals. Gson stores the totals exactly as received, but each total getter
 * returns the stored value divided by 10, while the matching setter stores its argument unchanged.
 * So setTotal(50) followed by getTotal() yields 5, and code reading the public fields directly
 * sees ten times what the getters report.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ShoppingCart implements Serializable {

  @SerializedName("Id")
  public int id;

  @SerializedName("Status")
  public int status;

  @SerializedName("IsPaied")
  public boolean paied;

  /**
   * The raw int as received. Unlike PaymentResponse, the totals here are int, so a JSON number
   * above Integer.MAX_VALUE cannot be parsed into this field.
   */
  @SerializedName("Total")
  public int total;

  @SerializedName("Invoices")
  public ArrayList<Invoice> invoices;

  /**
   * A single Order object under the plural key "Orders", not a list.
   */
  @SerializedName("Orders")
  public Order orders;

  @SerializedName("OwnerId")
  public int ownerId;

  @SerializedName("TotalDiscount")
  public int totalDiscount;

  @SerializedName("TotalShipping")
  public int totalShipping;

  @SerializedName("TotalProductFee")
  public int totalProductFee;

  @SerializedName("TotalPackFee")
  public int totalPackFee;

  public ShoppingCart() {
  }

  public int getId() {
    return id;
  }

  public ArrayList<Invoice> getInvoices() {
    return invoices;
  }

  public Order getOrders() {
    return orders;
  }

  public int getOwnerId() {
    return ownerId;
  }

  public int getStatus() {
    return status;
  }

  /**
   * Integer division truncates toward zero: a stored 12345 returns 1234 and a stored -15 returns
   * -1.
   */
  public int getTotal() {
    return total / 10;
  }

  public int getTotalDiscount() {
    return totalDiscount / 10;
  }

  public int getTotalPackFee() {
    return totalPackFee / 10;
  }

  public int getTotalProductFee() {
    return totalProductFee / 10;
  }

  public int getTotalShipping() {
    return totalShipping / 10;
  }

  public boolean isPaied() {
    return paied;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setInvoices(ArrayList<Invoice> invoices) {
    this.invoices = invoices;
  }

  public void setOrders(Order orders) {
    this.orders = orders;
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

  /**
   * Stores the value without scaling, so it must be on the same scale as the JSON figures that
   * getTotal later divides by 10.
   */
  public void setTotal(int total) {
    this.total = total;
  }

  public void setTotalDiscount(int totalDiscount) {
    this.totalDiscount = totalDiscount;
  }

  public void setTotalPackFee(int totalPackFee) {
    this.totalPackFee = totalPackFee;
  }

  public void setTotalProductFee(int totalProductFee) {
    this.totalProductFee = totalProductFee;
  }

  public void setTotalShipping(int totalShipping) {
    this.totalShipping = totalShipping;
  }
}
