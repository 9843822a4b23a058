// Stand-in for the FenteNix device library's ExternalStorage (not served by any reachable registry): only
// the members this project calls.
package com.fentenix.device;

import android.os.Environment;

import java.io.File;

public final class ExternalStorage {

	private static ExternalStorage instance;

	private ExternalStorage() {
	}

	public static synchronized ExternalStorage getInstance() {
		if (instance == null) {
			instance = new ExternalStorage();
		}
		return instance;
	}

	/**
	 * 外部存储的可用字节数，未挂载时为0
	 */
	public long getAvailableSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		File dir = Environment.getExternalStorageDirectory();
		return dir != null ? dir.getUsableSpace() : 0;
	}
}
