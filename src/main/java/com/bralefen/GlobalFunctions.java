/*
 * Static helpers used across the app for the private storage directory, writing bytes or bitmaps
 * to files, and the like-heart visuals. GetHeartType turns two strings into a heart type.
 * GetBitmapLove uses that type as an index into HEART_COLORS and draws and caches one bitmap per
 * index. The heart cache and the red-packet typeface are process-wide static state, and their
 * synchronized accessors make concurrent callers share one instance.
 */
package com.bralefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.bralefen.plugin.R;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GlobalFunctions {

    /**
     * 点赞爱心/昵称底色的种类数，GetHeartType 返回 1..HEART_TYPE_COUNT，0 留给游客
     */
    public static final int HEART_TYPE_COUNT = 8;

    // 下标即 GetHeartType 的返回值；0 为游客/默认
    private static final int[] HEART_COLORS = {
            0xFFFF5A7D, 0xFFFF4F4F, 0xFFFF9A2E, 0xFFFFD02E, 0xFF8BD63A,
            0xFF2ED3C6, 0xFF3AA7FF, 0xFF8C6BFF, 0xFFF05AD8
    };

    /**
     * Heart bitmaps keyed by color index; every caller gets the same bitmap, which is redrawn only
     * when it is missing or recycled.
     */
    private static final SparseArray<Bitmap> sHeartBitmaps = new SparseArray<Bitmap>();
    private static Typeface sRedPackageNumberTypeface;

    /**
     * 应用私有文件目录（外部私有目录，没有时用内部 files），末尾带分隔符
     */
    public static String GetAppDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly, as in
        // GetAppDir(context) + "cover.jpg".
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 把数据写入文件（覆盖）
     */
    public static void SaveDataToFile(byte[] data, String path) {
        FileOutputStream out = null;
        try {
            // Opening the stream truncates any existing file. If the parent directory is missing
            // or the write fails, the IOException is only printed and the caller gets no signal.
            out = new FileOutputStream(path);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the descriptor even after a failed write; errors from
            // close are ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 图片存为 jpg
     */
    public static void savePic(Bitmap bitmap, String path) {
        BitmapUtils.writeToFile(bitmap, new File(path), 90);
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    /**
     * 由两个字符串（用户 id 与直播 id 等）算出固定的爱心种类 1..HEART_TYPE_COUNT：同一用户在同一直播里总是同一种
     */
    public static int GetHeartType(String first, String second) {
        String key = first + "_" + second;
        // Masking the sign bit keeps a negative hashCode from giving a negative remainder, so the
        // result is always 1..8 and never the tourist value 0. Example: "a" and "b" make the key
        // "a_b", whose hash is 96260; 96260 % 8 = 4, so the type is 5. Null arguments are
        // concatenated as "null" and do not throw.
        return (key.hashCode() & 0x7fffffff) % HEART_TYPE_COUNT + 1;
    }

    /**
     * heartType 对应颜色的爱心图（30dp），按种类缓存
     */
    public static synchronized Bitmap GetBitmapLove(int heartType) {
        // Any type outside the color table (negative, or 9 and above) falls back to index 0. Types
        // from GetHeartType (1..8) always map to their own color.
        int index = heartType >= 0 && heartType < HEART_COLORS.length ? heartType : 0;
        Bitmap bitmap = sHeartBitmaps.get(index);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = drawHeart(DisplayUtils.dip2px(30), HEART_COLORS[index]);
            sHeartBitmaps.put(index, bitmap);
        }
        return bitmap;
    }

    /**
     * Draws a filled, anti-aliased heart into a transparent ARGB bitmap of size by size pixels.
     * Every control point is a fraction of size, so the shape scales with the bitmap.
     */
    private static Bitmap drawHeart(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float w = size;
        Path path = new Path();
        // Starts at the bottom tip at 0.5 and 0.9 of size, which is (45, 81) for a 90px bitmap.
        // The curves run up to the left lobe, down into the centre notch at (0.5, 0.25), over the
        // right lobe and back to the tip.
        path.moveTo(w / 2, w * 0.9f);
        path.cubicTo(w * 0.05f, w * 0.6f, w * 0.0f, w * 0.25f, w * 0.25f, w * 0.12f);
        path.cubicTo(w * 0.38f, w * 0.06f, w * 0.48f, w * 0.14f, w / 2, w * 0.25f);
        path.cubicTo(w * 0.52f, w * 0.14f, w * 0.62f, w * 0.06f, w * 0.75f, w * 0.12f);
        path.cubicTo(w * 1.0f, w * 0.25f, w * 0.95f, w * 0.6f, w / 2, w * 0.9f);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * 去掉换行符
     */
    public static String RemoveReturnChar(String text) {
        // Null is returned unchanged rather than throwing.
        if (text == null) {
            return null;
        }
        // CR and LF are removed with nothing put in their place, so "a" followed by CRLF and "b"
        // becomes "ab".
        return text.replace("\r", "").replace("\n", "");
    }

    /**
     * 红包金额数字用的字体（系统窄体粗体）
     */
    public static synchronized Typeface GetGlobalRedPackageNumber() {
        if (sRedPackageNumberTypeface == null) {
            sRedPackageNumberTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        }
        return sRedPackageNumberTypeface;
    }

    /**
     * 游客头像的图片资源
     */
    public static int getTouristHeadIconByUserId(String uid) {
        // The uid is not used, so every tourist gets the same drawable.
        return R.drawable.head_default;
    }

    public static Bitmap readTouristHeadBitMap(Context context, String uid) {
        Drawable drawable = context.getResources().getDrawable(getTouristHeadIconByUserId(uid));
        // For a BitmapDrawable, the drawable's own bitmap is returned and no new bitmap is
        // created.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawable types are rasterized. A side with no intrinsic size (reported as 0 or
        // less) gets 40dp.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DisplayUtils.dip2px(40);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DisplayUtils.dip2px(40);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
