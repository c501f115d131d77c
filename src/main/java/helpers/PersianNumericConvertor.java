/*
 * Converts the ASCII digits in a string to Persian digits by indexing a ten-entry table with the
 * digit's offset from '0'.
 */
package helpers;

import android.content.Context;

/**
 * Shows numbers in Persian digits.
 */
public class PersianNumericConvertor {

    /**
     * Index i holds the Persian form of Latin digit i, so the order must stay 0 through 9.
     */
    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    /**
     * Replaces each Latin digit 0-9 with its Persian digit and keeps every other character, so
     * "021-88" gives "۰۲۱-۸۸". context is not used.
     */
    public static String engToPersian(String text, Context context) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII 0-9 match; Arabic-Indic digits and digits that are already Persian pass
            // through unchanged.
            if (c >= '0' && c <= '9')
                builder.append(PERSIAN_DIGITS[c - '0']);
            else
                builder.append(c);
        }
        return builder.toString();
    }
}
