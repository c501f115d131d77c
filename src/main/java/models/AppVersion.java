/*
 * Gson model of version data: the Android version string, a forced-update flag, an update
 * description and a URL, each with a getter and setter. The string fields start empty, so a key
 * missing from the JSON leaves them non-null.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppVersion implements Serializable {
    /**
     * The JSON key is spelled AndroiVersion, and Gson matches it only under exactly that spelling.
     */
    @SerializedName("AndroiVersion")
    public String androiVersion = "";
    @SerializedName("AndroidForceUpdate")
    public boolean androidForceUpdate;
    @SerializedName("AndroidUpdateDescription")
    public String androidUpdateDescription = "";
    @SerializedName("URL")
    public String url = "";

    public String getAndroiVersion() {
        return androiVersion;
    }

    public String getAndroidUpdateDescription() {
        return androidUpdateDescription;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAndroidForceUpdate() {
        return androidForceUpdate;
    }

    public void setAndroiVersion(String androiVersion) {
        this.androiVersion = androiVersion;
    }

    public void setAndroidForceUpdate(boolean androidForceUpdate) {
        this.androidForceUpdate = androidForceUpdate;
    }

    public void setAndroidUpdateDescription(String androidUpdateDescription) {
        this.androidUpdateDescription = androidUpdateDescription;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
