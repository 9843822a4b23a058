/*
 * Wraps one process-wide Android H.264 encoder kept in static fields, so every caller shares the
 * same codec, timing and configuration state. initEncoder must run before encode or set_bitrate,
 * and calling it again while a codec exists only asks for a key frame. encode feeds one raw frame,
 * drains whatever encoded output is ready into the caller's array, keeps the first output buffer
 * as codec configuration and puts that configuration in front of each key frame. close releases
 * the codec and drops the stored configuration.
 */
package com.qihoo.livecloud.recorder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import com.qihoo.livecloud.tools.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class AvcEncoder {
    private static final String TAG = "AvcEncoder";
    /**
     * Null until initEncoder creates the codec and again after a successful close; its null state
     * decides whether initEncoder builds a new codec or only requests a sync frame.
     */
    private static MediaCodec _mediacodec = null;

    private static int _width = 0;
    private static int _height = 0;
    private static int _framerate = 0;
    private static long _prevPts = 0;
    private static boolean _isFirstFrame = true;
    /**
     * Copy of the first encoded output buffer, used as the header placed before each key frame;
     * encode returns -1 while this stays null and the first buffer lacks a start code.
     */
    private static byte[] _spsPpsBuffer = null;

    public AvcEncoder() {

    }

    public static void initEncoder(int width, int height, int framerate, int bitrate, int colorformat) throws IOException {
        if (_mediacodec == null) {
            _width = width;
            _height = height;
            _framerate = framerate;
            _isFirstFrame = true;
            _prevPts = 0;

            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Below Lollipop, bitrates under 1 MiB per second are raised to 1048576; for example
            // 512000 becomes 1048576, while 2000000 passes through unchanged.
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && bitrate < 1024 * 1024) ? (1024 * 1024) : bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorformat);
            // One-second key frame interval, so a configuration-prefixed frame appears about once
            // per second of input.
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            }

            _mediacodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            _mediacodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            _mediacodec.start();
        } else {
            // With a codec already running, width, height, rate and color format are ignored; only
            // a sync frame is requested, and only on KitKat or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Bundle b = new Bundle();
                b.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                _mediacodec.setParameters(b);
            }
        }
        if (Logger.LOG_ENABLE) {
            Logger.e(TAG, "mediacodec initEncoder OK");
        }
    }

    /**
     * Sets _mediacodec to null only when stop and release both succeed; if close runs before
     * initEncoder, the exception is caught, logged, and the OK message is still printed.
     */
    public static void close() {
        _spsPpsBuffer = null;
        try {
            _mediacodec.stop();
            _mediacodec.release();
            _mediacodec = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (Logger.LOG_ENABLE) {
                Logger.e(TAG, "mediacodec close error");
            }
        }
        if (Logger.LOG_ENABLE) {
            Logger.e(TAG, "mediacodec close OK");
        }
    }

    public static int encode(byte[] input, byte[] output, long pts, int[] isKey) {
        int index = 0;
        int outputBufferIndex = -1;
        isKey[0] = 0;
        long deltaPts;

        // The first frame after initEncoder becomes the time origin, so its presentation time is
        // 0.
        if (_isFirstFrame) {
            deltaPts = 0;
            _prevPts = pts;
            _isFirstFrame = false;
        } else {
            // Offset from the first pts scaled by 1000 into the codec's microsecond presentation
            // time; first pts 1000 and current pts 1040 give 40000.
            deltaPts = (pts - _prevPts) * 1000;
        }
        if (Logger.LOG_ENABLE) {
            Logger.e(TAG, "deltaPts" + deltaPts);
        }
        try {
            ByteBuffer[] inputBuffers = _mediacodec.getInputBuffers();
            ByteBuffer[] outputBuffers = _mediacodec.getOutputBuffers();
            // A timeout of -1 blocks until the codec frees an input buffer, so a stalled codec
            // stalls the caller.
            int inputBufferIndex = _mediacodec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(input, 0, input.length);
                _mediacodec.queueInputBuffer(inputBufferIndex, 0, input.length, deltaPts, 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Waits up to 33000 microseconds for output, then keeps draining with the same timeout
            // until no buffer is ready, so one call may gather output from several frames.
            outputBufferIndex = _mediacodec.dequeueOutputBuffer(bufferInfo, 33000);
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                // isKey reflects only the last buffer drained in this call.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    isKey[0] = 1;
                } else {
                    isKey[0] = 0;
                }
                byte[] outData = new byte[bufferInfo.size];
                outputBuffer.get(outData);

                if (_spsPpsBuffer != null) {
                    System.arraycopy(outData, 0, output, index, outData.length);
                    index += outData.length;
                } else {
                    ByteBuffer spsPpsBuffer = ByteBuffer.wrap(outData);
                    // The first buffer must begin with the four-byte start code 00 00 00 01;
                    // otherwise encode returns -1 at once, without releasing that output buffer.
                    if (spsPpsBuffer.getInt() != 0x00000001) {
                        return -1;
                    } else {
                        _spsPpsBuffer = new byte[outData.length];
                        System.arraycopy(outData, 0, _spsPpsBuffer, 0, outData.length);
                    }
                }
                _mediacodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = _mediacodec.dequeueOutputBuffer(bufferInfo, 33000);
            }
            // The input array serves as scratch: the encoded bytes are copied into it, then
            // written back after the header, so the caller's frame data is overwritten. With a
            // 30-byte header and 5000 encoded bytes, output holds 5030 bytes and 5030 is returned.
            if (isKey[0] == 1) {
                System.arraycopy(output, 0, input, 0, index);

                System.arraycopy(_spsPpsBuffer, 0, output, 0, _spsPpsBuffer.length);
                System.arraycopy(input, 0, output, _spsPpsBuffer.length, index);
                index += _spsPpsBuffer.length;
            }
        } catch (Throwable t) {
            if (Logger.LOG_ENABLE) {
                Logger.e(TAG, "mediacodec encode error");
            }
            t.printStackTrace();
        }
        return index;
    }

    /**
     * Changes the bitrate of the running codec; below KitKat the call only logs and changes
     * nothing.
     */
    public static void set_bitrate(int bitrate) {
        if (Logger.LOG_ENABLE) {
            Logger.e(TAG, "mediacodec set bitrate :" + bitrate);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);  // bit/sec
            _mediacodec.setParameters(params);
            if (Logger.LOG_ENABLE) {
                Logger.e(TAG, "mediacodec set bitrate :" + bitrate + "OK");
            }
        }
    }
}
