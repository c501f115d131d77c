/*
 * Models one offer for Gson and Java serialization: a logo URL, title, type, code and expiration
 * date string. Each value is mapped from its SerializedName key and exposed through plain
 * accessors. OfferResponse carries a list of these.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Offer implements Serializable
{

    @SerializedName("LogoUrl")
    public String logoUrl;
    @SerializedName("Title")
    public String title;
    @SerializedName("Type")
    public String type;
    @SerializedName("Code")
    public String code;
    /**
     * The date is kept as a string and not parsed here, so any formatting or comparison happens in
     * the caller.
     */
    @SerializedName("ExpirationDatePersian")
    public String expirationDatePersian;

    public String getCode() {
        return code;
    }

    public String getExpirationDatePersian() {
        return expirationDatePersian;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExpirationDatePersian(String expirationDatePersian) {
        this.expirationDatePersian = expirationDatePersian;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
