package base;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import instagram.engine.InstagramEngine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import models.SignupResponse;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;

import server.ShopServer;

import utils.HandlerUrl;

/**
 * Base of the app's tests: points the app's server settings at the shop server stand-in on this
 * machine, and runs the main looper while the app waits for the network.
 */
public abstract class AppTest {

    public static ShopServer server;

    @Before
    public void pointAtServer() {
        if (server == null) {
            server = ShopServer.start(0);
        }
        ApiClient.changeApiBaseUrl("http://127.0.0.1:" + server.getPort() + "/api/");
        HandlerUrl.BASE_URL = "http://127.0.0.1:" + server.getPort();
        InstagramEngine.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/instagram/";
    }

    /**
     * Signs a new user up on the server through the app's own API service and keeps the session
     * as the sign-up screen does, so a test can start behind the sign-in.
     */
    public static SignupResponse.SignupDetails signedIn() {
        Map<String, String> data = new HashMap<>();
        data.put("name", "سارا");
        data.put("family", "رضایی");
        data.put("email", "user" + (++users) + "." + System.nanoTime() + "@example.com");
        data.put("password", "secret123");
        try {
            SignupResponse.SignupDetails value = ApiClient.createService(ApiNewWebService.class)
                    .signUp("user/signUp", data).execute().body().getValue();
            AppConfig.setAuthId(value.getAuthId());
            AppConfig.setSessionId(value.getSessionId());
            AppConfig.setEmail(data.get("email"));
            G.preferences.edit().putInt("register_level", 1).putInt("user_id", value.getUser().getUserId()).apply();
            return value;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static int users;

    /** The session query every call behind the sign-in carries. */
    public static Map<String, String> session() {
        Map<String, String> params = new HashMap<>();
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("ASPSESSID", AppConfig.getSessionId());
        return params;
    }

    /** Lets the app's calls still on the wire finish, so their answers can't reach the next test. */
    @After
    public void letTheNetworkSettle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (ApiClient.httpClient.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        if (plainClient != null) {
            ApiClient.httpClient = plainClient;
            plainClient = null;
        }
    }

    private static OkHttpClient plainClient;

    /**
     * The app's next request whose path ends in name (lower case) waits until the returned latch
     * is opened, as a slow answer; with drop set it then fails as a lost connection. Later
     * requests go through.
     */
    public static CountDownLatch holdNext(String name, boolean drop) {
        CountDownLatch open = new CountDownLatch(1);
        AtomicBoolean held = new AtomicBoolean();
        if (plainClient == null) {
            plainClient = ApiClient.httpClient;
        }
        ApiClient.httpClient = plainClient.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().toLowerCase().endsWith(name) && !held.getAndSet(true)) {
                try {
                    open.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                if (drop) {
                    throw new IOException("connection lost");
                }
            }
            return chain.proceed(chain.request());
        }).build();
        return open;
    }

    /** Runs the main looper until the app has a request whose path ends in name on the wire. */
    public static void sending(String name) {
        waitFor(() -> ApiClient.httpClient.dispatcher().runningCalls().stream()
                .anyMatch(call -> call.request().url().encodedPath().toLowerCase().endsWith(name)));
    }

    /** Runs the main looper until the app's calls, the token check's among them, have answered. */
    public static void answered() {
        long started = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - started > 300
                && ApiClient.httpClient.dispatcher().runningCallsCount() + ApiClient.httpClient.dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds; answers come back on other threads. */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Starts the activity that the app last asked to start, as Android would. */
    public static Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
