// Stand-in for the FenteNix SDK's LogUtils (not served by any reachable registry): only the members this
// project calls.
package com.fentenix.utils;

import android.util.Log;

public final class LogUtils {

	private static final String TAG = "FenteNix";

	private LogUtils() {
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
