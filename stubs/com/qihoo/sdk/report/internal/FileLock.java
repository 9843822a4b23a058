// Stand-in for the Qihoo statistics SDK's FileLock (not served by any reachable registry): only the
// members this project calls. A lock file in the data directory, held with a FileChannel lock against
// other processes and with an in-process lock against other threads of this one.
package com.qihoo.sdk.report.internal;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class FileLock {

    private static final HashMap<String, ReentrantLock> LOCKS = new HashMap<String, ReentrantLock>();

    private final File lockFile;
    private final ReentrantLock localLock;
    private RandomAccessFile raf;
    private java.nio.channels.FileLock channelLock;
    private boolean locked;

    public FileLock(String dir) {
        File parent = new File(dir);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        lockFile = new File(parent, ".lock");
        String key = lockFile.getAbsolutePath();
        synchronized (LOCKS) {
            ReentrantLock lock = LOCKS.get(key);
            if (lock == null) {
                lock = new ReentrantLock();
                LOCKS.put(key, lock);
            }
            localLock = lock;
        }
    }

    public void lock() throws IOException {
        localLock.lock();
        locked = true;
        if (raf == null) {
            raf = new RandomAccessFile(lockFile, "rw");
        }
        FileChannel channel = raf.getChannel();
        channelLock = channel.lock();
    }

    public void unlock() {
        if (channelLock != null) {
            try {
                channelLock.release();
            } catch (IOException e) {
                CommonUtils.logError("QHFile", "", e);
            }
            channelLock = null;
        }
        if (locked) {
            locked = false;
            localLock.unlock();
        }
    }

    public void close() {
        CommonUtils.closeQuietly(raf);
        raf = null;
    }
}
