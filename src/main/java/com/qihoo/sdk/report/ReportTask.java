/*
 * Runs the agent's background work off the caller's thread. An out-of-memory error is only logged.
 * Any other exception is also sent through the agent's own error reporting, tagged "dcsdk", when
 * the configured flags allow it.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.internal.CommonUtils;
import com.qihoo.sdk.report.internal.ReportConfig;

final class ReportTask implements Runnable {

    final Context context;

    ReportTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            QHStatAgent.doBackgroundWork(context);
        } catch (OutOfMemoryError oom) {
            CommonUtils.logError("QHStatAgent", "", oom);
        } catch (Exception e) {
            // report the failure itself only when the configured flags allow it
            if (CommonUtils.isFlagEnabled(ReportConfig.getReportFlags(context), 2)) {
                QHStatAgent.onError(context, CommonUtils.getStackTraceString(e), "dcsdk");
            }
        }
    }
}
