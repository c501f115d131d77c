package instagram.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IGImageResolution implements Serializable {


    @SerializedName("height")
    @Expose
    public Float height;
    @SerializedName("width")
    @Expose
    public Float width;
    @SerializedName("url")
    @Expose
    public String url;

    public Float getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public Float getWidth() {
        return width;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(Float width) {
        this.width = width;
    }
}
