/*
 * Builds a Volley cache entry on fixed lifetimes, so a response is cached for set times whatever
 * its own cache headers say.
 */
package services;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class WebServiceCache {

    public Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        // Stays 0 when the response has no Date header.
        long serverDate = 0;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        //time in milliseconds that you want to cache the data
        long cacheExpired = 3 * 60 * 1000; //3 minutes

        // With now = T, softTtl is T + 180,000 ms and ttl is T + 86,400,000 ms: Volley serves the
        // entry straight from cache for three minutes, then serves it while refreshing until a day
        // has passed.
        long softExpire = now + cacheExpired;
        long ttl = now + 24 * 60 * 60 * 1000; //1 day

        // parseCacheHeaders returns null when the headers forbid caching; a blank entry is built
        // instead, and the fixed times below override whatever it parsed.
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            entry = new Cache.Entry();
        }
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }
}
