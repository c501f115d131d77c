/*
 * Gson model of a status reply whose value is a nested Profile object parsed from the same JSON,
 * together with an integer status and a message.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmailVerificationResponse implements Serializable {
    /**
     * No defaults are set, so absent keys leave status at 0 and message and value null.
     */
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
    @SerializedName("value")
    public Profile value;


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
    public Profile getValue() {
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
    public void setValue(Profile value) {
        this.value = value;
    }
}
