/*
 * Holds a Gson-mapped reply with a message, an integer status and a string value, each read and
 * written through a plain getter and setter; being Serializable, an instance can travel through
 * Java serialization whole.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenResponse implements Serializable {
    @SerializedName("message")
    public String message;

    @SerializedName("status")
    public int status;

    @SerializedName("value")
    public String value;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
