/*
 * Shows a live host's avatar, verified name and a time line, and routes taps on them to a
 * listener. init inflates the layout into this view itself, takes each child and sets this view as
 * its click handler. setData stores a FocusInfo and fills the caption and avatar from its author;
 * clear puts back the default head. A tap on the follow area follows the author through UserUtils
 * when a user is logged in and opens the login screen otherwise. Pending messages 0 and 1 on the
 * internal handler are dropped on follow and on detach.
 */
package com.bralefen.views.live;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.FocusInfo;
import com.bralefen.plugin.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.views.GoldBorderRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HostFocusView extends RelativeLayout implements View.OnClickListener {

	private GoldBorderRoundedImageView mImage;
	private TextView mCaption;
	private TextView mTime;
	private LinearLayout mFollow;
	private OnHostFocusClickListener mClickListener;
	private FocusInfo mFeedInfo;
	private final int FOCUS_SHOW = 30000;
	private final int FOCUS_HIDE = 10000;
	private final int FOCUS_SHOW_MAX = 3;
	private int currFocusShowNum = 0;

	private Context mContext;

	public HostFocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HostFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HostFocusView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The layout is inflated with this view as parent, so the findViewById calls after it find its
	 * children. The follow area starts hidden.
	 */
	public void init(Context context) {
		mContext = context;
		inflate(context, R.layout.comment_host_focus, this);
		setBackgroundResource(R.drawable.host_bg);
		mTime = (TextView) findViewById(R.id.text_host_time);
		mTime.setOnClickListener(this);
		mCaption = (TextView) findViewById(R.id.text_host_icon);
		mCaption.setOnClickListener(this);
		mImage = (GoldBorderRoundedImageView) findViewById(R.id.img_icon);
		mImage.setOnClickListener(this);
		mFollow = (LinearLayout) findViewById(R.id.text_host_follow);
		mFollow.setOnClickListener(this);
		mFollow.setVisibility(GONE);
	}
	
	/**
	 * The stored FocusInfo is what the follow tap later reads, through author.uid and
	 * feed.relateid, so setData must run before that tap can work.
	 */
	public void setData(FocusInfo feedInfo) {
		mFeedInfo = feedInfo;
		initUI(feedInfo);
	}
	
	public void setCaptionBg(int res) {
		if (mCaption != null) {
			mCaption.setBackgroundResource(res);
		}
	}
	
	public void setCaptionTitle(String title) {
		if (mCaption != null) {
			mCaption.setText(title);
		}
	}
	
	public void setTime(String time) {
		if (mTime != null) {
			mTime.setText(time);
		}
	}
	
	public void setTimeColor(int color) {
		if (mTime != null) {
			mTime.setTextColor(color);
		}
	}
	
	/**
	 * Nothing changes unless both the feed and its author are present, so a null feed leaves the
	 * previous name and avatar on screen.
	 */
	private void initUI(FocusInfo feed) {
		if (feed != null && feed.author != null && feed.author != null) {
			setCaptionTitle(feed.author.getVerifiedName());
			ImageLoader.getInstance().displayImage(feed.author.avatar,
					mImage, BitmapUtils.getHeaderImageOptions());
			mImage.setVerified(feed.author.getVerifiedType(), feed.author.level);
		}
	}
	
	/**
	 * Verified type 0 with level 1 is the value used to reset the avatar badge.
	 */
	public void clear() {
		setCaptionTitle("");
		mImage.setImageResource(R.drawable.head_default);
		mImage.setVerified(0, 1);
	}

	@Override
	public void onClick(View v) {
		// The event is logged on every tap, the follow tap included, before the view id is
		// checked.
		EventAgentWrapper.onEvent(BaseApplication.getContext(), "play_host_avatar_click");
		switch (v.getId()) {
		case R.id.text_host_time:
		case R.id.text_host_icon:
		case R.id.img_icon:
			if (mClickListener != null) {
				mClickListener.onHostHeadClick();
			}
			break;
		case R.id.text_host_follow:
			// When logged in, queued handler messages are removed and the follow area hidden
			// before the follow request, so it cannot reappear from a pending message.
			if (UserUtils.isLogin()) {
				mHandler.removeMessages(0);
				mHandler.removeMessages(1);
				mFollow.setVisibility(GONE);
				UserUtils.getInstance().followUser(mFeedInfo.author.uid, mFeedInfo.feed.relateid);
			} else {
				// When no user is logged in, the login activity is started with this view's
				// context, and nothing is followed.
				Intent intent = new Intent(mContext,
						LoginAndRegisterActivity.class);
				mContext.startActivity(intent);
			}
			break;
		}
	}
	
	public void setOnHostFocusClickListener(OnHostFocusClickListener listener) {
		mClickListener = listener;
	}
	
	
	public interface OnHostFocusClickListener {
		public void onHostHeadClick();
		
	}
	
	
	public void showFocusTip(boolean followed) {
		mFollow.setVisibility(GONE);
		if (mFollow.getVisibility() != GONE) {
			if (mFeedInfo != null && mFeedInfo.author != null && !UserUtils.getUserId().equals(mFeedInfo.author.uid) && !followed){
				mFeedInfo.author.followed = followed;
				mFollow.setVisibility(VISIBLE);
			}else {
				mFollow.setVisibility(GONE);
			}
		}
	}
	
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
		
	};

	/**
	 * Removing messages 0 and 1 here keeps none of them queued once the view has left the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
	}
}
