/*
 * Drives a share from a prepared ShareInfo to the share screen. doSocialShare checks the channel,
 * then either starts a capture (the caller must then call afterCapture), posts for server texts,
 * or shares at once; doInviteSocialShare instead waits for a cloud-config event. Every path ends
 * in share or shareInvite, which store this object in Config.mSharelistener and then either copy
 * the link or launch ShareFunctionActivity, whose results return to the ShareListener methods
 * here. context, shareInfo, shareType and the flags are instance state carried across these
 * asynchronous steps, so a new call overwrites what a pending one would use.
 */
package com.bralefen.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alimon.lib.asocial.constant.Config;
import com.alimon.lib.asocial.share.ShareListener;
import com.alimon.lib.asocial.share.ShareManager;
import com.alimon.lib.asocial.utils.ShareUtil;
import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.base.BaseApplication;
import com.bralefen.cloudcontrol.ControlManager;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.plugin.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareOperation implements ShareListener {

	public static interface ShareCaptureListener {
		void startCapture();
	}

	public static final String SHARE_URL_PRE = "http://www.share-host.example/l/";

	private Context context;

	private ShareListener mSharelistener;

	private ShareCaptureListener captureListener;

	private boolean requestContent = false;

	private boolean capture = false;

	private Http http;

	public static final int TYPE_SOCIAL = 0;
	public static final int TYPE_COPY = 1;
	public static final int TYPE_FORWARD = 2;
	/**
	 * Chooses in share and shareInvite between copying the link (TYPE_COPY) and launching the
	 * share screen (any other value). It is not reset after a share, so it stays as the last do*
	 * call left it.
	 */
	private int shareType = TYPE_SOCIAL;

	/**
	 * When false, share returns without doing anything; shareInvite does not check it.
	 */
	private boolean shouldShare = true;
	
	private ShareInfo shareInfo;

	public void doSocialShare(Context context,  boolean requestContent, boolean capture) {
		this.context = context;

		// Missing data is reported through onError with status "1000", which shows a toast and
		// notifies the listener instead of throwing.
		if(shareInfo==null || shareInfo.channel==null || shareInfo.channel.getChannel()==null){
			onError("1000", "分享参数未设置或者不全");
			return;
		}

		// Only the channel strings "qq" and "qqzone" need the ShareUtil.isQQInstalled check.
		if(shareInfo.channel.getChannel().equals("qq")||shareInfo.channel.getChannel().equals("qqzone")){
			if(!ShareUtil.isQQInstalled(context)){
				onError("1001", "快快安装一个QQ客户端吧！");
				return;
			}
		}

		shareType = TYPE_SOCIAL;
		this.requestContent = requestContent;
		this.capture = capture;
		// Capture takes precedence over requestContent; without a capture listener the capture
		// flag is ignored and the next branch applies.
		if (capture && captureListener != null) {
			captureListener.startCapture();
		} else if (requestContent) {
			requestShareContent();
		} else {
			share(context);
		}
	}

	public void doInviteSocialShare(Context context,  boolean requestContent){
		shareType = TYPE_SOCIAL;
		this.context = context;
		this.requestContent = requestContent;
		if (requestContent) {
			requestInviteShareContent();
		} else {
			share(context);
		}
	}

	/**
	 * Always fetches server content first, so the copied url may be the one the server returned.
	 */
	public void doCopy(Context context) {
		this.context = context;
		shareType = TYPE_COPY;
		requestShareContent();
	}
	
	public void doForward(Context context,boolean showToast) {
		if (UserUtils.isLogin()) {
			shareType = TYPE_FORWARD;
			UserUtils userUtils = UserUtils.getInstance();
			// Reads shareInfo.releateId directly, so setShareInfo must come before a logged-in
			// forward.
			userUtils.forward(shareInfo.releateId);
			if (context != null && showToast) {
				ToastUtils.showToast(context, R.string.toast_farword_success);
			}
		} else if(context != null){
			ToastUtils.showToast(context, R.string.toast_forward_need_login);
		}
	}

	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}

	public void setCaptureListener(ShareCaptureListener captureListener) {
		this.captureListener = captureListener;
	}

	/**
	 * An invalid path keeps the current imageUrl and is only logged. context and requestContent
	 * are the values saved by the earlier doSocialShare.
	 */
	public void afterCapture(String captureFileName) {
		if (ShareUtil.isValidPath(captureFileName)) {
			shareInfo.imageUrl = captureFileName;
		} else {
			LivingLog.d("wzt-hj", "截屏文件不存在：" + captureFileName);
		}
		if (requestContent) {
			requestShareContent();
		} else {
			share(context);
		}
	}

	private void requestShareContent() {
		if (http == null) {
			http = new Http();
		}

		List<HttpPair> params = new ArrayList<>();
		// author is sent only when non-empty; relateid, type and towhere are always sent, even
		// when empty.
		if (!TextUtils.isEmpty(shareInfo.author)) {
			params.add(new HttpPair("author", shareInfo.author));
		}
		params.add(new HttpPair("relateid", shareInfo.releateId));
		params.add(new HttpPair("type", shareInfo.from2Str()));
		params.add(new HttpPair("towhere", shareInfo.channel2Towhere()));
		http.post(HttpConstant.Other.GetShareInfo, params, new HttpCallBack<ShareContentBean>(ShareContentBean.class){
			@Override
			public void onSuccess(ResponseInfo<ShareContentBean> responseInfo) {
				copyShareInfo(responseInfo);
				share(context);
			}

			@Override
			public void onFailure(HttpException error, String msg, int errno) {
				// On failure, the description is built from empty content and the share still goes
				// ahead.
				shareInfo.desc = ShareContentBuilder.createShareContentNew("", shareInfo);
				share(context);
			}
		});
	}

	private void copyShareInfo(ResponseInfo<ShareContentBean> responseInfo) {
		if (responseInfo == null) {
			return;
		}
		ShareContentBean info = responseInfo.result;
		// Stays empty when the response has no body, so desc is still rebuilt below.
		String content = "";
		if (info != null && shareInfo != null) {
			LivingLog.d("wzt-share", "res-content: "+info);
			content = info.content;
			if (!TextUtils.isEmpty(info.title)) {
				shareInfo.title = ShareContentBuilder.createShareTitle(info.title, shareInfo);
			}
			// The server's image and url replace the local ones only when ShareUtil accepts them
			// as valid URLs.
			if (ShareUtil.isValidUrl(info.image)) {
				shareInfo.imageUrl = info.image;
			}
			if (ShareUtil.isValidUrl(info.url)) {
				shareInfo.url = info.url;
			}
		}
		shareInfo.desc = ShareContentBuilder.createShareContentNew(content, shareInfo);
	}

	private void requestInviteShareContent(){
		// Registers at most once; onEventMainThread unregisters after handling a "share" or
		// "activity_invite_share" event.
		if (!EventBusManager.isRegistered(this)) {
			EventBusManager.register(this);
		}
		ControlManager.getInstance().getConfig("activity_invite_share");
	}

	public void shouldShare(boolean shouldShare){
		this.shouldShare = shouldShare;
	}

	private void share(Context context) {
		if(!shouldShare)
			return;
		if (context ==null ){
			return;
		}
		String url= shareInfo.url;
		String reference = shareInfo.channel != null ? shareInfo.channel.getChannel() : "";
		// E.g. url "/l/abc", channel "qq", user id "42" and from 0 give
		// "/l/abc?platform=android&reference=qq&userid=42&from=0". A url that already contains "?"
		// is left unchanged, so the suffix is never added twice to the same ShareInfo.
		String surffix = "?platform=android&reference=" + reference + "&userid=" + UserUtils.getUserId() + "&from=" + shareInfo.from;
		if(url!=null && url.indexOf("?")==-1){
			shareInfo.url = shareInfo.url+surffix;
		}

		// Must come before startActivity, because ShareFunctionActivity reads this static field in
		// onCreate.
		Config.mSharelistener = this;
		if (shareType == TYPE_COPY) {
			copy();
		} else {			
			Intent shareIntent = new Intent();
			shareIntent.setClass(context, ShareFunctionActivity.class);
			shareIntent.putExtra(ShareFunctionActivity.SHARE_INFO_EXTRA, shareInfo);
			context.startActivity(shareIntent);
		}
	}

	/**
	 * Same as share, but without the shouldShare check and the url suffix.
	 */
	private void shareInvite(Context context){
		if (context == null) {
			return;
		}
		Config.mSharelistener = this;
		if (shareType == TYPE_COPY) {
			copy();
		} else {
			Intent shareIntent = new Intent();
			shareIntent.setClass(context, ShareFunctionActivity.class);
			shareIntent.putExtra(ShareFunctionActivity.SHARE_INFO_EXTRA, shareInfo);
			context.startActivity(shareIntent);
		}
	}

	private void copy() {
		if (context == null) {
			LivingLog.d("wzt-hj", "copy, but context is null.");
		} else if (shareInfo != null && !TextUtils.isEmpty(shareInfo.url)) {
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(shareInfo.title, shareInfo.url);
			clipboard.setPrimaryClip(clip);
    		ToastUtils.showToast(context, R.string.TKN_copy_link_msg);
		} else {
			ToastUtils.showToast(context, R.string.TKN_copy_link_msg_failed);
		}
	}

	public void setShareListener(ShareListener listener) {
        this.mSharelistener = listener;
    }
	
	@Override
	public void onSuccess(Object result, ShareManager.ShareChannel channel) {
		// Statistics are sent only when a channel is known, and the listener always receives
		// TYPE_SOCIAL as the result.
		if (shareInfo != null && shareInfo.channel != null) {
			ShareStatisticHelper.onShareClick(shareInfo);
			EventAgentWrapper.onShareSuccess(BaseApplication.getContext(), shareInfo.channel.getChannel(), shareInfo.releateId, shareInfo.from);
		}
		
		if (mSharelistener != null) {
			mSharelistener.onSuccess(TYPE_SOCIAL, channel);
		}
	}

	@Override
	public void onError(String status, String errmsg) {
		if (shareInfo != null && shareInfo.channel != null && !TextUtils.isEmpty(shareInfo.releateId)) {
			EventAgentWrapper.onShareFailed(BaseApplication.getContext(), shareInfo.channel.getChannel(), shareInfo.releateId, shareInfo.from, status);
		}
		// Every error except status "650" is also shown as a toast.
		if (context != null && !"650".equals(status)) {
			ToastUtils.showToast(context, errmsg);
		}
		if (mSharelistener != null) {
			mSharelistener.onError(status, errmsg);
		}
	}

	@Override
	public void onCancel() {
		if (shareInfo != null && shareInfo.channel != null) {
			if (!TextUtils.isEmpty(shareInfo.releateId)) {
				EventAgentWrapper.onShareCancel(BaseApplication.getContext(), shareInfo.channel.getChannel(), shareInfo.releateId, shareInfo.from);
			}
		}
		if (mSharelistener != null) {
			mSharelistener.onCancel();
		}
	}

	/**
	 * Runs on the main thread for ControlDBInfo events while registered. Other keys are ignored
	 * and leave the registration in place.
	 */
	public void onEventMainThread(ControlDBInfo info) {
		if (info != null && "share".equals(info.key)) {
			LivingLog.d("wzt-hj", "get shareContent:"+info);
			shareInfo.desc = ShareContentBuilder.createShareContent(info.value, shareInfo);
			share(context);
			if (EventBusManager.isRegistered(this)) {
				EventBusManager.unregister(this);
			}
		}
		else if(info != null && "activity_invite_share".equals(info.key)){
			ShareContentBuilder.handleInviteShareInfo(info.value, shareInfo);
			shareInvite(context);
			if (EventBusManager.isRegistered(this)) {
				EventBusManager.unregister(this);
			}
		}
	}
}
