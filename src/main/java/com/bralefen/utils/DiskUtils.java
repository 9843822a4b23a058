/*
 * Returns paths under the application's private cache directory and creates a danmaku subdirectory
 * on demand; a failed mkdirs is not reported, and the path is still returned.
 */
package com.bralefen.utils;

import java.io.File;

import com.bralefen.base.BaseApplication;

/**
 * 应用私有缓存目录（返回的路径末尾不带分隔符）
 */
public class DiskUtils {

    public static String getPrivateCacheDir() {
        return BaseApplication.getContext().getCacheDir().getAbsolutePath();
    }

    /**
     * 回放弹幕的缓存目录
     */
    public static String getDanmakuCacheDir() {
        File dir = new File(getPrivateCacheDir(), "danmaku");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
