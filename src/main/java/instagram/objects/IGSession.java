/*
 * Holds the access token that InstagramEngine.get appends, URL-encoded, to every API request; a
 * null session in the engine means signed out.
 */
package instagram.objects;

import java.io.Serializable;

/**
 * A signed-in user's access token, as it came back in the sign-in redirect.
 */
public class IGSession implements Serializable {

    public String accessToken;

    public IGSession(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
