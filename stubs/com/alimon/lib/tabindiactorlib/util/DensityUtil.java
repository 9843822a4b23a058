// Stand-in for the tab-indicator library's DensityUtil (not served by any reachable registry):
// only the members this project calls.
package com.alimon.lib.tabindiactorlib.util;

import android.content.Context;

public class DensityUtil {

    /** dp 转 px **/
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
