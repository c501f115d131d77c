/*
 * Models an order for Gson and Java serialization, grouping a delivery type, a coupon code, a
 * contact, the OrderRow lines, and app platform and version strings. Its JSON keys are written as
 * deliverytype, couponcode, contact, orderdetails, appPlatform and appVersion, unlike the
 * capitalised keys in most other models. Any change to them must match the exact spelling.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable
{

    @SerializedName("deliverytype")
    public String deliveryType;
    @SerializedName("couponcode")
    public String couponCode;
    @SerializedName("contact")
    public Contact contact;
    /**
     * The getter returns the held list, so rows added through it become part of this order; it is
     * null until set or read from JSON.
     */
    @SerializedName("orderdetails")
    public ArrayList<OrderRow> orderDetails;
    @SerializedName("appPlatform")
    public String appPlatform;
    @SerializedName("appVersion")
    public String appVersion;

    public String getAppPlatform() {
        return appPlatform;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Contact getContact() {
        return contact;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public ArrayList<OrderRow> getOrderDetails() {
        return orderDetails;
    }

    public void setAppPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setOrderDetails(ArrayList<OrderRow> orderDetails) {
        this.orderDetails = orderDetails;
    }
}
