/*
 * Holds a single integer packaging fee, which Gson reads from the Fee key.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentPackage implements Serializable
{

    @SerializedName("Fee")
    public int fee;

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }
}
