// Stand-in for the Qihoo statistics SDK's QHConfig (not served by any reachable registry): only the
// members this project calls.
package com.qihoo.sdk.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.qihoo.sdk.report.internal.PrefsUtils;

public class QHConfig {

    /**
     * 数据分组名；本应用不分组
     */
    private static final String GROUP_NAME = "";

    /**
     * 保存appkey，会话id和上报头信息都用它
     */
    public static void setAppkey(Context context, String appkey) {
        PrefsUtils.putUserData(context, "appkey", appkey);
    }

    public static String getGroupName() {
        return GROUP_NAME;
    }

    /**
     * 应用是debug包时SDK打印日志
     */
    public static boolean isDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
