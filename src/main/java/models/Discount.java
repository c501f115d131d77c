/*
 * Result of a discount check. Gson reads the isValid key into valid and a message alongside it;
 * valid is false when the key is missing.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Discount implements Serializable {
    @SerializedName("isValid")
    public boolean valid;
    @SerializedName("message")
    public String message;

    public String getMessage() {
        return message;
    }

    public boolean isValid() {
        return valid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
