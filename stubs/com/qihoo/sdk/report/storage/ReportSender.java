// Stand-in for the Qihoo statistics SDK's ReportSender (not served by any reachable registry): only the
// members this project calls. It talks to no remote host: what would be sent stays in the local store
// (ReportStore), and upload() delivers nothing.
package com.qihoo.sdk.report.storage;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.internal.CommonUtils;

import org.json.JSONObject;

public class ReportSender {

    /**
     * 立即发送一条记录（崩溃信息）；这里只把它存入本地数据，记在会话sessionId下
     */
    public static void send(Context context, String sessionId, JSONObject record, boolean immediately) {
        QHStatAgent.init(context);
        ReportStore.getInstance().appendRecord(context, "error", sessionId, record, QHStatAgent.DataUploadLevel.L5);
    }

    /**
     * 排队等待发送（结束的会话）；存入本地数据
     */
    public static void enqueue(Context context, JSONObject record) {
        QHStatAgent.init(context);
        ReportStore.getInstance().mergeRecord(context, "session", record, QHStatAgent.DataUploadLevel.L5);
    }

    /**
     * 上传一份数据；没有服务器可连，什么也不发，返回false，数据留在本地
     */
    public static boolean upload(Context context, byte[] payload) {
        CommonUtils.log("QHStatAgent", "no report server, " + payload.length + " bytes kept");
        return false;
    }
}
