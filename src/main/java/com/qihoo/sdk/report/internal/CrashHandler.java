/*
 * Installs a process-wide handler for uncaught exceptions. The handler logs the stack trace,
 * enforces a daily cap on crash reports, builds a fatal error record and hands it to ReportSender.
 * init must run first, because every preference and send call here uses the context it stores.
 * Today's crash count lives in user preferences and restarts from zero once the daily flag is no
 * longer set. The process is killed in every path, including when the cap is reached or reporting
 * fails.
 */
package com.qihoo.sdk.report.internal;

import android.content.Context;
import android.util.Log;

import com.qihoo.sdk.report.storage.ReportSender;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private long lastCrashTime;        // 上一次发生crash的时间
    private Context context;
    private Object crashInfo;
    private String deviceId;

    private CrashHandler() {
    }

    /**
     * Lazily creates the single shared instance; synchronized so that concurrent first calls all
     * receive the same object.
     */
    public static synchronized CrashHandler getInstance() {

        if (CrashHandler.instance != null) {
            return CrashHandler.instance;
        } else {
            CrashHandler.instance = new CrashHandler();
            return CrashHandler.instance;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Replaces any previously installed default handler, so exceptions on threads that have no
     * handler of their own reach uncaughtException.
     */
    public void init(Context context) {
        setContext(context);
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable crashException) {
        CommonUtils.log("qh-threadname", thread.getName());
        try {
            // 打印异常到logcat中,供调试时使用
            crashException.printStackTrace();
            // 存储并发送信息
            try {
                // 限制每天最大异常和错误数量
                long crashNo = 0;
                // When today's flag is unset, the stored count is reset to zero and the flag is
                // set, so counting starts over each day; otherwise the stored count is used.
                if(DailyFlags.isSet(context, DailyFlags.SendStateKey.TodayExceptionDate.name())) {
                    crashNo = PrefsUtils.getUserLong(context, "TodayException", 0L);
                } else {
                    PrefsUtils.putUserData(context, "TodayException", 0L);
                    DailyFlags.set(context, DailyFlags.SendStateKey.TodayExceptionDate.name());
                }
                // Example: with a cap of 3, the fourth crash of a day reads 3, sends nothing and
                // kills the process at once.
                if(crashNo >= ReportConfig.getMaxExceptions(context)) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
                crashNo++;
                PrefsUtils.putUserData(context, "TodayException", crashNo);
            } catch (Exception e) {}
            try {
                crashInfo = stackTraceToString(crashException);
                Log.e("Error", crashInfo.toString());
                deviceId = CommonUtils.getDeviceId(context);
                lastCrashTime = System.currentTimeMillis();
                JSONObject errorReport = JsonBuilder.buildErrorRecord(crashInfo.toString(), "fatal", deviceId, lastCrashTime,
                        CommonUtils.getAppVersion(context));
                CommonUtils.log("QHStatAgent", errorReport.toString());

                if (!crashInfo.equals("")) {
                    ReportSender.send(context, SessionManager.getSessionId(context), errorReport, true);
                    // Pauses one second after the send call so that the process is not killed by
                    // the finally block until that time has passed.
                    Thread.sleep(1000);
                }
            } catch (OutOfMemoryError e) {
                CommonUtils.logError("Error", "", e);
            } catch (Exception e) {
                CommonUtils.logError("Error", "", e);
            }
        } finally {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Prints the full stack trace, including causes, into an in-memory writer and returns it as
     * one string.
     */
    private String stackTraceToString(Throwable exception) {
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        exception.printStackTrace(printWriter);
        printWriter.close();
        return info.toString();
    }

}
