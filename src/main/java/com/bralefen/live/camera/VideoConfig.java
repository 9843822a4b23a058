/*
 * Holds the capture size and the encoding size for the live video, and offers an alignment helper
 * for encoder dimensions.
 */
package com.bralefen.live.camera;

/**
 * 直播视频尺寸：width/height为摄像头采集（预览）尺寸，videoWidth/videoHeight为编码尺寸
 */
public class VideoConfig {
    public int width = 1280;
    public int height = 720;
    public int videoWidth = 360;
    public int videoHeight = 640;

    public VideoConfig() {
    }

    /**
     * 向上对齐到32的倍数（硬件编码要求）
     */
    public static int align32Pixels(int pixels) {
        // Adds 31 and clears the low five bits. For example, 360 becomes 384, while 640 stays 640.
        return (pixels + 31) & ~31;
    }
}
