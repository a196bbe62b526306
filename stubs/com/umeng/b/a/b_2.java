package com.umeng.b.a;

import android.util.Log;

/**
 * Stands in for the Umeng SDK's logger: debug and error lines to the Android log (a null
 * message is logged as "null").
 */
public class b_2 {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
