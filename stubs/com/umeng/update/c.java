/*
 * Every call returns immediately.
 */
package com.umeng.update;

import android.content.Context;

/**
 * Stands in for the Umeng update SDK's update check (ui/PageHome). The update server can't be
 * had, so it checks nothing.
 */
public class c {
    public static void c(Context context) {
    }
}
