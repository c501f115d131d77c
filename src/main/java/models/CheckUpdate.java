/*
 * Reads the integer status from the "d" object of a JSON reply; status is 0 when the key is
 * absent.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckUpdate implements Serializable {
    @SerializedName("d")
    public StatusClass data;

    public class StatusClass {
        @SerializedName("status")
        public int status;
    }
}
