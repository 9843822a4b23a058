// Stand-in for the FenteNix device library's InternalStorage (not served by any reachable registry): only
// the members this project calls.
package com.fentenix.device;

import java.io.File;

public final class InternalStorage {

	private final File dir;

	private InternalStorage(File dir) {
		this.dir = dir;
	}

	public static InternalStorage of(File dir) {
		return new InternalStorage(dir);
	}

	/**
	 * 所在分区的可用字节数，目录未知时为0
	 */
	public long getAvailableSize() {
		return dir != null ? dir.getUsableSpace() : 0;
	}
}
