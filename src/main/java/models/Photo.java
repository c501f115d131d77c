/*
 * Gson model of one album photo as the server sends it, with every value a string. A selected flag
 * is added for picking photos in the UI. @SerializedName maps the capitalised JSON keys onto the
 * fields, and the getters and setters are plain.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One photo of the user's albums. The keys match UploadResponse, but Id, Width and Height are kept
 * as strings here, so parse width and height before any arithmetic.
 */
public class Photo implements Serializable {
    @SerializedName("Id")
    public String id;

    @SerializedName("Name")
    public String name;

    @SerializedName("ThumbUrl")
    public String thumbUrl;

    @SerializedName("PrevUrl")
    public String prevUrl;

    /**
     * Example: width "1200" must go through Integer.parseInt before computing a ratio; a null or
     * non-numeric value makes parseInt throw NumberFormatException.
     */
    @SerializedName("Width")
    public String width;

    @SerializedName("Height")
    public String height;

    /**
     * UI selection state only. transient keeps it out of JSON and Java serialization, so it reads
     * back as false.
     */
    public transient boolean selected;

    /**
     * Gson can build the object through this no-argument constructor; fields not found in the JSON
     * stay null, and selected stays false.
     */
    public Photo() {

    }

    public String getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrevUrl() {
        return prevUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getWidth() {
        return width;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrevUrl(String prevUrl) {
        this.prevUrl = prevUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
