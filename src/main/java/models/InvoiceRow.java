/*
 * Gson target that keeps only the integer Discount of a JSON object; Gson skips any other keys.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class InvoiceRow implements Serializable {

    @SerializedName("Discount")
    public int discount;

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
}
