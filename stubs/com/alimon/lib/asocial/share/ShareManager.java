// Stand-in for the alimon social-share SDK's ShareManager (not served by any reachable registry; the social
// networks' own SDKs can't be had here): only the members this project calls. A plug-in has no social-network
// SDK of its own, so it hands each share on to its host through the host link BraleFenCallbackService
// (isCustomShare, share, customShare) and reports the host's answer to the ShareListener on the main thread:
// CODE_SUCCESS → onSuccess(message, channel); any other code (CODE_UNCONNECTED when no host is bound) or a
// RemoteException → onError(String.valueOf(code), message).
package com.alimon.lib.asocial.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.bralefen.entry.BraleFenCallbackService;
import com.bralefen.entry.callback.IBraleFenCallbackResult;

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

    private static ShareManager sInstance;

    public static synchronized ShareManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }

    /** whether the host does the sharing itself with customShare */
    public boolean isCustomShare() {
        try {
            return BraleFenCallbackService.isCustomShare();
        } catch (RemoteException e) {
            return false;
        }
    }

    /** data keys: releateId, sn, type, title, content, img, author, nickname, isMe */
    public void customShare(ShareChannel channel, Bundle data, ShareListener listener) {
        Result result = new Result(channel, listener);
        try {
            BraleFenCallbackService.customShare(channel.getChannel(), data, result);
        } catch (RemoteException e) {
            result.onResult(BraleFenCallbackService.CODE_FAILURE, e.toString());
        }
    }

    public void share(String url, String title, String desc, String imageUrl, ShareChannel channel,
                      ShareListener listener, boolean onlyImage) {
        Result result = new Result(channel, listener);
        try {
            BraleFenCallbackService.share(channel.getChannel(), title, desc, onlyImage ? null : url, imageUrl, result);
        } catch (RemoteException e) {
            result.onResult(BraleFenCallbackService.CODE_FAILURE, e.toString());
        }
    }

    /** the host's answer, handed to the listener on the main thread */
    private static class Result extends IBraleFenCallbackResult.Stub {
        private final ShareChannel mChannel;
        private final ShareListener mListener;

        Result(ShareChannel channel, ShareListener listener) {
            mChannel = channel;
            mListener = listener;
        }

        @Override
        public void onResult(final int resultCode, final String resultMsg) {
            if (mListener == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (resultCode == BraleFenCallbackService.CODE_SUCCESS) {
                        mListener.onSuccess(resultMsg, mChannel);
                    } else {
                        mListener.onError(String.valueOf(resultCode), resultMsg);
                    }
                }
            });
        }
    }
}
