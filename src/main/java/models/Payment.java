/*
 * Models a payment reply for Gson and Java serialization; its only field, read from the d key, is
 * a PaymentObj. That object holds ids, long money totals and a list of invoices, each with invoice
 * rows and single discount, shipping and packaging rows. The nested classes are non-static inner
 * classes that reuse the names PaymentInvoices, PaymentDiscount and PaymentPackage of top-level
 * classes in the same package. Inside Payment, those simple names resolve to the nested classes.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Payment implements Serializable
{

    @SerializedName("d")
    public PaymentObj paymentObj;

    public class PaymentObj implements Serializable
    {

        /**
         * The Id key fills shoppingCard.
         */
        @SerializedName("Id")
        public int shoppingCard;
        @SerializedName("Total")
        public long total;
        @SerializedName("TotalProductFee")
        public long totalProductFee;
        @SerializedName("TotalDiscount")
        public long totalDiscount;
        @SerializedName("TotalPackFee")
        public long totalPackFee;
        @SerializedName("TotalShipping")
        public long totalShipping;
        @SerializedName("OwnerId")
        public int ownerId;
        @SerializedName("Invoices")
        public ArrayList<PaymentInvoices> invoices;

    }

    public class PaymentInvoices implements Serializable
    {

        @SerializedName("InvoiceRow")
        public ArrayList<InvoiceRow> invoiceRows;
        @SerializedName("DiscountRow")
        public PaymentDiscount paymentDiscount;
        /**
         * The row fees in these nested classes are int, while the PaymentObj totals are long.
         */
        @SerializedName("ShippingRow")
        public PaymentShipping paymentShiping;
        @SerializedName("PackagingRow")
        public PaymentPackage paymentPackage;

    }

    public class PaymentPackage implements Serializable
    {

        @SerializedName("Fee")
        public int fee;

    }

    public class PaymentDiscount implements Serializable
    {

        @SerializedName("Fee")
        public int fee;

    }

    public class InvoiceRow implements Serializable
    {

        @SerializedName("Discount")
        public int discount;

    }

    public class PaymentShipping implements Serializable
    {

        @SerializedName("Fee")
        public int fee;

    }
}
