/*
 * Maps a profile reply whose "d" object Gson fills into OldProfile: an id, gender as an int,
 * family name and name, birth day, month and year, two flags read from IsAuthorized and
 * IsConfirmed, and a nested Contact, each bound to the JSON's capitalised key.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {

    @SerializedName("d")
    public OldProfile oldProfile;

    public class OldProfile implements Serializable {

        @SerializedName("Id")
        public String Id;
        @SerializedName("Gender")
        public int Gender;
        @SerializedName("Family")
        public String Family;
        @SerializedName("Name")
        public String Name;
        /**
         * The birth date arrives split into three strings, none of them parsed or checked here.
         */
        @SerializedName("BirthDay")
        public String BirthDay;
        @SerializedName("BirthMonth")
        public String BirthMonth;
        @SerializedName("BirthYear")
        public String BirthYear;

        @SerializedName("IsAuthorized")
        public boolean IsAuthorized;
        @SerializedName("IsConfirmed")
        public boolean IsConfirmed;

        @SerializedName("Contact")
        public Contact contact;
    }
}
