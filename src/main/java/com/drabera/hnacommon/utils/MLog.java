/*
 * Wraps android.util.Log at the debug and error levels behind the TXConfig.DEBUG switch.
 */
package com.drabera.hnacommon.utils;

import android.util.Log;

import com.drabera.hnacommon.TXConfig;

/**
 * Logs only while TXConfig.DEBUG is on.
 */
public class MLog {

    public static void d(String tag, String msg) {
        if (TXConfig.DEBUG) {
            // String.valueOf turns a null msg into the text "null" before it is logged.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (TXConfig.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
