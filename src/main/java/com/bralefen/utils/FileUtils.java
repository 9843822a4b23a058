/*
 * Builds file and directory paths for pictures, captures, share images and report screenshots,
 * creating directories where needed through ensureDir, and wraps copying, deleting and gallery
 * scanning. Most paths join the string from GlobalFunctions.GetAppDir directly to a name, so they
 * assume that string ends in a separator. The directory helpers differ in whether the returned
 * string ends with a separator, so callers must join file names to match.
 */
package com.bralefen.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.bralefen.GlobalFunctions;
import com.bralefen.base.BaseApplication;
import com.qihoo.sdk.report.internal.FileUtils2;

import java.io.File;

/**
 * 截图、分享图、拍照等文件的存放位置。应用私有的文件都在 GlobalFunctions.GetAppDir 下
 */
public class FileUtils {

    private static final String PICTURE_FOLDER_NAME = "bralefen";

    /**
     * 系统相册里本应用的目录（DCIM/bralefen），末尾不带分隔符
     */
    public static String getPictureFolder() {
        // Lives in the shared public DCIM directory rather than app storage; a mkdirs failure is
        // ignored and the path is returned anyway.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), PICTURE_FOLDER_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 直播中自动截取的礼物截图目录，末尾带分隔符
     */
    public static String getCaptureFilePath(Context context) {
        // ensureDir returns a path with no trailing separator, so one is appended here for callers
        // that concatenate a file name.
        return ensureDir(GlobalFunctions.GetAppDir(context) + "capture") + File.separator;
    }

    /**
     * 分享缩略图目录，末尾不带分隔符
     */
    public static String getThumbFileFloder(Context context) {
        return ensureDir(GlobalFunctions.GetAppDir(context) + "thumb");
    }

    /**
     * 分享图片（固定文件，每次覆盖）
     */
    public static String getShareFilePath(Context context) {
        return GlobalFunctions.GetAppDir(context) + "share.jpg";
    }

    /**
     * 播放器截屏，用来合成分享图
     */
    public static String getShareFileScreenPath(Context context) {
        return GlobalFunctions.GetAppDir(context) + "share_screen.jpg";
    }

    /**
     * 举报截图，name 如 "reportscreen1.jpg"
     */
    public static String getReportFilePath(Context context, String name) {
        return ensureDir(GlobalFunctions.GetAppDir(context) + "report") + File.separator + name;
    }

    /**
     * 一个新的 jpg 文件路径（旋转后的封面照片）
     */
    public static String getTakePictureFilePath(Context context) {
        return GlobalFunctions.GetAppDir(context) + "picture_" + System.currentTimeMillis() + ".jpg";
    }

    public static void copyFile(File src, File dst) {
        FileUtils2.copyFile(src.getAbsolutePath(), dst.getAbsolutePath());
    }

    /**
     * 删除文件，目录则递归删除
     */
    public static void deleteFile(File file) {
        com.qihoo.utils.FileUtils.delete(file);
    }

    /**
     * 通知媒体库扫描新文件，使其出现在相册里
     */
    public static void updateGallery(String path) {
        // No MIME types or completion callback are passed, so the caller is not told when the scan
        // finishes.
        MediaScannerConnection.scanFile(BaseApplication.getContext(), new String[]{path}, null, null);
    }

    private static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
