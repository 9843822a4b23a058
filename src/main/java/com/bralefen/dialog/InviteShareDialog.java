/*
 * An invite-friends share dialog built through create with a titleless window, offering Weibo,
 * WeChat Moments, WeChat, QZone and QQ targets plus a cancel button. Before showing it, callers
 * supply the share data, the content-request flag and a capture listener. These values go into a
 * ShareInfo that is handed to a ShareOperation. A click on a target logs an analytics event,
 * records the chosen channel and hands the share to ShareOperation. Every click, including cancel,
 * then hides the dialog.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alimon.lib.asocial.share.ShareManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.plugin.R;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.views.TextViewWithBlodFont;

public class InviteShareDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private ShareOperation mShareOperation = new ShareOperation();
	/**
	 * setShareData hands this object to mShareOperation, and requestContent and doSocialShare
	 * later write from and channel straight into it.
	 */
	private ShareInfo mShareInfo = new ShareInfo();
	private boolean mCapture = false;
	
	/**
	 * This is the default title shown by initView unless setTitle is called before the dialog is
	 * first shown.
	 */
	private String title = "邀请好友加入花椒";
	private boolean mRequestContent;
	
	public static final String SHARE_INVITE_OTHER_IMAGE_URL = "http://static.live.example/activity/invite/20160128/inviteforwechat.png";
	public static final String SHARE_INVITE_TEXT = "看花椒直播，养眼，送红包！能买礼物能提现，凭口令速速认领！";
	public static final String SHARE_INVITE_TITLE = "养眼，送红包，速来";
	
	/**
	 * The constructors are private, so instances come only from create, which applies the theme
	 * and window feature.
	 */
	private InviteShareDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	private InviteShareDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	public static final InviteShareDialog create(Context context) {
		InviteShareDialog shareDialog = new InviteShareDialog(context, R.style.MMTheme_DataSheet);
		// requestWindowFeature has to come before content is added, and setContentView only runs
		// in onCreate, so calling it here before show is early enough.
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return shareDialog;
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_share);
        initView();
    }
    
    private void initView() {
		TextView weiBoText = (TextView) findViewById(R.id.weibo_share);
		weiBoText.setOnClickListener(this);
		
		TextView wxCircle = (TextView) findViewById(R.id.wx_circle);
		wxCircle.setOnClickListener(this);
		
		TextView wx = (TextView) findViewById(R.id.wx);
		wx.setOnClickListener(this);
		
		TextView qqzone = (TextView) findViewById(R.id.qqzone);
		qqzone.setOnClickListener(this);
		
		TextView qq = (TextView) findViewById(R.id.qq);
		qq.setOnClickListener(this);
		
		TextView copyLink = (TextView) findViewById(R.id.copy_link);
		// INVISIBLE keeps the copy entry's space in the layout, and the entry gets no click
		// listener.
		copyLink.setVisibility(View.INVISIBLE);
		
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		TextViewWithBlodFont titleTextView = (TextViewWithBlodFont) findViewById(R.id.share_title);
		titleTextView.setText(title);
	}

    /**
     * This replaces every field except from and channel, so it can be called before or after
     * requestContent; note that relateId is stored as releateId.
     */
    public void setShareData(String relateId, String url, String urlsuffix, String title, String desc, String imageUrl, boolean isMe, String nickName, String content) {
		mShareInfo.releateId = relateId;
		mShareInfo.url = url;
		mShareInfo.title = title;
		mShareInfo.desc = desc;
		mShareInfo.imageUrl = imageUrl;
		mShareInfo.isMe = isMe;
		mShareInfo.nickName = nickName;
		mShareInfo.content = content;
		mShareInfo.urlsuffix = urlsuffix;
		mShareOperation.setShareInfo(mShareInfo);
    }
    
    public void setCaptureListener(ShareOperation.ShareCaptureListener captureListener) {
    	mShareOperation.setCaptureListener(captureListener);
    }
    
    /**
     * from goes to the analytics calls for sharing and copying, while request is passed to
     * doInviteSocialShare.
     */
    public void requestContent(boolean request, int from){
    	mRequestContent = request;
    	mShareInfo.from = from;
    }
    
	@Override
	public void setTitle(CharSequence title) {
		// This only stores the text: initView reads it once in onCreate, so a call made after the
		// first show does not change the visible title. A null title throws here from toString.
		this.title = title.toString();
	}
    
    public void shouldCapture(boolean capture) {
    }
    
    public void afterCapture(String imagePath) {
    	mShareOperation.afterCapture(imagePath);
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.weibo_share:
			EventAgentWrapper.onEvent(mContext, Events.INVITE_SHARE_WEIBO);
			doSocialShare(ShareManager.ShareChannel.WEIBO);
			break;
		case R.id.wx_circle:
			EventAgentWrapper.onEvent(mContext, Events.INVITE_SHARE_CIRCLE);
			doSocialShare(ShareManager.ShareChannel.CIRCLE);
			break;
		case R.id.wx:
			EventAgentWrapper.onEvent(mContext, Events.INVITE_SHARE_WEIXIN);
			doSocialShare(ShareManager.ShareChannel.WEIXIN);
			break;
		case R.id.qqzone:
			EventAgentWrapper.onEvent(mContext, Events.INVITE_SHARE_QZONE);
			doSocialShare(ShareManager.ShareChannel.QZONE);
			break;
		case R.id.qq:
			EventAgentWrapper.onEvent(mContext, Events.INVITE_SHARE_QQ);
			doSocialShare(ShareManager.ShareChannel.QQ);
			break;
		case R.id.copy_link:
			EventAgentWrapper.onShareCopyLink(BaseApplication.getContext(), mShareInfo.releateId, mShareInfo.from);
			mShareOperation.doCopy(mContext);
			break;
		}
		// This is reached after every case and also for btn_cancel, which has no case of its own;
		// hide keeps the dialog instance, unlike dismiss.
		hide();
	}
	
	private void doSocialShare(ShareManager.ShareChannel channel) {
		EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getChannel(), mShareInfo.releateId, mShareInfo.from);
		// The channel is written into the ShareInfo right before the hand-off, while the analytics
		// call above has already received it directly.
		mShareInfo.channel = channel;
		mShareOperation.doInviteSocialShare(mContext, mRequestContent);
	}
	


}
