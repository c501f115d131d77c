/*
 * Models one order line for Gson and Java serialization: row and item ids, title, thumbnail,
 * quantity, an integer fee, a service id, and a rectangle in x, y, w and h. Nothing here works out
 * a line total or checks that quantity or fee is positive.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderRow implements Serializable
{

    @SerializedName("orderRowId")
    public int orderRowId;
    @SerializedName("ItemId")
    public int itemId;
    @SerializedName("title")
    public String title;
    @SerializedName("ThumbnailUrl")
    public String thumbnailUrl;
    /**
     * The JSON key is Qtty and the accessors are getQtty and setQtty, but the field is quantity.
     */
    @SerializedName("Qtty")
    public int quantity;
    /**
     * An int, so it cannot hold amounts above 2147483647, unlike the long totals in Payment and
     * PaymentInvoices.
     */
    @SerializedName("fee")
    public int fee;
    @SerializedName("ServiceId")
    public int serviceId;
    /**
     * The w, h, x and y keys fill width, height, positionX and positionY, while the accessors keep
     * the short names getW, getH, getX and getY.
     */
    @SerializedName("w")
    public float width;
    @SerializedName("h")
    public float height;
    @SerializedName("x")
    public float positionX;
    @SerializedName("y")
    public float positionY;

    public int getFee() {
        return fee;
    }

    public float getH() {
        return height;
    }

    public int getItemId() {
        return itemId;
    }

    public int getOrderRowId() {
        return orderRowId;
    }

    public int getQtty() {
        return quantity;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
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

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setH(float height) {
        this.height = height;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setOrderRowId(int orderRowId) {
        this.orderRowId = orderRowId;
    }

    public void setQtty(int quantity) {
        this.quantity = quantity;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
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
