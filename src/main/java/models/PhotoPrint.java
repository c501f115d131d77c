/*
 * Holds an image id with a title and description; with no annotations, Gson's default naming would
 * use the field names as keys.
 */
package models;

import java.io.Serializable;

public class PhotoPrint implements Serializable {

  public int imageId;

  public String title;

  public String desc;

  public PhotoPrint() {
  }
}
