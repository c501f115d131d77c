/*
 * A background colour read from the JSON key "color". selected is transient, so both Java
 * serialization and Gson skip it and it exists only in memory.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Background implements Serializable {
    @SerializedName("color")
    public String color;
    public transient boolean selected;

    public String getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
