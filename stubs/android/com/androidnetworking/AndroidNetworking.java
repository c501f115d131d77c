// Stand-in for Fast Android Networking's com.androidnetworking.AndroidNetworking, written from this
// app's calls: multipart uploads sent with okhttp, cancelled by tag.
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Entry point: holds the shared okhttp client and the running calls, so cancel(tag) can stop them.
 */
public final class AndroidNetworking {

    private static OkHttpClient client;
    private static Handler mainHandler;
    private static final List<ANRequest> runningRequests = new ArrayList<>();

    private AndroidNetworking() {
    }

    /**
     * Creates the shared client. Calling it again keeps the client already made.
     */
    public static synchronized void initialize(Context context) {
        // The context is not used here; the library's initialize uses it to set up its disk cache
        // and request queue.
        if (client == null) {
            client = new OkHttpClient();
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Starts building a multipart POST to url.
     */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    /**
     * Stops every running request made with this tag; each one reports a cancelled ANError.
     */
    public static void cancel(Object tag) {
        List<ANRequest> toCancel = new ArrayList<>();
        synchronized (runningRequests) {
            for (ANRequest request : runningRequests) {
                if (tag != null && tag.equals(request.getTag())) {
                    toCancel.add(request);
                }
            }
        }
        for (ANRequest request : toCancel) {
            request.cancel();
        }
    }

    static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    static void addRunning(ANRequest request) {
        synchronized (runningRequests) {
            runningRequests.add(request);
        }
    }

    static void removeRunning(ANRequest request) {
        synchronized (runningRequests) {
            runningRequests.remove(request);
        }
    }
}
