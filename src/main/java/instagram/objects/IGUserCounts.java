/*
 * Holds a user's follows, followed_by and media counts, which Gson fills from those JSON keys
 * through @SerializedName. The fields are boxed Integers, so a key missing from the JSON leaves
 * its count null rather than zero, and each getter may then return null.
 */
package instagram.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IGUserCounts implements Serializable {

    @SerializedName("follows")
    public Integer followsCount;

    @SerializedName("followed_by")
    public Integer followedByCount;

    @SerializedName("media")
    public Integer mediaCount;


    public Integer getFollowedByCount() {
        return followedByCount;
    }

    public Integer getFollowsCount() {
        return followsCount;
    }

    public Integer getMediaCount() {
        return mediaCount;
    }

    public void setFollowedByCount(Integer followedByCount) {
        this.followedByCount = followedByCount;
    }

    public void setFollowsCount(Integer followsCount) {
        this.followsCount = followsCount;
    }

    public void setMediaCount(Integer mediaCount) {
        this.mediaCount = mediaCount;
    }
}
