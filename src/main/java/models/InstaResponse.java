/*
 * Gson target for a JSON object whose data array is read into a list of IGMedia.
 */
package models;

import com.google.gson.annotations.SerializedName;

import instagram.objects.IGMedia;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class InstaResponse implements Serializable {

    @SerializedName("data")
    public ArrayList<IGMedia> data;
}
