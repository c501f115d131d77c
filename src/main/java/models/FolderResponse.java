/*
 * Same shape as Folder, but the id and image count are kept as strings and there is no members
 * count. Photos defaults to an empty list.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FolderResponse implements Serializable {

    /**
     * Because Id is a String field, Gson accepts either a JSON string or a number here.
     */
    @SerializedName("Id")
    public String id;
    @SerializedName("Name")
    public String name;
    @SerializedName("ImagesCount")
    public String imagesCount;

    @SerializedName("CoverUrl")
    public String coverUrl;

    @SerializedName("PersianCreationDate")
    public String persianCreationDate;

    /**
     * An explicit no-argument constructor, so Gson runs the field initializer on photos.
     */
    public FolderResponse() {

    }

    @SerializedName("Photos")
    public ArrayList<Photo> photos = new ArrayList<>();

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getId() {
        return id;
    }

    public String getImagesCount() {
        return imagesCount;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setImagesCount(String imagesCount) {
        this.imagesCount = imagesCount;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setPersianCreationDate(String persianCreationDate) {
        this.persianCreationDate = persianCreationDate;
    }

    /**
     * Stores the given list reference itself; passing null makes getPhotos return null.
     */
    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }
}
