/*
 * Sign-in result envelope: a status, a message and a nested SigninDetails holding session and auth
 * strings plus a User that carries only an id. SigninDetails and User are inner, non-static
 * classes, so each instance keeps a hidden reference to its enclosing object, and Java
 * serialization of a details object writes out the enclosing response too. Callers reach the user
 * id through getValue().getUser().getUserId(), where any step may be null.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SigninResponse implements Serializable {

  @SerializedName("status")
  public int status;

  @SerializedName("message")
  public String message;

  @SerializedName("value")
  public SigninDetails value;

  public SigninResponse() {
  }

  public String getMessage() {
    return message;
  }

  public int getStatus() {
    return status;
  }

  public SigninDetails getValue() {
    return value;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setValue(SigninDetails value) {
    this.value = value;
  }

  /**
   * As an inner class, it can only be created in code through an existing SigninResponse, as in
   * response.new SigninDetails().
   */
  public class SigninDetails implements Serializable {

    @SerializedName("SessionId")
    public String sessionId;

    @SerializedName("AuthId")
    public String authId;

    @SerializedName("User")
    public User user;

    public SigninDetails() {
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

    public class User implements Serializable {

      /**
       * The JSON key "Id" fills the field named userId.
       */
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
