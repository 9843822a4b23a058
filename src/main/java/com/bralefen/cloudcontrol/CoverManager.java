/*
 * Downloads the cover image into the private cache dir and reports back to one listener.
 * downloadImage writes to a temporary file, and when that file exists after success it deletes the
 * old target, renames the temporary file to cover.jpg and calls the listener with the entry it was
 * given. ControlManager uses the static paths to check for and delete the cached cover, and
 * deleteFile removes files or whole folders.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpTask;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.network.Http;
import com.bralefen.utils.DiskUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

/**
 * Keeps the HTTP client and the listener between downloads, so one instance can serve repeated
 * cover updates.
 */
public class CoverManager {
    private static CoverManager coverManager;

    private Http mHttp = null;
    private HttpTask mHttpTask = null;
    public static final String PATH_TARGET = "cover.jpg";
    public static final String PATH_TEMP = "cover.jpg.bak";
    public static final String POINT_URL_KEY = "cover_point_url";

    public CoverManager() {
    }

    public CoverManager getInstance() {
        if (coverManager == null) {
            coverManager = new CoverManager();
        }
        return coverManager;
    }

    /**
     * Final cover file; ControlManager tests for it to decide whether a download is needed.
     */
    public static synchronized String getDownloadTargetPath() {
        return DiskUtils.getPrivateCacheDir() + "/" + PATH_TARGET;
    }

    /**
     * The download goes here first, so a half-written file never takes the target name.
     */
    public static synchronized String getDownloadTempPath() {
        return DiskUtils.getPrivateCacheDir() + "/" + PATH_TEMP;
    }

    private String tmpPath = null;
    /**
     * An empty url starts no download and calls no listener.
     */
    public void downloadImage(String url, final ControlDBInfo controlDBInfo) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mHttp == null) {
            mHttp = new Http();
        }
        if (TextUtils.isEmpty(tmpPath)) {
            tmpPath = getDownloadTempPath();
        }
        if (mHttpTask != null) {
            mHttpTask.cancel();
        }
        // Clears any earlier temp file before downloading into it.
        CoverManager.deleteFile(tmpPath);
        mHttp.download(url, tmpPath,
                new HttpCallBack<File>() {
                    // A failed download calls no listener, so the target file stays as it was.
                    @Override
                    public void onFailure(HttpException error, String msg,
                                          int errno) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        try {
                            File srcFile = responseInfo.result;
                            // The old target is deleted before the rename so the rename can take
                            // its name.
                            if (srcFile.exists()) {
                                String newPath = getDownloadTargetPath();
                                CoverManager.deleteFile(newPath);
                                File newFile = new File(newPath);
                                srcFile.renameTo(newFile);
                                // The listener runs only after the rename, so it can rely on the
                                // file being at the target path.
                                if (mDownloadListener != null) {
                                    mDownloadListener.onSuccess(controlDBInfo);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Deletes folders depth-first, so each is empty before its own delete; a path that does not
     * exist is left alone.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                if (file.listFiles().length > 0) {
                    for (File tmpFile : file.listFiles()) {
                        deleteFile(tmpFile.getAbsolutePath());
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * Shared by every download of this instance; setting it replaces the previous listener.
     */
    DownloadListener mDownloadListener = null;

    /**
     * 设置下载监听器
     *
     * @param dListener 下载成功后的监听器
     */
    public void setDownloadListener(DownloadListener dListener) {
        mDownloadListener = dListener;
    }

    /**
     * Single callback for a completed cover download; it receives the same entry passed to
     * downloadImage.
     */
    public interface DownloadListener {
        public void onSuccess(ControlDBInfo info);
    }
}
