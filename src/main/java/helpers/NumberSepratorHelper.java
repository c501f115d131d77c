/*
 * Thousands-grouped formatting of whole numbers for price labels, fixed to US separators.
 */
package helpers;

import java.util.Locale;

/**
 * Formats prices for display.
 */
public class NumberSepratorHelper {

    /**
     * Groups the digits by thousands with commas, in Latin digits whatever the device locale:
     * 1250000 gives "1,250,000" and -5 gives "-5".
     */
    public static String seprate(long number) {
        return String.format(Locale.US, "%,d", number);
    }
}
