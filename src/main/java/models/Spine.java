/*
 * Describes a book spine's text settings: a font colour string, a maximum length and the text
 * itself, read by Gson from lowercase keys.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Spine implements Serializable {

  @SerializedName("fontColor")
  public String fontColor;

  /**
   * The JSON key and the accessor names use the spelling "Lenght" while the field is maxLength;
   * only the annotation string links the field to the JSON.
   */
  @SerializedName("maxLenght")
  public int maxLength;

  /**
   * Starts non-null, so getText returns a string unless null is set or sent explicitly; nothing
   * here limits its length to maxLength.
   */
  @SerializedName("text")
  public String text = "";

  public Spine() {
  }

  public String getFontColor() {
    return fontColor;
  }

  public int getMaxLenght() {
    return maxLength;
  }

  public String getText() {
    return text;
  }

  public void setFontColor(String fontColor) {
    this.fontColor = fontColor;
  }

  public void setMaxLenght(int maxLength) {
    this.maxLength = maxLength;
  }

  public void setText(String text) {
    this.text = text;
  }
}
