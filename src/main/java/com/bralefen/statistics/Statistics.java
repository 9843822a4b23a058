/*
 * Configures QHStatAgent: init starts it, calls openActivityDurationTrack with false and sets the
 * version name as tags. setChannel skips null or empty channels.
 */
package com.bralefen.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHStatAgent;

public class Statistics {

    public static void init(Context context, String versionName) {
        QHStatAgent.init(context);
        QHStatAgent.openActivityDurationTrack(context, false);
        QHStatAgent.setTags(context, versionName);
    }
    public static void setChannel(Context context, String channel) {
        if (!TextUtils.isEmpty(channel)) {
            QHStatAgent.setChannel(context, channel);
        }
    }

}
