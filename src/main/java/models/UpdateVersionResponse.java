/*
 * Maps a reply whose "d" object Gson fills into UpdateVersion: a URL, a force flag, a description
 * and a version string, each bound to its capitalised JSON key.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateVersionResponse implements Serializable {

    @SerializedName("d")
    public UpdateVersion data;

    public class UpdateVersion implements Serializable {

        @SerializedName("URL")
        public String url;

        @SerializedName("Force")
        public boolean force;

        @SerializedName("Description")
        public String description;

        @SerializedName("Version")
        public String version;
    }
}
