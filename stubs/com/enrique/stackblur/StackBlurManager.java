// Stand-in for the StackBlur library's StackBlurManager (not served by any reachable registry):
// only the members this project calls; blurs for real (a triangle-weighted blur made of two box passes per axis).
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {

    private final Bitmap mImage;

    public StackBlurManager(Bitmap image) {
        mImage = image;
    }

    /** 返回按 radius 模糊后的新位图，原图不变 **/
    public Bitmap process(int radius) {
        int w = mImage.getWidth();
        int h = mImage.getHeight();
        int[] pixels = new int[w * h];
        mImage.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            // The public library runs a real stack blur at the full radius; this stub approximates
            // it by halving the radius for each box, so two passes of width 2*half+1 spread as
            // far: radius 8 gives half 4, boxes 9 wide and a 17-pixel triangle, like stack blur's
            // 2*8+1.
            int half = Math.max(1, radius / 2);
            int[] tmp = new int[w * h];
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, tmp, w, h, half, true);
                boxBlur(tmp, pixels, w, h, half, false);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** 一维滑动窗口均值，边缘取最近像素；horizontal 为 false 时按列 **/
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, len) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (int) (sa / div) << 24 | (int) (sr / div) << 16
                        | (int) (sg / div) << 8 | (int) (sb / div);
                int out = src[base + clamp(i - r, len) * step];
                int in = src[base + clamp(i + r + 1, len) * step];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
