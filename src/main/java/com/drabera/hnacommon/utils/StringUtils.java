/*
 * One static helper that gives callers text they need not null-check.
 */
package com.drabera.hnacommon.utils;

public class StringUtils {

    /**
     * null becomes "".
     */
    public static String formatNull(String s) {
        return s == null ? "" : s;
    }
}
