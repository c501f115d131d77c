/*
 * Models, for Gson and Java serialization, a photo id and a service id paired with a rectangle
 * given by the keys x, y, w and h. Those short keys fill the longer field names, while the
 * accessors keep the short names. So getW returns width, getH returns height, and getX and getY
 * return positionX and positionY.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OldProduct implements Serializable
{

    @SerializedName("PhotoId")
    public int photoId;
    @SerializedName("ServiceId")
    public int serviceId;
    @SerializedName("w")
    public float width;
    @SerializedName("x")
    public float positionX;
    @SerializedName("y")
    public float positionY;
    @SerializedName("h")
    public float height;

    public float getH() {
        return height;
    }

    public int getPhotoId() {
        return photoId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public float getW() {
        return width;
    }

    public float getX() {
        return positionX;
    }

    public float getY() {
        return positionY;
    }

    public void setH(float height) {
        this.height = height;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setW(float width) {
        this.width = width;
    }

    public void setX(float positionX) {
        this.positionX = positionX;
    }

    public void setY(float positionY) {
        this.positionY = positionY;
    }
}
