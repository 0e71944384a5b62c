/*
 * Logging helpers that write at error level. print_params writes one "key = value" line per map
 * entry, and an empty map writes nothing.
 */
package com.dalviria.swc;

import android.util.Log;

import java.util.Map;

public class Test {

    public static void err(String tag, String message) {
        Log.e(tag, message);
    }

    public static void print_params(String tag, Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            Log.e(tag, param.getKey() + " = " + param.getValue());
        }
    }
}
