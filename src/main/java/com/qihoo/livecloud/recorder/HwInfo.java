/*
 * Picks the raw color format to feed the device's hardware H.264 encoder, returning -1 when no
 * usable encoder or format exists. It gives up on devices below Jelly Bean and on one listed
 * model, takes the first encoder that lists AVC among its types, then keeps the best of that
 * encoder's YUV 4:2:0 semi-planar and planar formats.
 */
package com.qihoo.livecloud.recorder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.qihoo.livecloud.tools.Logger;

public class HwInfo {
    private static final String TAG = "HwInfo";

    public static int chooseColorFormat() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            return -1;

        String mtype  = Build.MODEL;
        String blacklist  = "SM-G3818";
        if (Logger.LOG_ENABLE) {
            Logger.e(TAG, "MODEL:" + mtype);
        }
        // The model named in blacklist is always refused, whatever its codec list reports.
        if(mtype.equals(blacklist)) {
        	Logger.e(TAG, "MODEL:" + mtype);
        	return -1;
        }


        MediaCodecInfo ci = null;
        int nbCodecs = MediaCodecList.getCodecCount();
        // Only the first matching encoder in list order is checked; later AVC encoders are never
        // considered, even when the first has no acceptable color format.
        for (int i = 0; i < nbCodecs; i++) {
            MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
            if (!mci.isEncoder()) {
                continue;
            }

			String[] types = mci.getSupportedTypes();
			boolean encoder = false;
			for(int j=0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
					if (Logger.LOG_ENABLE) {
						Logger.i(TAG, String.format("hw encoder %s types: %s", mci.getName(), types[j]));
					}
					encoder = true;
					break;
				}
			}

			if(!encoder) {
				continue;
			}
            ci = mci;
            break;
        }

        // no AVC encoder on this device
        if (ci == null) {
            return -1;
        }

        int matchedForamtColorFormat = -1;
		MediaCodecInfo.CodecCapabilities cc = ci.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
		for (int i = 0; i < cc.colorFormats.length; i++) {
			int cf = cc.colorFormats[i];
			if (Logger.LOG_ENABLE) {
                Logger.i(TAG, String.format("hw encoder %s supports color fomart %d", ci.getName(), cf));
            }

			// Of the two accepted formats, the larger constant wins: semi-planar is 21 and planar
			// is 19, so an encoder offering both gets 21.
			if ((cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
					|| cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                    && cf > matchedForamtColorFormat) {
				matchedForamtColorFormat = cf;
			}
		}

		// -1 here means the encoder supports neither planar nor semi-planar 4:2:0 input.
		if (-1 == matchedForamtColorFormat) {
            if (Logger.LOG_ENABLE) {
                Logger.i(TAG, "hw encoder can only support yuv420p and yuv420sp");
            }
			return -1;
		} else {
            if (Logger.LOG_ENABLE) {
                Logger.i(TAG, String.format("hw encoder %s choose color format %d", ci.getName(), matchedForamtColorFormat));
            }
		}

        return matchedForamtColorFormat;
    }
}
