/*
 * Contact and postal address record read from JSON keys with capital initials, such as Name, Line1
 * and Pocode, plus ids for the record, its owner and an identity. The accessors only read and
 * write the public fields. The selected flag has no SerializedName, so Gson reads and writes it
 * under its own field name, unlike Background's transient flag.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Contact implements Serializable {

    @SerializedName("Name")
    public String name;
    /**
     * Phone and mobile are strings, so leading zeros and formatting characters are kept exactly as
     * received.
     */
    @SerializedName("Phone")
    public String phone;
    @SerializedName("Mobile")
    public String mobile;
    @SerializedName("Email")
    public String email;
    @SerializedName("Line1")
    public String line1;
    @SerializedName("Line2")
    public String line2;
    @SerializedName("City")
    public String city;
    @SerializedName("State")
    public String state;
    @SerializedName("Country")
    public String country;
    /**
     * The JSON key is spelled Pocode; Gson maps only that exact key onto poCode.
     */
    @SerializedName("Pocode")
    public String poCode;
    /**
     * The numeric ids default to 0 when the JSON lacks them.
     */
    @SerializedName("Id")
    public int id;
    @SerializedName("OwnerId")
    public int ownerId;
    @SerializedName("IdentityId")
    public int identityId;
    /**
     * An int rather than a boolean that starts at 0; nothing in this class limits which values it
     * may hold.
     */
    public int selected=0;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public int getIdentityId() {
        return identityId;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPoCode() {
        return poCode;
    }

    public int getSelected() {
        return selected;
    }

    public String getState() {
        return state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdentityId(int identityId) {
        this.identityId = identityId;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPoCode(String poCode) {
        this.poCode = poCode;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setState(String state) {
        this.state = state;
    }
}
