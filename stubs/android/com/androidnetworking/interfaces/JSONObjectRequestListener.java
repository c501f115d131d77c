// Stand-in for Fast Android Networking's com.androidnetworking.interfaces.JSONObjectRequestListener,
// written from this app's calls.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

/**
 * Receives the reply of a request on the main thread: either the JSON object or the error.
 */
public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError anError);
}
