/*
 * Drops debug messages and sends error messages to Android's log through Log.e.
 */
package com.talrarel.evs.util;

import android.util.Log;

public class Logger {
	
	public static void logDebug(String tag, String message) {
	}
	
	public static void logError(String tag, String message) {
		Log.e(tag, message);
	}	
}
