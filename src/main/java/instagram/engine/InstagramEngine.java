/*
 * Holds the Instagram session and makes authenticated GET calls to the API. Every call goes
 * through get, which refuses to run without a session and appends the access token to the query.
 * The request then runs on OkHttp's background threads, and Gson unwraps the answer's envelope.
 * Either the data with its paging info or an InstagramException is posted to the main thread
 * through mainHandler. For sign-in, the class builds the authorization URL, exposes the redirect
 * URL, and stores the session and the login button's callback for other classes to read.
 */
package instagram.engine;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import instagram.exceptions.InstagramException;
import instagram.interfaces.InstagramAPIResponseCallback;
import instagram.interfaces.InstagramLoginCallbackListener;
import instagram.objects.IGMedia;
import instagram.objects.IGPagInfo;
import instagram.objects.IGSession;
import instagram.objects.IGUser;
import instagram.utils.InstagramKitLoginScope;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Signs the user in to Instagram (the implicit flow: the sign-in page sends the browser to the
 * app's redirect URL with "#access_token=..." and the web view client catches it) and reads the
 * signed-in user and their media. One instance per process. Every callback runs on the main
 * thread.
 */
public class InstagramEngine {

    /**
     * Intent extras an InstagramLoginButton passes to ActivityOrder.
     */
    public static final String TYPE = "INSTAGRAM_TYPE";
    public static final String IS_LOGIN_BUTTON = "INSTAGRAM_IS_LOGIN_BUTTON";
    public static final String SCOPE = "INSTAGRAM_SCOPE";

    /**
     * Base of the sign-in page (oauth/authorize/) and of the API (v1/...). A setting: the start
     * and the tests point it at the stand-in on this machine.
     */
    public static String BASE_URL = "https://api.instagram.com/";

    /**
     * The client id the app is registered with at Instagram.
     */
    public static String CLIENT_ID = "";

    /**
     * Where the sign-in page sends the user back. It is never loaded: the web view client takes
     * the token out of it.
     */
    public static String REDIRECT_URL = "printshop://instagram";

    /**
     * Created lazily by getInstance; the first caller's context supplies the main looper.
     */
    public static InstagramEngine instance;

    public final Handler mainHandler;
    /**
     * One client serves all calls, so they share its connection pool and dispatcher.
     */
    public final OkHttpClient client = new OkHttpClient();
    public final Gson gson = new Gson();
    /**
     * Null while nobody is signed in.
     */
    public IGSession session;
    public InstagramLoginCallbackListener instagramLoginButtonCallback;

    public InstagramEngine(Context context) {
        // Only the context's main looper is kept, not the context itself.
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * synchronized makes concurrent first calls create a single instance; contexts passed by later
     * calls are ignored.
     */
    public static synchronized InstagramEngine getInstance(Context context) {
        if (instance == null)
            instance = new InstagramEngine(context);
        return instance;
    }

    public IGSession getSession() {
        return session;
    }

    public void setSession(IGSession session) {
        this.session = session;
    }

    public InstagramLoginCallbackListener getInstagramLoginButtonCallback() {
        return instagramLoginButtonCallback;
    }

    public void setInstagramLoginButtonCallback(InstagramLoginCallbackListener instagramLoginButtonCallback) {
        this.instagramLoginButtonCallback = instagramLoginButtonCallback;
    }

    public String getAppRedirectURL() {
        return REDIRECT_URL;
    }

    /**
     * The sign-in page, asking for a token (response_type=token) with the basic scope.
     */
    public String authorizationURL() {
        // Each value is form-encoded by encode; with the default REDIRECT_URL this gives
        // redirect_uri=printshop%3A%2F%2Finstagram.
        return BASE_URL + "oauth/authorize/?client_id=" + encode(CLIENT_ID)
                + "&redirect_uri=" + encode(REDIRECT_URL)
                + "&response_type=token&scope=" + InstagramKitLoginScope.BASIC;
    }

    /**
     * The signed-in user's name, full name and picture.
     */
    public void getUserDetails(InstagramAPIResponseCallback<IGUser> callback) {
        get("v1/users/self/", "", IGUser.class, callback);
    }

    /**
     * One page of the signed-in user's media, newest first: count items older than maxId, or the
     * first page when maxId is null. The paging info gives the next page's maxId.
     */
    public void getMediaForUser(InstagramAPIResponseCallback<ArrayList<IGMedia>> callback, int count, String maxId) {
        // The query begins with "&" because get appends it after "?access_token=..."; count 20 and
        // maxId "12_34" give "&count=20&max_id=12_34".
        String query = "&count=" + count;
        if (maxId != null)
            query += "&max_id=" + encode(maxId);
        get("v1/users/self/media/recent/", query, new TypeToken<ArrayList<IGMedia>>() {
        }.getType(), callback);
    }

    /**
     * Reads the answer's envelope: "data" (of the given type), "pagination" and, on errors,
     * "meta" with error_type and error_message.
     */
    public final <T> void get(String path, String query, final Type type, final InstagramAPIResponseCallback<T> callback) {
        // This check runs on the calling thread, but the failure still arrives later on the main
        // thread through fail, never during this call.
        if (session == null) {
            fail(callback, new InstagramException("Not signed in to Instagram."));
            return;
        }
        // Example: path "v1/users/self/", token abc and an empty query give BASE_URL +
        // "v1/users/self/?access_token=abc".
        Request request = new Request.Builder()
                .url(BASE_URL + path + "?access_token=" + encode(session.getAccessToken()) + query)
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads, so both handlers below run off the
        // main thread and hand their results over with mainHandler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, cancellations and timeouts land here with only the exception's
                // message; reason stays null.
                fail(callback, new InstagramException(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body on every path, including the early return and
                // parse errors.
                try (ResponseBody body = response.body()) {
                    // The whole body is read into memory before parsing; an answer that is not an
                    // object makes getAsJsonObject throw IllegalStateException, which is caught
                    // below.
                    JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
                    // An HTTP error status, a missing data key and "data": null all count as
                    // failures, so onResponse only follows a non-null data element.
                    if (!response.isSuccessful() || json.get("data") == null || json.get("data").isJsonNull()) {
                        JsonElement meta = json.get("meta");
                        // The API's own message is preferred; error_type becomes the exception's
                        // reason when it is present.
                        if (meta != null && meta.isJsonObject() && meta.getAsJsonObject().has("error_message"))
                            fail(callback, new InstagramException(meta.getAsJsonObject().get("error_message").getAsString(),
                                    meta.getAsJsonObject().has("error_type") ? meta.getAsJsonObject().get("error_type").getAsString() : null));
                        else
                            fail(callback, new InstagramException("Instagram answered " + response.code() + " without data."));
                        return;
                    }
                    // Decoded here on the OkHttp thread, so the main thread only delivers; a
                    // missing pagination key gives a null IGPagInfo.
                    final T data = gson.fromJson(json.get("data"), type);
                    final IGPagInfo pagInfo = gson.fromJson(json.get("pagination"), IGPagInfo.class);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(data, pagInfo);
                        }
                    });
                } catch (JsonParseException | IllegalStateException e) {
                    // Covers malformed JSON, an answer that is not an object, and data whose shape
                    // does not fit type.
                    fail(callback, new InstagramException("Instagram's answer is not readable: " + e.getMessage()));
                }
            }
        });
    }

    /**
     * Every failure path goes through here, so onFailure always runs on the main thread.
     */
    public final void fail(final InstagramAPIResponseCallback<?> callback, final InstagramException exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(exception);
            }
        });
    }

    /**
     * Form encoding: a space becomes "+", so "a b&c" gives "a+b%26c".
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
