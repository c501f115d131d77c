/*
 * Groups the renditions Gson reads from a video's JSON, standard_resolution, low_resolution and
 * low_bandwidth, each parsed into its own IGVideoResolution. A key absent from the JSON leaves its
 * field null, so a caller should check a rendition before reading its url or size. Each setter
 * replaces a whole rendition object.
 */
package instagram.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IGVideos implements Serializable {

    @SerializedName("standard_resolution")
    @Expose
    public IGVideoResolution standardResolution;
    @SerializedName("low_resolution")
    @Expose
    public IGVideoResolution lowResolution;
    @SerializedName("low_bandwidth")
    @Expose
    public IGVideoResolution lowBandwidth;

    public IGVideoResolution getLowBandwidth() {
        return lowBandwidth;
    }

    public IGVideoResolution getLowResolution() {
        return lowResolution;
    }

    public IGVideoResolution getStandardResolution() {
        return standardResolution;
    }

    public void setLowBandwidth(IGVideoResolution lowBandwidth) {
        this.lowBandwidth = lowBandwidth;
    }

    public void setLowResolution(IGVideoResolution lowResolution) {
        this.lowResolution = lowResolution;
    }

    public void setStandardResolution(IGVideoResolution standardResolution) {
        this.standardResolution = standardResolution;
    }
}
