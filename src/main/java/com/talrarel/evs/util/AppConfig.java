/*
 * Holds one static check of the platform level, true on API 14 and above.
 */
package com.talrarel.evs.util;

import android.os.Build;

public class AppConfig {

	/** The device default light dialog theme exists from SDK 14 (ICE_CREAM_SANDWICH). */
	public static boolean isSdkVersionSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
