/*
 * Describes a printable product template as the server delivers it: identifiers, name, page-count
 * limits, a thumbnail address, orientation, a list of MobileProductPage entries, related services
 * and an optional Spine. Gson fills the annotated fields from the JSON keys shown. The cropped
 * flag is a local marker that client code sets through setCropped and reads through isCropped, and
 * it is never persisted. Every persisted field carries @Expose, so the class reads the same
 * whether or not the Gson instance excludes unannotated fields.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductTemplate implements Serializable {

  @Expose
  @SerializedName("ProductId")
  public int productId;

  @Expose
  @SerializedName("Name")
  public String name;

  /**
   * The JSON key "Ownerid" has a lowercase i, unlike "OwnerId" in the payment models; Gson matches
   * keys case-sensitively, so the string must stay exactly as the server sends it.
   */
  @Expose
  @SerializedName("Ownerid")
  public int ownerid;

  @Expose
  @SerializedName("ServiceId")
  public int serviceId;

  @Expose
  @SerializedName("IsTemplate")
  public boolean template;

  /**
   * minPage and maxPage are stored as received, and nothing here checks that minPage does not
   * exceed maxPage.
   */
  @Expose
  @SerializedName("MinPage")
  public int minPage;

  @Expose
  @SerializedName("MaxPage")
  public int maxPage;

  @Expose
  @SerializedName("ThumbnailUrl")
  public String thumbnailUrl;

  /**
   * The keys "abrType", "relatedServices", "isVertical" and "spine" start lowercase while the
   * others are capitalised; each string must match the server's key exactly.
   */
  @Expose
  @SerializedName("abrType")
  public String abrType;

  @Expose
  @SerializedName("TagName")
  public String tagName;

  @Expose
  @SerializedName("PersianCreationDate")
  public String persianCreationDate;

  /**
   * Null when the JSON omits the key, so callers of getMobileProductPages should check before
   * iterating.
   */
  @Expose
  @SerializedName("MobileProductPages")
  public ArrayList<MobileProductPage> mobileProductPages;

  @Expose
  @SerializedName("relatedServices")
  public ArrayList<RelatedServices> relatedServices;

  @Expose
  @SerializedName("isVertical")
  public boolean vertical;

  /**
   * Optional nested object that stays null when the template has no "spine" key.
   */
  @Expose
  @SerializedName("spine")
  public Spine spine;

  /**
   * Marked transient, so both Gson (by default) and Java serialization skip it. After a round trip
   * through either, it is false again whatever value was set.
   */
  public transient boolean cropped = false;

  public ProductTemplate() {
  }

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
    return ownerid;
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

  public boolean isCropped() {
    return cropped;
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

  public void setCropped(boolean cropped) {
    this.cropped = cropped;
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
    this.ownerid = ownerid;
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
