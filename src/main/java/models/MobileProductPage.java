/*
 * Models one product page for Gson and Java serialization, with its ids, background color string,
 * thumbnail URL, template id, edited flag and the MobileElement objects placed on it. A transient
 * selected flag keeps selection state in memory and is never written out.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MobileProductPage implements Serializable
{
    /**
     * Transient, so it is false after any deserialization and selection does not survive a round
     * trip through Gson or Java serialization.
     */
    public transient boolean selected = false;

    @SerializedName("PageId")
    public int pageId;
    @SerializedName("ProductId")
    public int productId;
    @SerializedName("BackgroundColor")
    public String backgroundColor;
    /**
     * Has no initializer, so it is null when MobilePageElements is missing, unlike MobileTemplate,
     * whose element list starts empty.
     */
    @SerializedName("MobilePageElements")
    public ArrayList<MobileElement> elements;
    /**
     * 0 here and false for userEdited are the values kept when TemplateId or IsUserEdited is
     * absent from the JSON.
     */
    @SerializedName("TemplateId")
    public int templateId = 0;

    @SerializedName("IsUserEdited")
    public boolean userEdited = false;

    @SerializedName("ThumbnailUrl")
    public String thumbnailUrl;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public ArrayList<MobileElement> getElements() {
        return elements;
    }

    public int getPageId() {
        return pageId;
    }

    public int getProductId() {
        return productId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isUserEdited() {
        return userEdited;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setElements(ArrayList<MobileElement> elements) {
        this.elements = elements;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUserEdited(boolean userEdited) {
        this.userEdited = userEdited;
    }
}
