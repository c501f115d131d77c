/*
 * Models one invoice for Gson and Java serialization. It holds an id, a status code and name, an
 * SLA value, a delivery type and tag, a creation date string, weight, a validation value, a long
 * total, a recipient, and its invoice, discount, shipping and packaging rows. It is the top-level
 * counterpart of Payment.PaymentInvoices and has more fields than that nested class. InvoiceRow,
 * PaymentDiscount, PaymentShipping and PaymentPackage here are the top-level types of the models
 * package, not the classes nested in Payment.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentInvoices implements Serializable
{

    @SerializedName("Id")
    public int id;
    @SerializedName("Status")
    public int status;
    @SerializedName("StatusName")
    public String statusName;
    /**
     * The SLA key fills sla, reached through getSLA and setSLA.
     */
    @SerializedName("SLA")
    public int sla;
    @SerializedName("DeliveryTypeTag")
    public String deliveryTypeTag;
    @SerializedName("DeliveryType")
    public String deliveryType;
    @SerializedName("PersianCreationDate")
    public String persianCreationDate;
    @SerializedName("Weight")
    public int weight;
    @SerializedName("Validation")
    public int validation;
    /**
     * total is a long while weight and validation are int, so arithmetic that mixes them widens to
     * long.
     */
    @SerializedName("Total")
    public long total;
    @SerializedName("Recipient")
    public PaymentRecipient recipient;
    /**
     * The getter returns the held list, so a caller that changes it changes this invoice; it stays
     * null when the InvoiceRow key is missing.
     */
    @SerializedName("InvoiceRow")
    public ArrayList<InvoiceRow> invoiceRows;
    @SerializedName("DiscountRow")
    public PaymentDiscount discount;
    /**
     * The field is shipping, but its accessors are spelled getShiping and setShiping, and callers
     * must use that spelling.
     */
    @SerializedName("ShippingRow")
    public PaymentShipping shipping;
    @SerializedName("PackagingRow")
    public PaymentPackage packaging;

    public String getDeliveryType() {
        return deliveryType;
    }

    public String getDeliveryTypeTag() {
        return deliveryTypeTag;
    }

    public PaymentDiscount getDiscount() {
        return discount;
    }

    public int getId() {
        return id;
    }

    public ArrayList<InvoiceRow> getInvoiceRows() {
        return invoiceRows;
    }

    public PaymentPackage getPackaging() {
        return packaging;
    }

    public String getPersianCreationDate() {
        return persianCreationDate;
    }

    public PaymentRecipient getRecipient() {
        return recipient;
    }

    public int getSLA() {
        return sla;
    }

    public PaymentShipping getShiping() {
        return shipping;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public long getTotal() {
        return total;
    }

    public int getValidation() {
        return validation;
    }

    public int getWeight() {
        return weight;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setDeliveryTypeTag(String deliveryTypeTag) {
        this.deliveryTypeTag = deliveryTypeTag;
    }

    public void setDiscount(PaymentDiscount discount) {
        this.discount = discount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInvoiceRows(ArrayList<InvoiceRow> invoiceRows) {
        this.invoiceRows = invoiceRows;
    }

    public void setPackaging(PaymentPackage packaging) {
        this.packaging = packaging;
    }

    public void setPersianCreationDate(String persianCreationDate) {
        this.persianCreationDate = persianCreationDate;
    }

    public void setRecipient(PaymentRecipient recipient) {
        this.recipient = recipient;
    }

    public void setSLA(int sla) {
        this.sla = sla;
    }

    public void setShiping(PaymentShipping shipping) {
        this.shipping = shipping;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setValidation(int validation) {
        this.validation = validation;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
