/*
 * Gson model whose "d" key holds a list of Key/Value string pairs. The list stays null when the
 * key is absent.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerResponse implements Serializable {
    @SerializedName("d")
    public ArrayList<KeyValue> data;

    public class KeyValue implements Serializable {
        @SerializedName("Key")
        public String key;
        @SerializedName("Value")
        public String value;
    }
}
