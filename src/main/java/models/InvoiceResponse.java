/*
 * Gson target for an invoice list response: message, integer status and a value array read into
 * Invoice objects, with getters and setters around the public fields. A response without a value
 * key leaves the list null rather than empty.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class InvoiceResponse implements Serializable {

    @SerializedName("message")
    public String message;

    @SerializedName("status")
    public int status;

    @SerializedName("value")
    public ArrayList<Invoice> value;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<Invoice> getValue() {
        return value;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setValue(ArrayList<Invoice> value) {
        this.value = value;
    }
}
