/*
 * Forwards error-level messages to Android's Log.e under the given tag.
 */
package com.talvefen.gamingchair.utils;

import android.util.Log;

public class LogerUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
