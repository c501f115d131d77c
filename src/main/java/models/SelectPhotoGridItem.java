/*
 * Represents one cell of a photo picker grid: a path, whether it is a directory, and a Bitmap
 * preview, all set by the constructor. There are no setters, though the fields are public.
 */
package models;

import android.graphics.Bitmap;

import java.io.Serializable;

public class SelectPhotoGridItem implements Serializable {

  public String path;

  public boolean directory;

  public Bitmap image;

  /**
   * The fileName argument becomes path, and image is stored exactly as passed, including null.
   */
  public SelectPhotoGridItem(String fileName, boolean isDirectory, Bitmap image) {
    this.path = fileName;
    this.directory = isDirectory;
    this.image = image;
  }

  public Bitmap getImage() {
    return image;
  }

  public String getPath() {
    return path;
  }

  public boolean isDirectory() {
    return directory;
  }
}
