/*
 * Models a reply holding only a success flag from the success key; the flag stays false when the
 * key is absent.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MobileProductDeleteResponse implements Serializable
{

    @SerializedName("success")
    public boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
