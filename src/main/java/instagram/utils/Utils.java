/*
 * URL helper: splitQuery decodes a query string or fragment into an ordered map of its keys and
 * values.
 */
package instagram.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Utils {

    /**
     * Splits "a=1&b=2" (a query string or a URL fragment) into its decoded keys and values, in
     * order. A key without "=" maps to an empty string.
     */
    public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> pairs = new LinkedHashMap<>();
        // Example: "access_token=a%2Bb&x&&y=" gives access_token to "a+b", x to "" and y to "";
        // the empty piece between && is skipped.
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            // Only the first "=" splits, so "k=a=b" maps k to "a=b"; a repeated key keeps its last
            // value.
            int index = pair.indexOf('=');
            if (index < 0)
                pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
            else
                pairs.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
        }
        return pairs;
    }
}
