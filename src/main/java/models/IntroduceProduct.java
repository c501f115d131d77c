/*
 * Pairs a description text with picUrl; picUrl is an int, so it holds a number rather than a URL
 * string.
 */
package models;

import java.io.Serializable;

/**
 * Model class for holding intro of products
 */

@SuppressWarnings("ALL")
public class IntroduceProduct implements Serializable {

    public int picUrl;

    public String description;

    public String getDescription() {
        return description;
    }

    public int getPicUrl() {
        return picUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPicUrl(int picUrl) {
        this.picUrl = picUrl;
    }
}
