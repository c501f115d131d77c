/*
 * Gson target for one banner: a numeric id plus type, place, destination, title and image URL
 * strings, each read from its own JSON key and exposed through getters and setters. Gson matches
 * keys case-sensitively, so a key whose case differs leaves that field null or zero.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class MobileBanner implements Serializable {

    /**
     * The only lowercase key in this class; the other five start with a capital letter.
     */
    @SerializedName("id")
    public int id;

    @SerializedName("Type")
    public String type;

    @SerializedName("Place")
    public String place;

    @SerializedName("Destination")
    public String destination;

    @SerializedName("Title")
    public String title;

    @SerializedName("ImageUrl")
    public String imageUrl;

    public String getDestination() {
        return destination;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPlace() {
        return place;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
