/*
 * Maps a reply object with an integer Id and string fields for name, comments, comment count, two
 * URLs, width and height; counts and sizes are kept as text, not numbers.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadResponse implements Serializable {
    @SerializedName("Id")
    public int id;

    @SerializedName("Name")
    public String name;

    @SerializedName("Comments")
    public String comments;

    @SerializedName("CommentsCount")
    public String commentsCount;

    @SerializedName("ThumbUrl")
    public String thumbUrl;

    @SerializedName("PrevUrl")
    public String prevUrl;

    @SerializedName("Width")
    public String width;

    @SerializedName("Height")
    public String height;
}
