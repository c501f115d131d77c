/*
 * Wraps the list of Contact objects found under the JSON "d" key.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactsResponse implements Serializable {
    @SerializedName("d")
    public ArrayList<Contact> data;

}
