/*
 * Wraps a ShareOperation for sharing a live feed to one of five channels. setShareData fills a
 * single ShareInfo, builds the base link and hands that same object to the operation, so later
 * setOptionalShareData or setImageUrl calls change what gets shared. setShareData must run before
 * any shareTo* call; otherwise the operation has no ShareInfo and reports error "1000". Each
 * shareTo* call logs an event, sets the channel, rebuilds the link and starts the share, always
 * requesting server content and never capturing.
 */
package com.bralefen.share;

import android.content.Context;
import android.text.TextUtils;

import com.alimon.lib.asocial.share.ShareManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;

public class LiveShareManager {
    private ShareOperation mShareOperation = new ShareOperation();

    private Context mContext;

    private ShareInfo mShareInfo = new ShareInfo();

    private boolean mRequestContent = true;

    private boolean mCapture = false;

    public static final String DEFAULT_TITLE = "直播很赞，让我的微博、微信好友围观";

    public static final String DEFAULT_DESC = "已通知你的花椒粉丝来围观";

    /**
     * Built once per setShareData. Each share appends channel info to this base rather than to the
     * current url, so sharing to several channels in turn never stacks their info.
     */
    private String preUrl;

    public LiveShareManager(Context context) {
        this.mContext = context;
    }

    public void setShareData(String uid, String feedid, String title,
                             boolean isMe, String nickAnme, int mode) {
        mShareInfo.author = uid;
        mShareInfo.releateId = feedid;
        preUrl = ShareContentBuilder.createDefaultShareUrl(feedid, uid, UserUtils.getUserId());
        mShareInfo.url = preUrl;
        mShareInfo.title = title;
        // A null or empty title falls back to DEFAULT_TITLE, while content below keeps the raw
        // title, which may be empty.
        if (TextUtils.isEmpty(title)) {
            mShareInfo.title = DEFAULT_TITLE;
        }
        mShareInfo.desc = DEFAULT_DESC;
        mShareInfo.isMe = isMe;
        mShareInfo.nickName = nickAnme;
        mShareInfo.content = title;
        mShareInfo.from = mode;
        mShareOperation.setShareInfo(mShareInfo);
    }

    public void setOptionalShareData(String token, String page, String resourceType) {
        // Overwrites the author that setShareData set from uid with the given token.
        mShareInfo.author = token;
        mShareInfo.page = page;
        mShareInfo.resourceType = resourceType;
    }

    public void setImageUrl(String image) {
        mShareInfo.imageUrl = image;
    }

    public void shareToWX() {
        doSocialShare(ShareManager.ShareChannel.WEIXIN);
    }

    public void shareToWXGroup() {
        doSocialShare(ShareManager.ShareChannel.CIRCLE);
    }

    public void shareToWB() {
        doSocialShare(ShareManager.ShareChannel.WEIBO);
    }

    public void shareToQQ() {
        doSocialShare(ShareManager.ShareChannel.QQ);
    }

    public void shareToQQZone() {
        doSocialShare(ShareManager.ShareChannel.QZONE);
    }

    private void doSocialShare(ShareManager.ShareChannel channel) {
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getChannel(), mShareInfo.releateId, mShareInfo.page, mShareInfo.resourceType);
        mShareInfo.channel = channel;
        // Relies on channel being set on the line above, since channel2Towhere reads it; e.g.
        // CIRCLE adds "circle".
        mShareInfo.url = ShareContentBuilder.defaultShareUrlAppendInfo(preUrl, mShareInfo.channel2Towhere());
        mShareOperation.doSocialShare(mContext, mRequestContent, mCapture);
    }
}
