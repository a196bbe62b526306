package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.a.a_2;

/**
 * Stands in for the Umeng push SDK's tracker. The statistics server can't be had, so a message
 * click is only written to the log.
 */
public class UTrack {
    private static UTrack instance;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(a_2 msg) {
        Log.i("UTrack", "message clicked: " + msg.g);
    }
}
