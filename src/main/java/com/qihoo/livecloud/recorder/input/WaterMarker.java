/*
 * Overlays a bitmap with per-pixel transparency onto NV21 video frames in place. enableWaterMark
 * checks the bitmap and rotates it against the frame rotation taken from setMediaSetting. It then
 * maps left/top into frame coordinates, converts the pixels to an NV21 plane plus an alpha plane,
 * and only then turns the overlay on. addWaterMark runs once per frame and blends those cached
 * planes into the frame's Y and VU planes. All state is static, and enableWaterMark and
 * addWaterMark both lock WaterMarker.class, so a frame never sees a half-built overlay.
 */
package com.qihoo.livecloud.recorder.input;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.qihoo.livecloud.recorder.setting.MediaSettings;

public class WaterMarker {

    private static final String TAG = "WaterMark";
    /**
     * Sized _w*_h*3/2: a Y plane of _w*_h bytes followed by _h/2 rows of interleaved V,U bytes.
     */
    static byte[] _nv21Array; // fg nv21 data
    static byte[] _alphaArray; // alpha data
    static int _x = 0; // position of fg picture
    static int _y = 0;
    static int _w = 0; // size of fg picture
    static int _h = 0;
    static float _alpha = 0.0f;
    /**
     * Cleared at the start of every enableWaterMark call and set only after the planes are
     * rebuilt; addWaterMark returns at once while it is false.
     */
    static boolean _doWatermark = false;
    /**
     * Defaults hold until setMediaSetting runs; any rotation other than 0, 90, 180 or 270 makes
     * enableWaterMark reject the mark.
     */
    static int _rotate = 90;
    static int _bgw = 1280;
    static int _bgh = 720;

    /**
     * Call this before enableWaterMark, because the rotation and frame size read here decide how
     * the mark is rotated and bounds-checked; changing them later does not re-transform a mark
     * that is already enabled.
     */
    public void setMediaSetting(MediaSettings mediaSettings) {
        _rotate = mediaSettings.getRotate();
        _bgw = mediaSettings.getSourceWidth();
        _bgh = mediaSettings.getSourceHeight();
    }

    public void enableWaterMark(boolean enable, Bitmap fgBitmap, int left,
                                int top, float alpha) {
        // Same monitor as the static synchronized addWaterMark, so no frame is blended while the
        // arrays and position change.
        synchronized (WaterMarker.class) {
        _doWatermark = false;

        if (false == enable) {
            _doWatermark = false;
            return;
        }

        // A bitmap without an alpha channel is rejected because the alpha bytes are the blend
        // weights.
        if (!fgBitmap.hasAlpha()) {
            _doWatermark = false;
            return;
        }

        // Even sides make NV21's 2x2 chroma subsampling cover the mark exactly, so w*h*3/2 and
        // fgh/2 divide without remainder.
        if (fgBitmap.getWidth() % 2 == 0 && fgBitmap.getHeight() % 2 == 0) {
        } else {
            _doWatermark = false;
            return;
        }

        Bitmap dstWatermark; // Transform watermark to adapt canvas

        // Each case rotates the mark opposite to _rotate (90 uses 270, 270 uses 90) and maps
        // left/top into frame coordinates. The bounds checks use strict <, so the mark can never
        // touch the last column or row.
        switch (_rotate) {
            case 0:
                dstWatermark = fgBitmap.copy(Bitmap.Config.ARGB_8888, false);
                // If the copy fails, the method returns with _doWatermark already false.
                if (dstWatermark == null) {
                    Log.i(TAG, "no memory to copy");
                    return;
                }
                _w = dstWatermark.getWidth();
                _h = dstWatermark.getHeight();
                Log.i(TAG, "Logo width and height =" + _w + "," + _h);

                _x = left;
                _y = top;
                if (_x + _w < _bgw && _y + _h < _bgh && _x >= 0 && _y >= 0) {
                } else {
                    _doWatermark = false;
                    return;
                }
                break;
            case 90:
                Matrix matrix = new Matrix();
                matrix.setRotate(270, fgBitmap.getWidth() / 2.0f,
                        fgBitmap.getHeight() / 2.0f);
                try {
                    dstWatermark = Bitmap.createBitmap(fgBitmap, 0, 0,
                            fgBitmap.getWidth(), fgBitmap.getHeight(), matrix,
                            true);
                } catch (OutOfMemoryError e) {
                    Log.i(TAG, "no memory to rotate");
                    return;
                }
                _w = dstWatermark.getWidth();
                _h = dstWatermark.getHeight();
                Log.i(TAG, "Logo width and height =" + _w + "," + _h);
                // Example: with _bgh 720, left 20 and a rotated height of 100, _y = 720 - 20 - 100
                // = 600, and _x takes top unchanged.
                _x = top;
                _y = _bgh - left - _h;
                if (_x + _w < _bgh && _y + _h < _bgw && _x >= 0 && _y >= 0) {
                } else {
                    _doWatermark = false;
                    return;
                }
                break;
            case 180:
                Matrix matrix1 = new Matrix();
                matrix1.setRotate(180, fgBitmap.getWidth() / 2.0f,
                        fgBitmap.getHeight() / 2.0f);
                try {
                    dstWatermark = Bitmap.createBitmap(fgBitmap, 0, 0,
                            fgBitmap.getWidth(), fgBitmap.getHeight(), matrix1,
                            true);
                } catch (OutOfMemoryError e) {
                    Log.i(TAG, "no memory to rotate");
                    return;
                }
                _w = dstWatermark.getWidth();
                _h = dstWatermark.getHeight();
                Log.i(TAG, "Logo width and height =" + _w + "," + _h);
                // Both offsets are mirrored: with _bgw 1280, left 20 and _w 100, _x = 1160, so the
                // mark ends at column 1260, 20 pixels from the right edge.
                _x = _bgw - left - _w;
                _y = _bgh - top - _h;
                if (_x + _w < _bgw && _y + _h < _bgh && _x >= 0 && _y >= 0) {
                } else {
                    _doWatermark = false;
                    return;
                }
                break;
            case 270:
                Matrix matrix2 = new Matrix();
                matrix2.setRotate(90, fgBitmap.getWidth() / 2.0f,
                        fgBitmap.getHeight() / 2.0f);
                try {
                    dstWatermark = Bitmap.createBitmap(fgBitmap, 0, 0,
                            fgBitmap.getWidth(), fgBitmap.getHeight(), matrix2,
                            true);
                } catch (OutOfMemoryError e) {
                    Log.i(TAG, "no memory to rotate");
                    return;
                }
                _w = dstWatermark.getWidth();
                _h = dstWatermark.getHeight();
                Log.i(TAG, "Logo width and height =" + _w + "," + _h);
                _x = _bgw - top - _h;
                _y = left;

                if (_x + _w < _bgh && _y + _h < _bgw && _x >= 0 && _y >= 0) {
                } else {
                    _doWatermark = false;
                    return;
                }
                break;
            default:
                Log.i(TAG, "can only support 0 90 180 270");
                _doWatermark = false;
                return;
        }

        _alpha = alpha;
        // The planes are rebuilt for the new _w and _h before the flag is set, so addWaterMark
        // only blends arrays that match the stored size.
        getNV21fromBitmap(_w, _h, dstWatermark);
        _doWatermark = true;
        Log.i(TAG, "Will do WaterMark");
        return;
        }
    }

    /**
     * bgY is the whole NV21 frame, a Y plane of bgw*bgh bytes followed by VU rows, and it is
     * changed in place. The mark must lie inside it; enableWaterMark checked this against the
     * frame size set earlier.
     */
    public static synchronized void addWaterMark(byte[] bgY, int bgw, int bgh) {
        if (false == _doWatermark)
            return;
        int fgx = 0;
        int fgy = 0;
        int fgw = 0;
        int fgh = 0;
        byte fg[] = null;
        byte alpha[] = null;
        fgx = _x;
        fgy = _y;
        fgw = _w;
        fgh = _h;
        fg = _nv21Array;
        alpha = _alphaArray;
        int fi = 0; // fg index
        int bi = 0; // bg index
        int aindex = 0; // alpha index
        int abi = 0; // alpha index for uv
        // Start Y field:

        bi = fgy * bgw + fgx;
        // fuvpos skips the mark's own Y plane. buvpos is the frame's VU byte at chroma row fgy/2,
        // column fgx, because one VU row serves two Y rows.
        int fuvpos = fi + fgw * fgh;
        int buvpos = bgw * bgh + fgy / 2 * bgw + fgx;

        int ri = 0;
        int rticon = 0;
        int rt0 = 0;
        int rt1 = 0;

        // The Y blend works with the 16 offset removed: out = (a*(fg-16) >> 8) + ((bg-16)*(255-a)
        // >> 8) + 16. Example: fg 235, bg 16 and a 128 give 109 + 0 + 16 = 125, and a 255 gives
        // 218 + 16 = 234.
        for (int y = 0; y < fgh; y++) {
            for (int x = 0; x < fgw; x++) {
                rt0 = (fg[fi] & 0xff) - 16;
                rt1 = 255 - (alpha[aindex] & 0xff);
                rticon = alpha[aindex] & 0xff;
                rt0 = (rticon * rt0 >> 8)
                        + (((bgY[y * bgw + x + bi] & 0xff) - 16) * rt1 >> 8);
                rt0 += 16;
                ri = y * bgw + x + bi;

                // Values below 16 give negative terms, so the result is clamped into 0..255 before
                // it is narrowed to a byte.
                if (rt0 < 0)
                    bgY[ri] = 0;
                else if (rt0 > 255)
                    bgY[ri] = (byte) 255;
                else
                    bgY[ri] = (byte) (rt0);

                fi++;
                aindex++;
            }
        }

        fi = 0;
        aindex = 0;
        abi = 0;
        // Start UV field:

        for (int y = 0; y < fgh / 2; y++) {
            // Each chroma row of the mark is fgw bytes of V,U pairs. Its weight is the alpha of
            // mark row 2*y, column x, since aindex + abi moves forward two alpha rows per chroma
            // row.
            for (int x = 0; x < fgw; x++) {
                rticon = fg[fuvpos + fi] & 0xff;
                rt1 = alpha[aindex + abi] & 0xff;
                rt0 = bgY[y * bgw + x + buvpos] & 0xff;
                // This is a plain weighted mean: fg 128, bg 200 and a 255 give (32640 + 0) >>> 8 =
                // 127.
                rt0 = (rticon * rt1 + rt0 * (255 - rt1)) >>> 8;
                ri = y * bgw + x + buvpos;
                if (rt0 < 0)
                    bgY[ri] = 0;
                else if (rt0 > 255)
                    bgY[ri] = (byte) 255;
                else
                    bgY[ri] = (byte) (rt0);
                fi++;
                aindex++;
            }
            abi += fgw;
        }
    }

    /**
     * Reads w*h ARGB pixels, replaces the shared planes and then recycles bmp, so the transformed
     * bitmap must not be used after this call.
     */
    void getNV21fromBitmap(int w, int h, Bitmap bmp) {
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        _nv21Array = new byte[w * h * 3 / 2];
        _alphaArray = new byte[w * h];
        transformARGB2NV21(_nv21Array, _alphaArray, argb, w, h);
        bmp.recycle();
    }

    /**
     * Integer limited-range BT.601 conversion: white (255,255,255) gives Y 235, U 128, V 128.
     * Chroma comes from the top-left pixel of each 2x2 block and is written V first, as NV21
     * orders it.
     */
    private void transformARGB2NV21(byte[] dstNv21, byte[] dstAlpha,
                                    int[] argb, int w, int h) {
        final int frameSize = w * h;
        int yIndex = 0;
        int uvIndex = frameSize;

        int a, R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                a = (argb[index] >> 24) & 0xff;
                R = (argb[index] >> 16) & 0xff;
                G = (argb[index] >> 8) & 0xff;
                B = argb[index] & 0xff;
                Y = ((66 * R + 129 * G + 25 * B + 128) >>> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                dstNv21[yIndex++] = (byte) (Y < 0 ? 0 : (Y > 255 ? 255 : Y));
                // Because w is even, the parity of index equals the parity of the column, so this
                // picks even rows and even columns.
                if (j % 2 == 0 && index % 2 == 0) {
                    dstNv21[uvIndex++] = (byte) (V < 0 ? 0 : (V > 255 ? 255
                            : V));
                    dstNv21[uvIndex++] = (byte) (U < 0 ? 0 : (U > 255 ? 255
                            : U));
                }
                // Alpha keeps full resolution; the UV blend samples it at every second row.
                dstAlpha[j * w + i] = (byte) a;
                index++;
            }
        }
    }
}
