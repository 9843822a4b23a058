/*
 * Converts a YV12 camera frame into one ARGB int per pixel, using fixed-point arithmetic.
 */
package com.bralefen.live;

/**
 * 相机YV12预览帧转ARGB像素
 */
public class YuvToRGB {

    /**
     * YV12：先是Y平面，再是V平面、U平面（各为Y的1/4）。
     * 按Android的YV12约定，Y行宽对齐到16，V/U行宽为Y行宽一半再对齐到16。
     *
     * @return width*height个0xAARRGGBB像素
     */
    public static int[] YV12ToRGB(byte[] yv12, int width, int height) {
        // Rounds the row stride up to a multiple of 16. For width 360, yStride is 368 and uvStride
        // is (184+15)/16*16 = 192.
        int yStride = (width + 15) / 16 * 16;
        int uvStride = (yStride / 2 + 15) / 16 * 16;
        int ySize = yStride * height;
        // The byte array must hold at least ySize + 2*uvSize bytes; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        int uvSize = uvStride * height / 2;
        int vOffset = ySize;
        int uOffset = ySize + uvSize;

        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            int yRow = j * yStride;
            // Each chroma row serves two luma rows, and each chroma sample serves two columns via
            // i >> 1.
            int uvRow = (j >> 1) * uvStride;
            for (int i = 0; i < width; i++) {
                int y = (0xff & yv12[yRow + i]) - 16;
                // Luma values below 16 are clamped so they cannot produce negative brightness.
                if (y < 0) {
                    y = 0;
                }
                int v = (0xff & yv12[vOffset + uvRow + (i >> 1)]) - 128;
                int u = (0xff & yv12[uOffset + uvRow + (i >> 1)]) - 128;

                // These are BT.601 coefficients scaled by 1024, for example 1.164*1024 ≈ 1192, so
                // the results carry ten fractional bits.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                // 262143 is 2^18-1, so after removing the ten fractional bits each channel fits in
                // 8 bits.
                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

                // The shifts move bits 10..17 of each channel into place: r<<6 lands in 16..23,
                // g>>2 in 8..15, and b>>10 in 0..7. The alpha is forced opaque.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return argb;
    }
}
