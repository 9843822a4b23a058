// Stand-in for the alimon social-share SDK's ShareManager (not served by any reachable registry; the social
// networks' own SDKs can't be had here): only the members this project calls. It hands the content it is given
// to Android's share Intent (an ACTION_SEND chooser) and reports to the ShareListener: onSuccess once the
// content is handed over, onError when no app can take it.
package com.alimon.lib.asocial.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alimon.lib.asocial.utils.ShareUtil;

public class ShareManager {
    /** the ordinal is written into Parcels, so the order stays as it is */
    public enum ShareChannel {
        WEIBO("weibo"),
        WEIXIN("weixin"),
        CIRCLE("circle"),
        QQ("qq"),
        QZONE("qqzone");

        private final String channel;

        ShareChannel(String channel) {
            this.channel = channel;
        }

        public String getChannel() {
            return channel;
        }
    }

    public static final String ERROR_NO_APP = "1002";

    private static ShareManager sInstance;

    private final Context mContext;

    private ShareManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ShareManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareManager(context);
        }
        return sInstance;
    }

    /** whether the host does the sharing with customShare; this stand-in shares itself */
    public boolean isCustomShare() {
        return false;
    }

    /** data keys: releateId, sn, type, title, content, img, author, nickname, isMe */
    public void customShare(ShareChannel channel, Bundle data, ShareListener listener) {
        share(null, data.getString("title"), data.getString("content"), data.getString("img"), channel, listener, false);
    }

    public void share(String url, String title, String desc, String imageUrl, ShareChannel channel,
                      ShareListener listener, boolean onlyImage) {
        StringBuilder text = new StringBuilder();
        if (onlyImage) {
            append(text, desc);
            if (ShareUtil.isValidUrl(imageUrl)) {
                append(text, imageUrl);
            }
        } else {
            append(text, desc);
            append(text, url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(ERROR_NO_APP, "没有可以分享的应用");
            }
            return;
        }
        if (listener != null) {
            listener.onSuccess(send, channel);
        }
    }

    private static void append(StringBuilder text, String part) {
        if (TextUtils.isEmpty(part)) {
            return;
        }
        if (text.length() > 0) {
            text.append(' ');
        }
        text.append(part);
    }
}
