// Stand-in for the Qihoo statistics SDK's ReportStorage interface (not served by any reachable registry):
// the methods its implementation ReportStore overrides.
package com.qihoo.sdk.report.storage;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.filter.FieldFilter;

import org.json.JSONObject;

public interface ReportStorage {

    /**
     * 把record加入数据文件中logKey下category对应的数组
     */
    void appendRecord(Context context, String logKey, String category, JSONObject record, QHStatAgent.DataUploadLevel level);

    /**
     * 把record加入数据文件中logKey对应的数组
     */
    void mergeRecord(Context context, String logKey, JSONObject record, QHStatAgent.DataUploadLevel level);

    boolean isSendable(Context context);

    /**
     * 整理数据文件，读出下一条待上报的数据
     */
    byte[] readPayload(Context context);

    /**
     * 上报成功后去掉已上报的那条数据
     */
    boolean clearReport(Context context);

    void saveHeader(Context context, JSONObject header, long type, QHStatAgent.DataUploadLevel level);

    void filterAll(Context context, FieldFilter fieldFilter);

    void removeKey(Context context, String key);
}
