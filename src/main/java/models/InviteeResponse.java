/*
 * Gson target for an invite response: status and message plus a value object read into the nested
 * Invite, which holds the free print count, the invite link and the share text. Getters and
 * setters wrap the public fields, which Gson fills by their SerializedName keys; a missing key
 * leaves the matching field null or zero.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class InviteeResponse implements Serializable {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("value")
    public Invite value;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public Invite getValue() {
        return value;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setValue(Invite value) {
        this.value = value;
    }

    /**
     * Declared as an inner, non-static class, so creating one with new needs an enclosing
     * InviteeResponse instance, e.g. response.new Invite(). Its accessors are spelled getInviteURL
     * and setInviteURL while the field is inviteUrl.
     */
    @SuppressWarnings("ALL")
    public class Invite implements Serializable{

        @SerializedName("AffiliateFreePrints")
        public int affiliateFreePrints;

        @SerializedName("InviteURL")
        public String inviteUrl;

        @SerializedName("ShareMessage")
        public String shareMessage;

        public int getAffiliateFreePrints() {
            return affiliateFreePrints;
        }

        public String getInviteURL() {
            return inviteUrl;
        }

        public String getShareMessage() {
            return shareMessage;
        }

        public void setAffiliateFreePrints(int affiliateFreePrints) {
            this.affiliateFreePrints = affiliateFreePrints;
        }

        public void setInviteURL(String inviteUrl) {
            this.inviteUrl = inviteUrl;
        }

        public void setShareMessage(String shareMessage) {
            this.shareMessage = shareMessage;
        }
    }
}
