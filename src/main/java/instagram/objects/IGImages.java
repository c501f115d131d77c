/*
 * Gson model of a media item's "images" object. @SerializedName maps three JSON keys onto three
 * sizes of the picture. The getters and setters only read and write those fields.
 */
package instagram.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Any of the three renditions may be null if its key is missing, so check each one before use.
 */
public class IGImages implements Serializable {

    @SerializedName("thumbnail")
    @Expose
    public IGImageResolution thumbnail;
    @SerializedName("low_resolution")
    @Expose
    public IGImageResolution lowResolution;
    @SerializedName("standard_resolution")
    @Expose
    public IGImageResolution standardResolution;

    public IGImageResolution getLowResolution() {
        return lowResolution;
    }

    public IGImageResolution getStandardResolution() {
        return standardResolution;
    }

    public IGImageResolution getThumbnail() {
        return thumbnail;
    }

    public void setLowResolution(IGImageResolution lowResolution) {
        this.lowResolution = lowResolution;
    }

    public void setStandardResolution(IGImageResolution standardResolution) {
        this.standardResolution = standardResolution;
    }

    public void setThumbnail(IGImageResolution thumbnail) {
        this.thumbnail = thumbnail;
    }
}
