/*
 * Serializable product entry carrying a float rectangle (x, y, w, h), ids, size, type, price and
 * an image string, with defaults of 0 or empty text.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Basket implements Serializable {
    @SerializedName("x")
    public float x;
    @SerializedName("y")
    public float y;
    @SerializedName("w")
    public float w;
    @SerializedName("h")
    public float h;
    @SerializedName("item_id")
    public int itemId=0;
    @SerializedName("service_id")
    public int serviceId=0;
    @SerializedName("image_size")
    public int imageSize=0;
    @SerializedName("product_type")
    public String productType="";
    @SerializedName("image_bitmap")
    public String imageBitmap="";
    @SerializedName("paper_type")
    public int paperType=0;
    @SerializedName("price")
    public int price=0;

    /**
     * uId and count have no SerializedName, so Gson uses their field names as keys. count starts
     * at 1.
     */
    public int uId=0;

    public int count=1;
}
