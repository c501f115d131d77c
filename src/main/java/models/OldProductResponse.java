/*
 * Models a reply envelope for Gson: a status, a message and a value list of boxed Integer values.
 * Entries that are JSON null become null and throw when unboxed to int, and the list itself is
 * null when the key is absent.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OldProductResponse implements Serializable
{
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
    @SerializedName("value")
    public ArrayList<Integer> value;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<Integer> getValue() {
        return value;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setValue(ArrayList<Integer> value) {
        this.value = value;
    }
}
