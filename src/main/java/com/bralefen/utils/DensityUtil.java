package com.bralefen.utils;

/**
 * 单参数的 dip2px，与 DisplayUtils 相同
 */
public class DensityUtil {

    public static int dip2px(float dpValue) {
        return DisplayUtils.dip2px(dpValue);
    }
}
