/*
 * Builds H5 page addresses by appending fixed paths, and sometimes a uid query parameter, to the
 * mutable static H5_HOST, so reassigning it changes every later call.
 */
package com.bralefen.utils;

import android.text.TextUtils;

import com.bralefen.env.AppEnv;

/**
 * H5 页面地址。H5_HOST 是服务器地址的设置项
 */
public class StringUtils {

    public static String H5_HOST = "http://h5.live.example";

    public static String getIncomeExchangeUrl() {
        return H5_HOST + "/wallet/exchange";
    }

    public static String getIncomeExchangeRecordUrl() {
        return H5_HOST + "/wallet/exchangeRecord";
    }

    public static String getIncomeCashUrl() {
        return H5_HOST + "/wallet/cash";
    }

    public static String getIncomeCashRecordUrl(String uid) {
        return H5_HOST + "/wallet/cashRecord?uid=" + uid;
    }

    public static String getIncomeHelpUrl() {
        return H5_HOST + "/wallet/help";
    }

    public static String getChargeRecordUrl(String uid) {
        return H5_HOST + "/wallet/chargeRecord?uid=" + uid;
    }

    /**
     * 邀请链接 "?" 之后的参数：版本、时间（秒），再接上服务器下发的 urlsuffix
     */
    public static String getInviteUrlsuffix(String urlsuffix) {
        // Integer division gives whole seconds, e.g. 5999 ms becomes 5; a null or empty urlsuffix
        // adds nothing, so no trailing & appears.
        String suffix = "version=" + AppEnv.getVersionName() + "&time=" + System.currentTimeMillis() / 1000;
        if (!TextUtils.isEmpty(urlsuffix)) {
            suffix = suffix + "&" + urlsuffix;
        }
        return suffix;
    }

    /**
     * 直播封面作为观看页背景的地址。图片服务器的缩放规则未知，原样返回
     */
    public static String convertScaleImageUrl(String url) {
        // Returns the given url itself, null included, so callers get no resizing.
        return url;
    }
}
