/*
 * Decodes a saved video frame, layers a UI bitmap over it via BitmapUtils, and writes the result
 * with quality 90.
 */
package com.bralefen.utils;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 播放器截屏与界面合成分享图
 */
public class ScreentShotUtil {

    /**
     * 读入 srcScreenPath 的视频截屏，把 foreBitmap（界面）盖在上面，存到 dstPath；成功返回 true
     */
    public static boolean overlayViewBitmap(Bitmap foreBitmap, String srcScreenPath, String dstPath) {
        Bitmap screen = BitmapUtils.DecodeFile(srcScreenPath);
        if (screen == null) {
            return false;
        }
        Bitmap result = BitmapUtils.compoundCaptureBitmap(screen, foreBitmap, true);
        if (result == null) {
            return false;
        }
        boolean suc = BitmapUtils.writeToFile(result, new File(dstPath), 90);
        // The composed bitmap is recycled whether or not the write succeeded; foreBitmap is left
        // to the caller.
        result.recycle();
        return suc;
    }
}
