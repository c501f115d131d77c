/*
 * Models a reply envelope for Gson: a message, an integer status and a value list of Offer
 * objects. The list stays null when the value key is missing, and the getter returns the held list
 * itself.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OfferResponse implements Serializable
{

    @SerializedName("message")
    public String message;
    @SerializedName("status")
    public int status;
    @SerializedName("value")
    public ArrayList<Offer> value;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<Offer> getValue() {
        return value;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setValue(ArrayList<Offer> value) {
        this.value = value;
    }
}
