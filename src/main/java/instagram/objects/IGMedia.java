/*
 * Gson model of one entry in the list that InstagramEngine.getMediaForUser decodes. It holds the
 * id, the kind of post, and the nested image and video renditions.
 */
package instagram.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One post of a user's media list. type is "image" or "video"; videos is null for images, while
 * images holds the still renditions of both.
 */
public class IGMedia implements Serializable {

    @SerializedName("id")
    @Expose
    public String id;
    /**
     * type is a plain string, so compare it with equals; Gson ignores any other keys of the entry.
     */
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("images")
    @Expose
    public IGImages images;
    @SerializedName("videos")
    @Expose
    public IGVideos videos;

    public String getId() {
        return id;
    }

    public IGImages getImages() {
        return images;
    }

    public String getType() {
        return type;
    }

    public IGVideos getVideos() {
        return videos;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(IGImages images) {
        this.images = images;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideos(IGVideos videos) {
        this.videos = videos;
    }
}
