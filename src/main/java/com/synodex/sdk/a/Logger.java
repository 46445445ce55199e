/*
 * d logs msg at debug level under tag when tag is a String, and otherwise under the simple class
 * name of tag's class; a null tag throws.
 */
package com.synodex.sdk.a;

import android.util.Log;

public class Logger {
    public static void d(Object tag, Object msg) {
        Log.d(tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), String.valueOf(msg));
    }
}
