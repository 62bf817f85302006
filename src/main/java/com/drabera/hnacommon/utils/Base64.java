package com.drabera.hnacommon.utils;

import java.nio.charset.Charset;

/**
 * Base64 as images are uploaded and as hilagou:// links and share URLs carry their values.
 */
public class Base64 {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Decodes a link value to UTF-8 text. The value may lack its '=' padding (a query value
     * cannot hold '=') and may use the URL-safe '-' and '_'. Null gives "", and a value that
     * cannot be decoded is returned as it is.
     */
    public static String decodeScheme(String value) {
        if (value == null) {
            return "";
        }
        String s = value.trim().replace('-', '+').replace('_', '/').replace("=", "");
        try {
            return new String(android.util.Base64.decode(s, android.util.Base64.NO_PADDING), UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
