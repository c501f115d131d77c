/*
 * Holds the success flag of a JSON reply; it reads false when the key is absent.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FolderDeleteResponse implements Serializable {

    @SerializedName("success")
    public boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
