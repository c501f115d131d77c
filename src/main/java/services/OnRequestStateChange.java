package services;

import com.android.volley.VolleyError;

/**
 * Request lifecycle callbacks; T is the parsed response type handed to onResponse.
 */
public interface OnRequestStateChange<T> {

    //--------< methods >--------

    /**
     * Callback on error
     */
    void onError(VolleyError error);

    /**
     * Callback on success
     */
    void onResponse(T response);

    void onStart();
}
