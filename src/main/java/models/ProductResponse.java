/*
 * Reads the "d" key as a list of integers into the field named id; the list is null if the key is
 * absent.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductResponse implements Serializable {

  @SerializedName("d")
  public ArrayList<Integer> id;

  public ProductResponse() {
  }
}
