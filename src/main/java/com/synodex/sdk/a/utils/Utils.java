/*
 * getIntSafe parses the trimmed text and gives 0 for null, non-numeric or out-of-range input; for
 * example, " 42 " gives 42 and "4x" gives 0.
 */
package com.synodex.sdk.a.utils;

public class Utils {
    public static int getIntSafe(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
