/*
 * Sign-up result envelope with the same layout as SigninResponse: a status, a message and a
 * SignupDetails with session id, auth id and a User holding only an id. Its nested types are
 * separate inner classes, so a SigninDetails cannot be passed where a SignupDetails is expected
 * even though the JSON shape matches. Each inner instance holds a reference to its enclosing
 * object, which Java serialization writes out as well.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignupResponse implements Serializable {

  @SerializedName("status")
  public int status;

  @SerializedName("message")
  public String message;

  @SerializedName("value")
  public SignupDetails value;

  public SignupResponse() {
  }

  public String getMessage() {
    return message;
  }

  public int getStatus() {
    return status;
  }

  public SignupDetails getValue() {
    return value;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setValue(SignupDetails value) {
    this.value = value;
  }

  /**
   * Constructed in code only through an enclosing SignupResponse, as in response.new
   * SignupDetails(); the nested User likewise needs a SignupDetails.
   */
  public class SignupDetails implements Serializable {

    @SerializedName("SessionId")
    public String sessionId;

    @SerializedName("AuthId")
    public String authId;

    @SerializedName("User")
    public User user;

    public SignupDetails() {
    }

    public String getAuthId() {
      return authId;
    }

    public String getSessionId() {
      return sessionId;
    }

    public User getUser() {
      return user;
    }

    public void setAuthId(String authId) {
      this.authId = authId;
    }

    public void setSessionId(String sessionId) {
      this.sessionId = sessionId;
    }

    public void setUser(User user) {
      this.user = user;
    }

    /**
     * Keeps only the "Id" key of the user object; Gson ignores any other keys in it.
     */
    public class User implements Serializable {

      @SerializedName("Id")
      public int userId;

      public User() {
      }

      public int getUserId() {
        return userId;
      }

      public void setUserId(int userId) {
        this.userId = userId;
      }
    }
  }
}
