/*
 * Models a page template for Gson and Java serialization, with ids kept as strings, a background
 * color, page width and height, a thumbnail, a type and the template's elements. Every persisted
 * field carries Expose as well as SerializedName, so Gson still handles it when set to include
 * only exposed fields. The transient selected flag is left out in either case. cloneTemplate
 * produces a copy whose element list holds new MobileElement objects.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MobileTemplate implements Serializable
{
    public transient boolean selected;

    /**
     * templateId and serviceId are strings here, while MobileElement, MobileProduct and
     * MobileProductPage hold their ids as int.
     */
    @Expose
    @SerializedName("TemplateId")
    public String templateId;
    @Expose
    @SerializedName("ServiceId")
    public String serviceId;
    @Expose
    @SerializedName("BackgroundColor")
    public String backgroundColor;
    @Expose
    @SerializedName("PageWidth")
    public float pageWidth;
    @Expose
    @SerializedName("PageHeight")
    public float pageHeight;
    @Expose
    @SerializedName("ThumbnailUrl")
    public String thumbnailUrl;
    @Expose
    @SerializedName("Type")
    public String type;
    /**
     * Starts as an empty list, so getElements returns a list unless the JSON supplies null or
     * setElements is passed null.
     */
    @Expose
    @SerializedName("MobileTemplateElements")
    public ArrayList<MobileElement> elements = new ArrayList<MobileElement>();

    /**
     * Copies from the argument, not this. Scalar and string fields are assigned directly. The
     * elements go into a fresh list sized to the source, one cloneElement copy each, so edits to
     * the copy's elements leave the source alone. For example, a template with three elements
     * yields a new list of three new elements. selected is not copied, and a null element list
     * throws NullPointerException.
     */
    public MobileTemplate cloneTemplate(MobileTemplate mobileTemplate){
        MobileTemplate clone = new MobileTemplate();
        clone.setTemplateId(mobileTemplate.getTemplateId());
        clone.setServiceId(mobileTemplate.getServiceId());
        clone.setBackgroundColor(mobileTemplate.getBackgroundColor());
        clone.setPageWidth(mobileTemplate.getPageWidth());
        clone.setPageHeight(mobileTemplate.getPageHeight());
        clone.setThumbnailUrl(mobileTemplate.getThumbnailUrl());
        clone.setType(mobileTemplate.getType());
        ArrayList<MobileElement> cloneElements = new ArrayList<MobileElement>(mobileTemplate.getElements().size());
        for (MobileElement e: mobileTemplate.getElements()){
            cloneElements.add(e.cloneElement(e));
        }
        clone.setElements(cloneElements);
        return clone;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public ArrayList<MobileElement> getElements() {
        return elements;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setElements(ArrayList<MobileElement> elements) {
        this.elements = elements;
    }

    public void setPageHeight(float pageHeight) {
        this.pageHeight = pageHeight;
    }

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setType(String type) {
        this.type = type;
    }
}
