/*
 * Gson model of an authorization reply. The "d" object carries string auth and session ids and a
 * nested user whose only field is a numeric Id.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Auth implements Serializable {


    @SerializedName("d")
    public AuthParams params;

    public class AuthParams implements Serializable {
        @SerializedName("AuthId")
        public String authId;
        @SerializedName("SessionId")
        public String sessionId;
        @SerializedName("User")
        public User user;
    }

    public class User implements Serializable {
        @SerializedName("Id")
        public int userId;
    }
}
