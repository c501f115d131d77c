/*
 * Maps a reply whose "d" key carries a single boolean, bound to isUpdated.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateProfileResponse implements Serializable {
    @SerializedName("d")
    public boolean isUpdated;
}
