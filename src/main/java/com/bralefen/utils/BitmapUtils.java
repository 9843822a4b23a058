/*
 * Bitmap helpers for photos and captures: reading files upright by EXIF orientation, drawing views
 * and video frames into composite images, and scaling and saving JPEGs. It also holds the image
 * loader's display options for each kind of image. The file helpers chain together:
 * writeRotateFileByPath reads through getRotateBitmapByPath, which decodes with DecodeFile and
 * rotates by getBitmapDegree, then saves with writeToFile. Intermediate bitmaps created along the
 * way are recycled once they are written or replaced.
 */
package com.bralefen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.view.View;

import com.bralefen.plugin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    // 保存截图时的最大宽度，超过时按比例缩小
    private static final int MAX_STORE_WIDTH = 720;

    /**
     * Width and height as displayed, after EXIF rotation.
     */
    public static class BitmapWH {
        public int m_width;
        public int m_height;
    }

    /**
     * 图片按 EXIF 方向摆正后的宽高
     */
    public static BitmapWH GetBitmapWH(String path) {
        // A bounds-only decode reads the header for the size and allocates no pixel memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        BitmapWH wh = new BitmapWH();
        int degree = getBitmapDegree(path);
        // A 90 or 270 degree turn swaps the axes: a 4000x3000 file tagged ROTATE_90 reports 3000
        // wide and 4000 high.
        if (degree == 90 || degree == 270) {
            wh.m_width = options.outHeight;
            wh.m_height = options.outWidth;
        } else {
            wh.m_width = options.outWidth;
            wh.m_height = options.outHeight;
        }
        return wh;
    }

    /**
     * EXIF 里的旋转角度：0、90、180 或 270
     */
    public static int getBitmapDegree(String path) {
        // Flipped or transposed orientations, a missing tag and an unreadable file all map to 0.
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 读取图片并按 EXIF 角度摆正；读不出时返回 null
     */
    public static Bitmap getRotateBitmapByPath(String path) {
        Bitmap bitmap = DecodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int degree = getBitmapDegree(path);
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself, so the original is recycled only when a new
        // bitmap was made.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 把 src 摆正后写到 dst（jpg）
     */
    public static boolean writeRotateFileByPath(String src, String dst) {
        Bitmap bitmap = getRotateBitmapByPath(src);
        if (bitmap == null) {
            return false;
        }
        // Quality 100 keeps the rewritten copy as close to the source as JPEG allows.
        boolean result = writeToFile(bitmap, new File(dst), 100);
        bitmap.recycle();
        return result;
    }

    public static Bitmap DecodeFile(String path) {
        try {
            // Decodes at full size; running out of memory gives null, the same as an unreadable
            // file.
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 把 View 当前的样子画成一张 Bitmap；View 还没有尺寸时返回 null
     */
    public static Bitmap convertViewToBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps any transparency; draw renders what the view shows now, at its current
        // size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 视频画面在下、界面在上合成一张截图。画面按界面大小等比放大铺满并居中裁剪（与播放/预览时一致）；
     * 没有界面图时大小取画面本身。recycleFrame 为 true 时合成后回收 videoFrame
     */
    public static Bitmap compoundCaptureBitmap(Bitmap videoFrame, Bitmap uiBitmap, boolean recycleFrame) {
        if (videoFrame == null || videoFrame.isRecycled()) {
            return null;
        }
        // The output takes the UI bitmap's size so the overlay lines up pixel for pixel, and the
        // frame is scaled to match it.
        int width = uiBitmap != null ? uiBitmap.getWidth() : videoFrame.getWidth();
        int height = uiBitmap != null ? uiBitmap.getHeight() : videoFrame.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The source rect is a centered crop with the output's aspect ratio and the destination is
        // the whole output, so the frame covers it with no bars.
        canvas.drawBitmap(videoFrame, centerCropRect(videoFrame.getWidth(), videoFrame.getHeight(), width, height),
                new Rect(0, 0, width, height), null);
        if (uiBitmap != null && !uiBitmap.isRecycled()) {
            canvas.drawBitmap(uiBitmap, 0, 0, null);
        }
        // The frame is recycled after drawing, whether or not a UI bitmap was present.
        if (recycleFrame) {
            videoFrame.recycle();
        }
        return result;
    }

    // 源图中按目标宽高比居中截取的区域
    private static Rect centerCropRect(int srcW, int srcH, int dstW, int dstH) {
        // Compares aspect ratios by cross-multiplying in long to avoid int overflow. For a
        // 1920x1080 source and a 720x1280 target, 2457600 > 777600, so w = 1080*720/1280 = 607 and
        // left = (1920-607)/2 = 656, giving a crop from x 656 to 1263 at full height.
        if ((long) srcW * dstH > (long) dstW * srcH) {
            int w = (int) ((long) srcH * dstW / dstH);
            int left = (srcW - w) / 2;
            return new Rect(left, 0, left + w, srcH);
        } else {
            // If the source is taller or has the same ratio, the full width is kept and the height
            // is cropped; equal ratios give back the whole image.
            int h = (int) ((long) srcW * dstH / dstW);
            int top = (srcH - h) / 2;
            return new Rect(0, top, srcW, top + h);
        }
    }

    /**
     * 直播结束页的分享图：以背景图为底、大小为背景图大小，顶部信息画在最上方，附加的提示画在最下方
     */
    public static Bitmap toConformBitmap(Bitmap top, Bitmap append, Bitmap background) {
        if (background == null) {
            return null;
        }
        int width = background.getWidth();
        int height = background.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Layers are drawn background, then top, then append, so later ones cover earlier ones;
        // anything larger than the background is clipped.
        canvas.drawBitmap(background, 0, 0, null);
        if (top != null) {
            canvas.drawBitmap(top, 0, 0, null);
        }
        if (append != null) {
            // Bottom-aligned: an append 200 high on a 1280-high background starts at y 1080.
            canvas.drawBitmap(append, 0, height - append.getHeight(), null);
        }
        return result;
    }

    /**
     * 宽度超过 720 像素时等比缩小，然后存为 jpg（质量 90）
     */
    public static boolean scaleBitmapAndStore(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        Bitmap store = bitmap;
        // A 1080x1920 image scales to 720x1280; max(height, 1) keeps a very wide, short image from
        // getting zero height.
        if (bitmap.getWidth() > MAX_STORE_WIDTH) {
            int height = (int) ((long) bitmap.getHeight() * MAX_STORE_WIDTH / bitmap.getWidth());
            store = Bitmap.createScaledBitmap(bitmap, MAX_STORE_WIDTH, Math.max(height, 1), true);
        }
        boolean result = writeToFile(store, new File(path), 90);
        // Only the scaled copy is recycled; the caller's bitmap is left untouched.
        if (store != bitmap) {
            store.recycle();
        }
        return result;
    }

    /**
     * 存为 jpg，必要时先建好父目录
     */
    public static boolean writeToFile(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if the directory is still missing, opening the stream
        // below throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result is compress's own return value; errors on open or flush are caught below
            // and give false.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed in finally so the stream is released on every path; close errors are ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 头像
     */
    public static DisplayImageOptions getHeaderImageOptions() {
        // One default avatar covers loading, an empty URL and failure; RGB_565 uses two bytes per
        // pixel and has no alpha.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_default)
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 本地照片预览（开播封面），不缓存，按 EXIF 摆正
     */
    public static DisplayImageOptions getPhotoReviewOptions() {
        // Nothing is cached, so each preview decodes the file again and a replaced photo at the
        // same path shows its new content.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 直播封面（观看页背景、加载页、结束页）
     */
    public static DisplayImageOptions getWatchesImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 聊天里的动图，保留透明通道
     */
    public static DisplayImageOptions getGifImageOptions() {
        // ARGB_8888 keeps alpha at four bytes per pixel; no placeholder images are set.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * 礼物图标，保留透明通道
     */
    public static DisplayImageOptions getGiftListImageoptions() {
        // Returns the same settings as the GIF options, built fresh on each call.
        return getGifImageOptions();
    }

    /**
     * 相册目录的封面缩略图（本地文件）
     */
    public static DisplayImageOptions getVideoImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 选图列表里 path 这张图的缩略图：按 EXIF 摆正，居中裁成 width x height 后放进内存缓存
     */
    public static DisplayImageOptions getPickerImageoptions(String path, final int width, final int height) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // The pre-processor runs before the bitmap enters the memory cache, so the
                        // cache holds the cropped thumbnail; OPTIONS_RECYCLE_INPUT recycles the
                        // full decoded bitmap after cropping.
                        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }
                })
                .build();
    }
}
