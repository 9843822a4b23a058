/*
 * Integer codes shared by the capture and publish settings: codec IDs, log levels, log module
 * masks, crop modes, transport protocols and input types. Settings classes implement this
 * interface, so they can use the nested constant names without qualifying them.
 */
package com.qihoo.livecloud.recorder.setting;

public interface BaseSettings {
    interface EVideoCodecID {
        int V_CODEC_ID_H264 = 0;
        int V_CODEC_ID_NV21 = 4096;
        int V_CODEC_ID_I420 = 4097;
        int V_CODEC_ID_YV12 = 4098;
        int V_CODEC_ID_UNKNOWN = -1;
    }

    interface EAudioCodecID {
        int A_CODEC_ID_AAC = 0;
        int A_CODEC_ID_OPUS = 1;
        int A_CODEC_ID_UNKNOWN = -1;

        /**
         * PCM sits at 4096, next to the raw video formats that start at 4096 in EVideoCodecID. The
         * encoded codecs are numbered from 0.
         */
        int A_CODEC_ID_PCM = 4096;
    }

    interface ELogLevel {
        int LOG_LEVEL_ALL = 0;
        int LOG_LEVEL_TRACE = 1;
        int LOG_LEVEL_DEBUG = 2;
        int LOG_LEVEL_INFO = 3;
        int LOG_LEVEL_WARN = 4;
        int LOG_LEVEL_ERROR = 5;
        int LOG_LEVEL_FATAL = 6;
        int LOG_LEVEL_NONE = 7;
    }

    interface ELogModule {
        /**
         * Values 1, 2 and 4 are separate bits and ALL is 255, so modules can be combined with
         * bitwise OR; for example TRANSPORT|PLAYER gives 5.
         */
        int LOG_MOD_NONE = 0;
        int LOG_MOD_TRANSPORT = 1;
        int LOG_MOD_CAPTURE = 2;
        int LOG_MOD_PLAYER = 4;
        int LOG_MOD_ALL = 255;
    }

    interface ECropMode {
        int ECROP_CENTER_SCALE = 0;
        int ECROP_CENTER_IN = 1;
        int ECROP_CENTER_OUT = 2;
    }

    interface ETransportProtocol {
        int PROTOCOL_UNKNOWN = -1;
        int PROTOCOL_TCP = 0;
        int PROTOCOL_UDP = 1;
        int PROTOCOL_RTMP = 2;
    }

    public static final int INPUT_TYPE_UNKNOWN = 0;
    public static final int INPUT_TYPE_AUDIO_PCM = 1;
    public static final int INPUT_TYPE_AUDIO_AAC = 2;
    public static final int INPUT_TYPE_VIDEO_CAMERA = 10;
}
