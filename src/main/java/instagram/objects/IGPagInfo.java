/*
 * Gson model of the paging part of a list answer; the caller passes nextMaxId back to
 * getMediaForUser as maxId to fetch the next page.
 */
package instagram.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "pagination" part of a list answer. Both fields are null on the last page.
 */
public class IGPagInfo implements Serializable {

    @SerializedName("next_max_id")
    public String nextMaxId;

    /**
     * nextUrl is the full next-page address as the API gave it; InstagramEngine builds its
     * requests from maxId and never reads this field.
     */
    @SerializedName("next_url")
    public String nextUrl;

    public String getNextMaxId() {
        return nextMaxId;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextMaxId(String nextMaxId) {
        this.nextMaxId = nextMaxId;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }
}
