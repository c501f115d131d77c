/*
 * Carries an element id, a photo id and a startDragFrom string, each mapped by Gson under its own
 * field name.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DraggablePhoto implements Serializable {
/**
 * elementId starts at -1, a value an int's zero default would not give, and it stays -1 when the
 * JSON lacks the key.
 */
@SerializedName("elementId")
public int elementId=-1;

@SerializedName("photoId")
public String photoId;

@SerializedName("startDragFrom")
public String startDragFrom;

public int getElementId() {
    return elementId;
}

public String getPhotoId() {
    return photoId;
}

public String getStartDragFrom() {
    return startDragFrom;
}

public void setElementId(int elementId) {
    this.elementId = elementId;
}

public void setPhotoId(String photoId) {
    this.photoId = photoId;
}

public void setStartDragFrom(String startDragFrom) {
    this.startDragFrom = startDragFrom;
}
}
