// Stand-in for the Qihoo statistics SDK's ReportConfig (not served by any reachable registry): only the
// members this project calls. The real SDK takes these limits from its server; here they are fixed.
package com.qihoo.sdk.report.internal;

import android.content.Context;

import com.qihoo.sdk.report.filter.FieldFilter;

public class ReportConfig {

    /**
     * 统计数据目录名（FileUtils2把它接在存储根目录后，子目录直接接在它后面，所以以/结尾）
     */
    public static final String REPORT_DIR_NAME = ".qhstat/";

    private static Context context;

    /**
     * QHStatAgent在初始化时设入应用的Context
     */
    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 当前应用的版本名
     */
    public static String getCurrentVersion() {
        return context != null ? CommonUtils.getVersionName(context) : "";
    }

    /**
     * 数据文件所属的版本名，QHStatAgent初始化时记为当前版本
     */
    public static String getStoredVersion() {
        if (context == null) {
            return "";
        }
        return PrefsUtils.getUserString(context, "vn", getCurrentVersion());
    }

    /**
     * SDK自身错误的上报级别，0为不上报
     */
    public static int getLogLevel(Context context) {
        return 0;
    }

    public static int getReportKey(Context context) {
        return 0;
    }

    public static int getReportFlags(Context context) {
        return 0;
    }

    /**
     * 读入内存的数据文件上限
     */
    public static long getMaxCacheSize() {
        return 5 * 1024 * 1024L;
    }

    /**
     * 待上报的备份文件上限
     */
    public static long getMaxFileSize() {
        return 2 * 1024 * 1024L;
    }

    /**
     * FileUtils2写文件时要求的最小剩余空间
     */
    public static long getMinFreeSpace() {
        return 1024 * 1024L;
    }

    /**
     * ReportStore写数据时要求的最小剩余空间
     */
    public static long getMinStorageSize() {
        return 1024 * 1024L;
    }

    /**
     * 每天最多记录的崩溃数
     */
    public static long getMaxExceptions(Context context) {
        return 10;
    }

    /**
     * 应用退到后台超过这个时长再回来就开始新的会话
     */
    public static long getSessionContinueMillis(Context context) {
        return 30 * 1000L;
    }

    /**
     * 一条记录的最大长度，超过后另起一条
     */
    public static int getMaxRecordSize() {
        return 100 * 1024;
    }

    public static String getSubDir(Context context, String name) {
        return FileUtils2.joinPath(FileUtils2.getReportDir(context), name);
    }

    /**
     * 允许上报的字段，全部开启
     */
    public static FieldFilter getUploadPolicy(Context context) {
        return new FieldFilter(0xFFFF);
    }
}
