/*
 * Wraps the list of Folder objects found under the JSON "d" key.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FoldersResponse implements Serializable {

    @SerializedName("d")
    public ArrayList<Folder> data;
}
