/*
 * Gson model of a status reply holding an integer status, a message and a string value, each with
 * a getter and setter.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactRemoveResponse implements Serializable {

    /**
     * status stays 0 and the two strings stay null when their keys are missing.
     */
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
    @SerializedName("value")
    public String value;


    /**
     * return result message
     *
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * return status
     *
     * @return status
     */
    public int getStatus() {
        return status;
    }


    /**
     * return value
     *
     * @return value
     */
    public String getValue() {
        return value;
    }


    /**
     * set message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * set status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * set value
     */
    public void setValue(String value) {
        this.value = value;
    }
}
