/*
 * Gson target for a response envelope: an integer status, a message and a value array read into
 * Photo objects, with plain accessors around the public fields. Each SerializedName key must match
 * the JSON name exactly, or Gson leaves that field at its default.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class InstagramResponse implements Serializable {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("value")
    public ArrayList<Photo> value;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<Photo> getValue() {
        return value;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setValue(ArrayList<Photo> value) {
        this.value = value;
    }
}
