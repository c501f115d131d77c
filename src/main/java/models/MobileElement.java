/*
 * Models one element placed on a page, with ids, two sets of position and size values, a type, an
 * image URL, text styling, a rotation and a background string, for Gson and Java serialization.
 * Gson fills the public fields from the JSON keys in the SerializedName annotations. The
 * short-named accessors, such as getX and setPw, read and write the longer-named fields. The two
 * transient fields hold cropping state that lives only in memory. cloneElement builds a copy of
 * the persisted values, one field at a time.
 */
package models;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MobileElement implements Serializable
{

    /**
     * Transient, so neither Gson nor Java serialization stores it; a deserialized or cloned
     * element starts with false here.
     */
    public transient boolean cropped;

    @SerializedName("ElementId")
    public int elementId;
    @SerializedName("TemplateId")
    public int templateId;
    /**
     * The px, py, pw and ph keys fill these page-level values, read through getPx, getPy, getPw
     * and getPh. They are kept apart from the element-level x, y, w and h below.
     */
    @SerializedName("px")
    public float pageX;
    @SerializedName("py")
    public float pageY;
    @SerializedName("pw")
    public float pageWidth;
    @SerializedName("ph")
    public float pageHeight;
    @SerializedName("Type")
    public String type;
    @SerializedName("ImageUrl")
    public String ImageUrl;
    @SerializedName("ProductId")
    public int productId;
    @SerializedName("PageId")
    public int pageId;
    /**
     * The keys x, y, w and h fill elementX, elementY, elementWidth and elementHeight, which are
     * reached through getX, getY, getW and getH.
     */
    @SerializedName("x")
    public float elementX;
    @SerializedName("y")
    public float elementY;
    @SerializedName("w")
    public float elementWidth;
    @SerializedName("h")
    public float elementHeight;
    /**
     * Starts at 0 and keeps that value when the JSON has no PhotoId key, because Gson builds the
     * object with the no-arg constructor before filling fields.
     */
    @SerializedName("PhotoId")
    public int photoId = 0;
    @SerializedName("Text")
    public String text;
    /**
     * As with photoId, 0 remains when the FontSize key is missing.
     */
    @SerializedName("FontSize")
    public float fontSize = 0;
    @SerializedName("FontColor")
    public String fontColor;
    @SerializedName("Rotate")
    public int rotate;

    /**
     * Default background string, kept when the JSON has no background key; cloneElement copies
     * whatever value is current.
     */
    @SerializedName("background")
    public String background = "#e6e6e6";

    /**
     * Transient, so it is left out of Gson output and Java serialization, and cloneElement does
     * not copy it; a copy starts with null and needs its bitmap set again.
     */
    public transient Bitmap croppedBitmap = null;

    /**
     * Reads every value from the argument, not from this, so the receiver only makes the call
     * possible; a null argument throws NullPointerException. All twenty serialized fields are
     * copied through the accessors, with strings assigned as the same references. cropped and
     * croppedBitmap stay false and null in the returned copy. MobileTemplate.cloneTemplate calls
     * it as e.cloneElement(e) for each element.
     */
    public MobileElement cloneElement(MobileElement mobileElement){
        MobileElement clone = new MobileElement();
        clone.setElementId(mobileElement.getElementId());
        clone.setTemplateId(mobileElement.getTemplateId());
        clone.setPx(mobileElement.getPx());
        clone.setPy(mobileElement.getPy());
        clone.setPw(mobileElement.getPw());
        clone.setPh(mobileElement.getPh());
        clone.setType(mobileElement.getType());
        clone.setImageUrl(mobileElement.getImageUrl());
        clone.setProductId(mobileElement.getProductId());
        clone.setPageId(mobileElement.getPageId());
        clone.setX(mobileElement.getX());
        clone.setY(mobileElement.getY());
        clone.setW(mobileElement.getW());
        clone.setH(mobileElement.getH());
        clone.setPhotoId(mobileElement.getPhotoId());
        clone.setText(mobileElement.getText());
        clone.setFontSize(mobileElement.getFontSize());
        clone.setFontColor(mobileElement.getFontColor());
        clone.setRotate(mobileElement.getRotate());
        clone.setBackground(mobileElement.getBackground());
        return clone;
    }

    public String getBackground() {
        return background;
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }


    public int getElementId() {
        return elementId;
    }

    public String getFontColor() {
        return fontColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getH() {
        return elementHeight;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public int getPageId() {
        return pageId;
    }

    public float getPh() {
        return pageHeight;
    }

    public int getPhotoId() {
        return photoId;
    }

    public int getProductId() {
        return productId;
    }

    public float getPw() {
        return pageWidth;
    }

    public float getPx() {
        return pageX;
    }

    public float getPy() {
        return pageY;
    }

    public int getRotate() {
        return rotate;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public float getW() {
        return elementWidth;
    }

    public float getX() {
        return elementX;
    }

    public float getY() {
        return elementY;
    }

    public boolean isCropped() {
        return cropped;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public void setCroppedBitmap(Bitmap croppedBitmap) {
        this.croppedBitmap = croppedBitmap;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setH(float elementHeight) {
        this.elementHeight = elementHeight;
    }

    public void setImageUrl(String imageUrl) {
        this.ImageUrl = imageUrl;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setPh(float pageHeight) {
        this.pageHeight = pageHeight;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setPw(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    public void setPx(float pageX) {
        this.pageX = pageX;
    }

    public void setPy(float pageY) {
        this.pageY = pageY;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setW(float elementWidth) {
        this.elementWidth = elementWidth;
    }

    public void setX(float elementX) {
        this.elementX = elementX;
    }

    public void setY(float elementY) {
        this.elementY = elementY;
    }
}
