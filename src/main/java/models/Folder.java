/*
 * Photo folder read from JSON, holding an id, a name, image and member counts, a cover URL, a
 * creation-date string and its photos. The photos list starts empty, so when the JSON lacks the
 * Photos key the getter returns an empty list rather than null.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Folder implements Serializable {

    @SerializedName("Id")
    public int id;
    @SerializedName("Name")
    public String name;
    @SerializedName("ImagesCount")
    public int imagesCount;
    /**
     * Unlike the other keys, membersCount begins with a lowercase letter, so the server's key must
     * match it exactly.
     */
    @SerializedName("membersCount")
    public int membersCount;

    @SerializedName("CoverUrl")
    public String coverUrl;

    @SerializedName("PersianCreationDate")
    public String persianCreationDate;

    /**
     * An explicit no-argument constructor, which Gson can use so that the field initializer on
     * photos runs.
     */
    public Folder() {

    }

    @SerializedName("Photos")
    public ArrayList<Photo> photos = new ArrayList<>();

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getId() {
        return id;
    }

    public int getImagesCount() {
        return imagesCount;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public String getName() {
        return name;
    }

    public String getPersianCreationDate() {
        return persianCreationDate;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImagesCount(int imagesCount) {
        this.imagesCount = imagesCount;
    }

    public void setMembersCount(int membersCount) {
        this.membersCount = membersCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersianCreationDate(String persianCreationDate) {
        this.persianCreationDate = persianCreationDate;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getPhotos.
     */
    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }
}
