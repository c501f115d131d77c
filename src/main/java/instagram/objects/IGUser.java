/*
 * Gson model of an Instagram user, filled by InstagramEngine.getUserDetails from the "data"
 * element. @SerializedName maps the API's snake_case keys onto the fields.
 */
package instagram.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * counts is present only in the answer about the user themself, not where a user is embedded.
 */
public class IGUser implements Serializable {

    /**
     * Kept as a string, so compare ids with equals.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("username")
    public String username;

    @SerializedName("full_name")
    public String fullName;

    /**
     * An image address, which can be loaded with PandaStudioHelperFile.getBitmapFromUrl off the
     * main thread.
     */
    @SerializedName("profile_picture")
    public String profilePictureURL;

    /**
     * Null when the answer has no counts key, so check it before reading any count.
     */
    @SerializedName("counts")
    public IGUserCounts counts;

    public IGUserCounts getCounts() {
        return counts;
    }

    public String getFullName() {
        return fullName;
    }

    public String getId() {
        return id;
    }

    public String getProfilePictureURL() {
        return profilePictureURL;
    }

    public String getUsername() {
        return username;
    }

    public void setCounts(IGUserCounts counts) {
        this.counts = counts;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProfilePictureURL(String profilePictureURL) {
        this.profilePictureURL = profilePictureURL;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
