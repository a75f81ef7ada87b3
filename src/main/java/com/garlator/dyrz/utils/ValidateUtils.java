/*
 * Checks a resident identity number in three stages: format, embedded birth date and weighted
 * checksum, returning false at the first failure.
 */
package com.garlator.dyrz.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Resident identity card numbers (GB 11643): 18 characters, a real birth date, the MOD 11-2 check digit. */
public class ValidateUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    public static boolean validateIdentityCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            // Characters 7 to 14 hold the birth date; non-lenient parsing rejects impossible dates
            // such as 20230230, and dates in the future or before 1900 also fail.
            if (birth.after(new Date()) || birth.before(format.parse("19000101"))) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits modulo 11 indexes CHECK_DIGITS; a remainder of 2
        // requires X, in either case.
        return Character.toUpperCase(id.charAt(17)) == CHECK_DIGITS.charAt(sum % 11);
    }
}
