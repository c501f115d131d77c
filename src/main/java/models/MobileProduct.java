/*
 * Models a whole product for Gson and Java serialization: its ids, name, thumbnail, tag, template
 * flag, owner, page limits, orientation flag and creation date string. It also holds the product's
 * pages, related services and spine as nested objects. Each field is filled from the JSON key in
 * its SerializedName annotation. Plain getters and setters expose each field without checking or
 * copying values. The MobileProductPage list carries each page together with its MobileElement
 * list.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MobileProduct implements Serializable
{

    @SerializedName("ProductId")
    public int productId;
    @SerializedName("ServiceId")
    public int serviceId;
    @SerializedName("Name")
    public String name;
    @SerializedName("ThumbnailUrl")
    public String thumbnailUrl;
    @SerializedName("TagName")
    public String tagName;
    /**
     * Filled from the IsTemplate key and reached through isTemplate and setTemplate.
     */
    @SerializedName("IsTemplate")
    public boolean template;
    /**
     * The JSON key is spelled Ownerid and the accessors are getOwnerid and setOwnerid, while the
     * field is ownerId; a rename has to keep all three in step.
     */
    @SerializedName("Ownerid")
    public int ownerId;
    /**
     * minPage and maxPage are stored as received; nothing in this class compares them with each
     * other or with the size of the page list.
     */
    @SerializedName("MinPage")
    public int minPage;
    @SerializedName("MaxPage")
    public int maxPage;
    @SerializedName("abrType")
    public String abrType;
    @SerializedName("isVertical")
    public boolean vertical;
    @SerializedName("PersianCreationDate")
    public String persianCreationDate;
    /**
     * Neither list has an initializer, so each stays null when its key is absent. The getters
     * return the held lists themselves, so a caller that changes them changes this product.
     */
    @SerializedName("MobileProductPages")
    public ArrayList<MobileProductPage> mobileProductPages;
    @SerializedName("relatedServices")
    public ArrayList<RelatedServices> relatedServices;
    @SerializedName("spine")
    public Spine spine;

    public String getAbrType() {
        return abrType;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public int getMinPage() {
        return minPage;
    }

    public ArrayList<MobileProductPage> getMobileProductPages() {
        return mobileProductPages;
    }

    public String getName() {
        return name;
    }

    public int getOwnerid() {
        return ownerId;
    }

    public String getPersianCreationDate() {
        return persianCreationDate;
    }

    public int getProductId() {
        return productId;
    }

    public ArrayList<RelatedServices> getRelatedServices() {
        return relatedServices;
    }

    public int getServiceId() {
        return serviceId;
    }

    public Spine getSpine() {
        return spine;
    }

    public String getTagName() {
        return tagName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isTemplate() {
        return template;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setAbrType(String abrType) {
        this.abrType = abrType;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public void setMinPage(int minPage) {
        this.minPage = minPage;
    }

    public void setMobileProductPages(ArrayList<MobileProductPage> mobileProductPages) {
        this.mobileProductPages = mobileProductPages;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerid(int ownerid) {
        this.ownerId = ownerid;
    }

    public void setPersianCreationDate(String persianCreationDate) {
        this.persianCreationDate = persianCreationDate;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setRelatedServices(ArrayList<RelatedServices> relatedServices) {
        this.relatedServices = relatedServices;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setSpine(Spine spine) {
        this.spine = spine;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }
}
