/*
 * Shows a full-screen popup of share buttons and sends the chosen share through ShareOperation.
 * Callers fill the single mShareInfo with one of the setShareData variants, plus optional setters,
 * before calling showMenu. The window is built on the first show. Any tap logs an event, sets the
 * channel on mShareInfo, rebuilds the URL, starts the share and closes the popup. The dismiss
 * listener hears about each show and each dismiss. The static shareDataToChannel skips the popup
 * and shares straight to a channel named by a string.
 */
package com.bralefen.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alimon.lib.asocial.share.ShareManager.ShareChannel;
import com.bralefen.base.BaseApplication;
import com.bralefen.plugin.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;

public class SharePopupMenu implements View.OnClickListener, PopupWindow.OnDismissListener {

	private Context mContext;
	private View mPopupView;
	private PopupWindow mPopupWindow;
	private View mMenuLayout;

	/**
	 * Every setShareData variant and setLiveShareData hands mShareInfo to this object;
	 * doSocialShare changes that same mShareInfo's channel and url just before sharing.
	 */
	private ShareOperation mShareOperation;

	private ShareInfo mShareInfo;

	/**
	 * Base share URL, set only by the nine-argument setShareData. When null or empty,
	 * doSocialShare leaves mShareInfo.url as the caller gave it.
	 */
	private String mUrl;
	
	private ShareDismissListener mDismissListener;

	private boolean mCapture = false;
	
	/**
	 * Set by requestContent and passed on unchanged as the content-request flag of
	 * ShareOperation.doSocialShare.
	 */
	private boolean mRequestContent;
	
	public SharePopupMenu(Context activity) {
		mShareOperation = new ShareOperation();
		mShareInfo = new ShareInfo();
		mContext = activity;
	}

	/**
	 * The window is built only once, on first use. The listener's onShareMenuShow runs before the
	 * window appears.
	 */
	public void showMenu() {
		if (mPopupWindow == null) {
			initWindow(mContext);
		}
		if(null != mDismissListener){
			mDismissListener.onShareMenuShow();
		}
		mPopupWindow.showAtLocation(mPopupView, Gravity.CENTER, 0, 0);
	}

	public void showFinishMenu() {
		if (mPopupWindow == null) {
			initWindow(mContext);
		}
		if(null != mDismissListener){
			mDismissListener.onShareMenuShow();
		}
		mPopupWindow.showAtLocation(mPopupView, Gravity.CENTER, 0, 0);
	}

	public static final String DEFAULT_TITLE = "直播很赞，让我的微博、微信好友围观";

	public static final String DEFAULT_DESC = "已通知你的花椒粉丝来围观";

	/**
	 * Builds the default URL from relateId, authorId and the current user id, and stores it in
	 * both mUrl and mShareInfo.url so later taps can append channel info to it. An empty or null
	 * title or desc falls back to the defaults. from and mRequestContent keep their earlier
	 * values.
	 */
	public void setShareData(String authorId, String relateId, String sn, String title, String desc, String imageUrl, boolean isMe, String nickName, String content) {
		mShareInfo.author = authorId;
		mShareInfo.releateId = relateId;
		mShareInfo.sn = sn;
		mUrl = ShareContentBuilder.createDefaultShareUrl(relateId, authorId,
				UserUtils.getUserId());
		mShareInfo.url = mUrl;
		mShareInfo.title = title;
		mShareInfo.desc = desc;
		mShareInfo.imageUrl = imageUrl;
		if(TextUtils.isEmpty(title)){
			mShareInfo.title = DEFAULT_TITLE;
		}
		if(TextUtils.isEmpty(desc)){
			mShareInfo.desc = DEFAULT_DESC;
		}
		
		mShareInfo.isMe = isMe;
		mShareInfo.nickName = nickName;
		mShareInfo.content = content;
		mShareOperation.setShareInfo(mShareInfo);
	}
	
	/**
	 * type is stored as releateId, and jumpUrl is used as the share URL. mUrl is not changed, so
	 * if the nine-argument variant ran earlier its URL still replaces jumpUrl at tap time.
	 */
	public void setShareData(String type, String jumpUrl, String title, String desc, String imageUrl, String from) {
		mShareInfo.releateId = type;
		mShareInfo.url = jumpUrl;
		mShareInfo.title = title;
		mShareInfo.desc = desc;
		mShareInfo.imageUrl = imageUrl;
		mShareInfo.page = from;
		if(TextUtils.isEmpty(from)){
			mShareInfo.page = ShareInfo.H5_SHARE_PAGE;
		}
		if(TextUtils.isEmpty(title)){
			mShareInfo.title = DEFAULT_TITLE;
		}
		if(TextUtils.isEmpty(desc)){
			mShareInfo.desc = DEFAULT_DESC;
		}
		// Turns off the content request and sets source 6, the same code shareDataToChannel uses
		// for H5 shares.
		requestContent(false, 6);
		mShareOperation.setShareInfo(mShareInfo);
	}
	
	/**
	 * Sets up an image-only share with a fixed description and source 0; title and url keep
	 * whatever they held before.
	 */
	public void setLiveShareData(String imageUrl) {
		mShareInfo.releateId = "-1";
		mShareInfo.from = 0;
		mShareInfo.imageUrl = imageUrl;
		mShareInfo.onlyImage = true;
		mShareInfo.desc = "我正在花椒直播，快来关注我吧。";
		mShareOperation.setShareInfo(mShareInfo);
	}

	public void setImageUrl(String picUrl) {
		mShareInfo.imageUrl = picUrl;
	}
	
	/**
	 * These fields are read only by the share event logged in doSocialShare, so call this before
	 * the menu is tapped.
	 */
	public void setOptionalShareData(String authorId, String page, String infoType) {
		mShareInfo.author = authorId;
		mShareInfo.page = page;
		mShareInfo.resourceType = infoType;
	}
	
	public void setCaptureListener(ShareOperation.ShareCaptureListener listener) {
		mShareOperation.setCaptureListener(listener);
	}
	
	public void requestContent(boolean isHttp, int from) {
		mRequestContent = isHttp;
		mShareInfo.from = from;
	}

	public void shouldCapture(boolean shouldCapture) {
	}

	public void afterCapture(String file) {
		mShareOperation.afterCapture(file);
	}

	/**
	 * Inflates the layout and sets up a full-screen, focusable, outside-touchable window with a
	 * transparent background. Each of the five share buttons and the root view report to onClick.
	 */
	private void initWindow(Context activity) {
		mPopupView = LayoutInflater.from(activity).inflate(
				R.layout.popup_menu_share, null);
		mPopupWindow = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 需要设置一下此参数，点击外边可消失
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimationPopupWindowActionChoose);

		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00);
		mPopupWindow.setBackgroundDrawable(dw);

		mMenuLayout = mPopupView.findViewById(R.id.share_content_layout);

		mPopupView.findViewById(R.id.btn_share_weibo).setOnClickListener(this);
		mPopupView.findViewById(R.id.btn_share_wx).setOnClickListener(this);
		mPopupView.findViewById(R.id.btn_share_wxgroup).setOnClickListener(
				this);
		mPopupView.findViewById(R.id.btn_share_qq).setOnClickListener(this);
		mPopupView.findViewById(R.id.btn_share_qzone).setOnClickListener(this);
		// A tap on the root view hits onClick's default branch, which shares nothing and only
		// closes the menu.
		mPopupView.setOnClickListener(this);
		
		if(!showQzone) {
			mPopupView.findViewById(R.id.btn_share_qzone).setVisibility(View.GONE);
		}
		
		mPopupWindow.setAnimationStyle(R.style.DataSheetAnimation);
		mPopupWindow.setOnDismissListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every tap, whether on a button or not, ends by closing the window; onDismiss then tells
		// the listener.
		switch (v.getId()) {
		case R.id.btn_share_weibo:
			doSocialShare(ShareChannel.WEIBO);
			break;
		case R.id.btn_share_wx:
			doSocialShare(ShareChannel.WEIXIN);
			break;
		case R.id.btn_share_wxgroup:
			doSocialShare(ShareChannel.CIRCLE);
			break;
		case R.id.btn_share_qq:
			doSocialShare(ShareChannel.QQ);
			break;
		case R.id.btn_share_qzone:
			doSocialShare(ShareChannel.QZONE);
			break;
		default:
			break;
		}
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * The event is logged with the new channel before mShareInfo.channel is set. The URL is
	 * rebuilt from mUrl on each tap, so tapping WEIXIN and then QQ does not pile up two sets of
	 * channel info.
	 */
	private void doSocialShare(ShareChannel type) {
		EventAgentWrapper.onContentShare(BaseApplication.getContext(), type.getChannel(), mShareInfo.releateId, mShareInfo.page,
				mShareInfo.resourceType);
		mShareInfo.channel = type;
		if (!TextUtils.isEmpty(mUrl)) {
			mShareInfo.url = ShareContentBuilder.defaultShareUrlAppendInfo(
					mUrl, mShareInfo.channel2Towhere());
		}
		mShareOperation.doSocialShare(mContext, mRequestContent, mCapture);
	}
	
	/**
	 * Callers get onShareMenuShow before each show and onShareMenuDismiss after each dismiss.
	 */
	public static interface ShareDismissListener{
		public void onShareMenuDismiss();
		public void onShareMenuShow();
	}

	public void setDismissListener(ShareDismissListener listener){
		mDismissListener = listener;
	}
	
	@Override
	public void onDismiss() {
		if(null != mDismissListener){
			mDismissListener.onShareMenuDismiss();
		}
	}
	
	public void shouldShare(boolean flag){
		if(mShareOperation!=null){
			mShareOperation.shouldShare(flag);
			
		}
	}
	
	private boolean showQzone = true; 

	/**
	 * Matches channel ignoring case, so "WeChat" maps to WEIXIN and "MOMENT" to CIRCLE. A null or
	 * unmatched string keeps the WEIBO default. It uses a fresh ShareOperation and ShareInfo,
	 * appends nothing to URL, and shares with content request and capture off.
	 */
	public static void shareDataToChannel(Context context, String relateId, String URL, String title, String desc, String imageURL,String channel, String page) {
		ShareChannel mType = ShareChannel.WEIBO;
		if("qq".equalsIgnoreCase(channel))
			mType = ShareChannel.QQ;
		else if("qzone".equalsIgnoreCase(channel))
			mType = ShareChannel.QZONE;
		else if("wechat".equalsIgnoreCase(channel))
			mType = ShareChannel.WEIXIN;
		else if("moment".equalsIgnoreCase(channel))
			mType = ShareChannel.CIRCLE;
		else if("sina".equalsIgnoreCase(channel))
			mType = ShareChannel.WEIBO;
		ShareOperation mShareOperation;
		ShareInfo mShareInfo;
		mShareOperation = new ShareOperation();
		mShareInfo = new ShareInfo();
		
		mShareInfo.releateId = relateId;
		mShareInfo.url = URL;
		mShareInfo.title = title;
		mShareInfo.desc = desc;
		mShareInfo.imageUrl = imageURL;
		// source 6 is an H5 share
		mShareInfo.from = 6;
		mShareInfo.channel = mType;
		mShareInfo.page = page;
		if(TextUtils.isEmpty(page)){
			mShareInfo.page = ShareInfo.H5_SHARE_PAGE;
		}
		if(TextUtils.isEmpty(title)){
			mShareInfo.title = DEFAULT_TITLE;
		}
		if(TextUtils.isEmpty(desc)){
			mShareInfo.desc = DEFAULT_DESC;
		}
		mShareOperation.setShareInfo(mShareInfo);
		EventAgentWrapper.onContentShare(BaseApplication.getContext(), mType.getChannel(), mShareInfo.releateId, mShareInfo.page,
				mShareInfo.resourceType);
		mShareOperation.doSocialShare(context, false, false);
	}
}
