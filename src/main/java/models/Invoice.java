/*
 * Gson target for one invoice entry: numeric Id and Status plus the status name and creation date
 * strings, each read from its capitalized JSON key. The date is kept as the String received and
 * nothing here parses it, so any date handling lives with the caller.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class Invoice implements Serializable {

    @SerializedName("Id")
    public int id;

    @SerializedName("PersianCreationDate")
    public String persianCreationDate;

    @SerializedName("StatusName")
    public String statusName;

    @SerializedName("Status")
    public int status;

    public int getId() {
        return id;
    }

    public String getPersianCreationDate() {
        return persianCreationDate;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPersianCreationDate(String persianCreationDate) {
        this.persianCreationDate = persianCreationDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
}
