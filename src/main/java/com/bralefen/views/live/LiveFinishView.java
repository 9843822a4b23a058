/*
 * Builds the screen shown when a live stream or replay ends. It fills in the author's avatar, name
 * and description, the duration, viewer and praise counts, and the income, over a blurred copy of
 * the author's avatar. setFinishData or setAuthor feed the data through updateUserView and
 * updateLiveView, and most setters copy their values into the LiveFinishViewWatchError and
 * LiveFinishViewAuchor children. setMode decides which sections are visible. The share buttons
 * build a snapshot image of the screen once, then pass its path to LiveShareManager. The follow
 * button and the avatar act on the stored AuchorBean.
 */
package com.bralefen.views.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.enrique.stackblur.StackBlurManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedInfo;
import com.bralefen.bean.FocusInfo;
import com.bralefen.gift.GiftCaptureUtil;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.personal.PersonalActivity;
import com.bralefen.plugin.R;
import com.bralefen.share.LiveShareManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens to its own avatar, close, share and follow views, and dispatches every click through
 * onClick by view id.
 */
public class LiveFinishView extends RelativeLayout implements View.OnClickListener {

	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * The values accepted by setMode. Because mCurrMode defaults to 0, the view behaves as
	 * MODE_START_LIVE until setMode is called.
	 */
	public static final int MODE_START_LIVE = 0;
	public static final int MODE_WATCH_LIVE = 1;
	public static final int MODE_REPLAY = 2;
	public static final int MODE_LIVE_ERROR = 3;

	private RoundedImageView mUserIcon;
	private TextView mUserName;
	private TextView mDuration;
	private TextView mPeople;
	private TextView mPraise;
	private TextView mCustomBtn;
	private TextView mCloseBtn;

	private TextView mTitle;
	private TextView mBalance;

	private LinearLayout mShareLayout;
	private TextView mShareQQ, mShareWeixin, mShareWeixinZone, mShareWeibo;
	private RelativeLayout mShareAppendView;

	private RelativeLayout mTopLayout;
	private LinearLayout mBottomLayout;
	private ImageView mFinishBg;
	private TextView mFinishTip;
	private TextView mShareTipsTv, mBalaceTitle;

	private View mNumLayout;
	private LiveShareManager mLiveShareManager;
	private AuchorBean mAuchorBean;
	private String relateId = "";
	/**
	 * Set once the share image has been written, so later share clicks reuse the same file instead
	 * of composing it again.
	 */
	private AtomicBoolean sharePicReady = new AtomicBoolean();
	private LiveFinishViewAuchor mLiveFinishViewAuchor = null;
	private LiveFinishViewWatchError mLiveFinishViewWatchError = null;
	/**
	 * Guards setLoadingData, so the background image is requested at most once for the life of
	 * this view.
	 */
	private boolean mBlurBitmapCreated = false;

	public LiveFinishView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LiveFinishView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LiveFinishView(Context context) {
		super(context);
		init(context);
	}

	private int mCurrMode;

	/**
	 * Shared by all three constructors. It inflates the layout into this view, caches the child
	 * views and wires up clicks. The follow button gets its listener only later, in setFollowed.
	 */
	private void init(Context context) {
		mContext = context;
		sharePicReady.set(false);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.live_finish_new, this);
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		mFinishBg = (ImageView) findViewById(R.id.finish_bg);
		mFinishTip = (TextView) findViewById(R.id.finish_tip);

		mUserIcon = (RoundedImageView) findViewById(R.id.finish_img_user);
		mUserIcon.setOnClickListener(this);

		mUserName = (TextView) findViewById(R.id.finish_text_username);
		mDuration = (TextView) findViewById(R.id.finish_text_duration);
		mPeople = (TextView) findViewById(R.id.finish_text_people);
		mPraise = (TextView) findViewById(R.id.finish_text_praise);
		mCustomBtn = (TextView) findViewById(R.id.finish_custom);
		mCloseBtn = (TextView) findViewById(R.id.finish_close);
		mCloseBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.finish_text_title);
		mBalance = (TextView) findViewById(R.id.finish_text_huajiaodou);
		mShareLayout = (LinearLayout) findViewById(R.id.finish_share_layout);
		mShareWeibo = (TextView) findViewById(R.id.finish_share_weibo);
		mShareWeixinZone = (TextView) findViewById(R.id.finish_share_weixin_zone);
		mShareWeixin = (TextView) findViewById(R.id.finish_share_weixin);
		mShareQQ = (TextView) findViewById(R.id.finish_share_qq);

		mShareAppendView = (RelativeLayout) findViewById(R.id.finish_share_screen_tip);
		mShareTipsTv = (TextView) findViewById(R.id.tv_share_tips);
		mBalaceTitle = (TextView) findViewById(R.id.finish_text_huajiaodou_tip);

		mNumLayout = findViewById(R.id.layout_all_num);

		mLiveFinishViewAuchor = (LiveFinishViewAuchor) findViewById(R.id.live_finish_view_auchor);
		mLiveFinishViewWatchError = (LiveFinishViewWatchError) findViewById(R.id.live_finish_view_error);

		mShareWeibo.setOnClickListener(this);
		mShareWeixinZone.setOnClickListener(this);
		mShareWeixin.setOnClickListener(this);
		mShareQQ.setOnClickListener(this);

		mShareTipsTv.setVisibility(View.GONE);
		mLiveFinishViewAuchor.setVisibility(View.GONE);
		mLiveFinishViewWatchError.setVisibility(View.GONE);
		// Passes this view to the error child as its parent container.
		mLiveFinishViewWatchError.setParentContainer(this);

	}

	public TextView getCustomBtn() {
		return mCustomBtn;
	}

	public TextView getCloseBtn() {
		return mCloseBtn;
	}

	/**
	 * A null FocusInfo is ignored and leaves any earlier data in place.
	 */
	public void setFinishData(FocusInfo info) {
		if (info != null) {
			setFinishData(info.feed, info.author);
		}
	}

	/**
	 * Each part is optional. With a null author, uid stays empty, so the share data carries empty
	 * strings and setFollowed receives an empty uid. With a null feed, relateId keeps its earlier
	 * value.
	 */
	public void setFinishData(FeedInfo feed, AuchorBean author) {
		if (mLiveShareManager == null) {
			mLiveShareManager = new LiveShareManager(getContext());
		}
		String uid = "";
		String share_title = "";
		String nickname = "";
		boolean isFollow = false, isMe = false;
		if (author != null) {
			mAuchorBean = author;
			uid = author.uid;
			isFollow = author.followed;
			// The author counts as the current user when UserUtils.getUserId() equals author.uid.
			// This flag is passed to the share manager.
			if (UserUtils.getUserId().equals(author.uid)) {
				isMe = true;
			}
			nickname = author.nickname;
			updateUserView(mAuchorBean);
		}
		if (feed != null) {
			relateId = feed.relateid;
			share_title = feed.title;
			updateLiveView(feed);
		}
		// Always runs, even when both arguments are null. The share manager is created on first
		// use above, so share clicks work after any call to this method.
		mLiveShareManager.setShareData(uid, relateId, share_title, isMe,
				nickname, 1);
		setFollowed(isFollow, uid);
	}

	/**
	 * Stores relateid even when author is null, but it updates the share data only when there is
	 * an author. The share title is left empty here.
	 */
	public void setAuthor(String relateid, AuchorBean author) {
		if (mLiveShareManager == null) {
			mLiveShareManager = new LiveShareManager(getContext());
		}
		relateId = relateid;
		String share_title = "";
		boolean isMe = false;
		if (author != null) {
			mAuchorBean = author;
			if (UserUtils.getUserId().equals(author.uid)) {
				isMe = true;
			}
			updateUserView(author);
			mLiveShareManager.setShareData(author.uid, relateId, share_title,
					isMe, author.getVerifiedName(), 1);
		}
	}

	/**
	 * The large avatar URL is preferred for the blurred background, and the plain avatar is the
	 * fallback when it is empty. The round icon always uses the plain avatar.
	 */
	private void updateUserView(AuchorBean author) {
		if (TextUtils.isEmpty(author.avatar_l)) {
			setLoadingData(author.avatar);
		} else {
			setLoadingData(author.avatar_l);
		}
		setUserIcon(author.avatar, author.getVerifiedType(), author.level);
		setUserName(author.getVerifiedName());
		String des = author.getFirstRowDes();
		setDes(des);

		mBalaceTitle.setText(PreferenceManager.getNewMoneyName());
		setFollowed(author.followed, author.uid);
		mLiveFinishViewWatchError.setUserId(author.uid);
	}

	/**
	 * The counts go through String.valueOf, so they are never empty here. A duration of 0 or less
	 * shows "00:01" instead of a formatted time. For example, a positive duration is formatted by
	 * TimeUtils with ":" as the separator.
	 */
	private void updateLiveView(FeedInfo feed) {
		setWatches(String.valueOf(feed.watches));
		setPrarses(String.valueOf(feed.praises));
		if (feed.duration > 0) {
			setDuration(TimeUtils.getTimeBySplite(feed.duration, ":"));
		} else {
			setDuration("00:01");
		}
		if (mLiveFinishViewAuchor != null) {
			mLiveFinishViewAuchor.setFeedInfo(feed);
		}
	}

	/**
	 * 主播头像及认证信息
	 */
	private void setUserIcon(String url, int verifiedType, int verifiedLevel) {
		// Loads the avatar asynchronously with the header image options. The verified badge and
		// the error child's icon are set at once.
		ImageLoader.getInstance().displayImage(url, mUserIcon,
				BitmapUtils.getHeaderImageOptions());
		mUserIcon.setVerified(verifiedType, verifiedLevel);
		mLiveFinishViewWatchError.setHeaderIcon(url, verifiedType,
				verifiedLevel);
	}

	/**
	 * 设置主播收益
	 */
	public void setIncome(String income) {
		mBalance.setText(income);
	}

	private void setDes(String des) {
		mTitle.setText(des);
	}

	/**
	 * The name is mirrored into the error child, so both layouts show the same text.
	 */
	private void setUserName(String userName) {
		mUserName.setText(userName);
		mLiveFinishViewWatchError.setUserName(userName);
	}

	/**
	 * Empty or null input shows "0". The same text is written to the error child.
	 */
	public void setWatches(String watches) {
		if (TextUtils.isEmpty(watches)) {
			mPeople.setText("0");
			mLiveFinishViewWatchError.setWatchNumberText("0");
		} else {
			mPeople.setText(watches);
			mLiveFinishViewWatchError.setWatchNumberText(watches);
		}
	}

	/**
	 * The liveid argument is not used. The call forwards to the two-argument form.
	 */
	public void setFollowed(boolean isFollowed, String liveid, String uid) {
		setFollowed(isFollowed, uid);
	}

	/**
	 * Uses mCurrMode, so the "关注" state and its click listener are only set up when
	 * setMode(MODE_WATCH_LIVE) has already run. The error child always receives the follow state.
	 */
	private void setFollowed(boolean isFollowed, String uid) {
		if (!isFollowed && !TextUtils.isEmpty(uid)
				&& mCurrMode == MODE_WATCH_LIVE) {
			mCustomBtn.setVisibility(View.VISIBLE);
			mCustomBtn.setText("关注");
			mCustomBtn.setOnClickListener(this);
		} else {
			mCustomBtn.setText("已关注");
			mCustomBtn.setVisibility(View.GONE);
		}
		mCustomBtn.setVisibility(View.GONE);
		mLiveFinishViewWatchError.setFollowed(isFollowed, uid);
	}

	/**
	 * Empty or null input shows "0". Unlike setWatches, nothing is mirrored into a child view.
	 */
	public void setPrarses(String praises) {
		if (TextUtils.isEmpty(praises)) {
			mPraise.setText("0");
		} else {
			mPraise.setText(praises);
		}
	}

	/**
	 * The formatted duration is also handed to the anchor child when that child exists.
	 */
	private void setDuration(String duration) {
		mDuration.setText(duration);
		if (mLiveFinishViewAuchor != null) {
			mLiveFinishViewAuchor.setDuration(duration);
		}
	}

	/**
	 * First hides the anchor child, the share row, the share tip and the follow button. Each
	 * branch then shows only what its mode needs.
	 */
	public void setMode(int mode) {
		mCurrMode = mode;
		List<String> photoList = null;
		mLiveFinishViewAuchor.setVisibility(View.GONE);
		mShareLayout.setVisibility(View.GONE);
		mShareTipsTv.setVisibility(View.GONE);
		mCustomBtn.setVisibility(View.GONE);
		switch (mode) {
		// The share tip uses the server-provided host text when it is not empty, otherwise a
		// built-in string.
		case MODE_START_LIVE:
			mCustomBtn.setVisibility(View.GONE);
			mFinishTip.setVisibility(View.GONE);
			mShareLayout.setVisibility(View.VISIBLE);
			mFinishTip.setText("");
			mShareTipsTv.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(PreferenceManager
					.getShareContentForFinishHost())) {
				mShareTipsTv.setText(R.string.live_finish_share_auchor);
			} else {
				mShareTipsTv.setText(PreferenceManager
						.getShareContentForFinishHost());
			}
			// Capture files are looked up by relateId, so the feed or relateid must be set before
			// this mode is chosen.
			photoList = GiftCaptureUtil.getRoomCaptureFiles(
					BaseApplication.getContext(), relateId);
			if (photoList == null || photoList.size() == 0) {
				mLiveFinishViewAuchor.setVisibility(View.GONE);
			} else {
				// When captures exist, the photo layout of the anchor child replaces both the top
				// and bottom sections. No branch of setMode shows those sections again.
				mTopLayout.setVisibility(GONE);
				mBottomLayout.setVisibility(GONE);
				mLiveFinishViewAuchor.setVisibility(View.VISIBLE);
				mLiveFinishViewAuchor.update(photoList);
			}
			mLiveFinishViewWatchError.setVisibility(View.GONE);
			break;
		case MODE_WATCH_LIVE:
			mCustomBtn.setVisibility(View.GONE);
			mFinishTip.setVisibility(View.VISIBLE);
			mShareLayout.setVisibility(View.VISIBLE);
			mShareTipsTv.setVisibility(View.VISIBLE);
			// Same fallback as the host branch, but using the viewer share text.
			if (TextUtils.isEmpty(PreferenceManager
					.getShareContentForFinishViewer())) {
				mShareTipsTv.setText(R.string.live_finish_share_watchers);
			} else {
				mShareTipsTv.setText(PreferenceManager
						.getShareContentForFinishViewer());
			}

			mLiveFinishViewAuchor.setVisibility(View.GONE);
			mLiveFinishViewWatchError.setVisibility(View.GONE);
			break;
		case MODE_REPLAY:
			mCustomBtn.setVisibility(View.GONE);
			mFinishTip.setVisibility(View.VISIBLE);
			mShareLayout.setVisibility(View.GONE);
			mShareTipsTv.setVisibility(View.GONE);
			mFinishTip.setText("回放结束");
			mCloseBtn.setText("回放结束");

			mLiveFinishViewAuchor.setVisibility(View.GONE);
			mLiveFinishViewWatchError.setVisibility(View.GONE);
			break;
		// 错误模式
		case MODE_LIVE_ERROR:
			mCustomBtn.setVisibility(View.GONE);
			mFinishTip.setVisibility(View.VISIBLE);
			mShareLayout.setVisibility(View.GONE);
			mShareTipsTv.setVisibility(View.GONE);
			// INVISIBLE rather than GONE, so the count row still takes up space while the error
			// child is shown on top.
			mNumLayout.setVisibility(View.INVISIBLE);
			mTopLayout.setVisibility(GONE);
			mBottomLayout.setVisibility(GONE);
			mLiveFinishViewAuchor.setVisibility(View.GONE);
			mLiveFinishViewWatchError.setVisibility(View.VISIBLE);
			mLiveFinishViewWatchError.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 合成分享图片，返回图片路径
	 */
	private String createSharePic() {
		// The path is returned even when the image could not be composed, so callers always get a
		// string.
		String sharePath = FileUtils.getShareFilePath(mContext);
		// The flag is set before composing. If toConformBitmap returns null, the flag is cleared
		// again so the next share click tries once more.
		if (!sharePicReady.get()) {
			sharePicReady.set(true);
			// Renders the top section, the share footer and the background view into bitmaps.
			// These are combined into one image and written to the share path, with 90 passed to
			// writeToFile.
			Bitmap topBmp = BitmapUtils.convertViewToBitmap(mTopLayout);
			Bitmap appendBmp = BitmapUtils.convertViewToBitmap(mShareAppendView);
			Bitmap bgBmp = BitmapUtils.convertViewToBitmap(mFinishBg);
			Bitmap resultBampmap = BitmapUtils.toConformBitmap(topBmp,
					appendBmp, bgBmp);
			if (resultBampmap != null) {
				BitmapUtils
						.writeToFile(resultBampmap, new File(sharePath), 90);
			} else {
				sharePicReady.set(false);
			}
			// Turns off the drawing cache on each of the three captured views after the capture.
			mTopLayout.setDrawingCacheEnabled(false);
			mShareAppendView.setDrawingCacheEnabled(false);
			mFinishBg.setDrawingCacheEnabled(false);
		}
		return sharePath;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 进入个人详情页
		case R.id.finish_img_user:
			// Opens the profile screen with the stored author. This is whatever was last passed to
			// setFinishData or setAuthor.
			Intent person = new Intent(mContext, PersonalActivity.class);
			person.putExtra(PersonalActivity.EXTRA_USER_BEAN, mAuchorBean);
			mContext.startActivity(person);
			break;
		case R.id.finish_share_weibo:
			// Each share button records its own statistics event first. It shares only if a share
			// manager exists, which needs an earlier setFinishData or setAuthor call.
			EventAgentWrapper.onEvent(getContext(),
					Events.LIVE_CLOSE_SHARE_WEIBO);
			if (mLiveShareManager != null) {
				mLiveShareManager.setImageUrl(createSharePic());
				mLiveShareManager.shareToWB();
			}
			break;
		case R.id.finish_share_weixin:
			EventAgentWrapper.onEvent(getContext(),
					Events.LIVE_CLOSE_SHARE_WEIXIN);
			if (mLiveShareManager != null) {
				mLiveShareManager.setImageUrl(createSharePic());
				mLiveShareManager.shareToWX();
			}
			break;
		case R.id.finish_share_weixin_zone:
			EventAgentWrapper.onEvent(getContext(),
					Events.LIVE_CLOSE_SHARE_WEIXIN_CIRCLE);
			if (mLiveShareManager != null) {
				mLiveShareManager.setImageUrl(createSharePic());
				mLiveShareManager.shareToWXGroup();
			}
			break;
		case R.id.finish_share_qq:
			EventAgentWrapper
					.onEvent(getContext(), Events.LIVE_CLOSE_SHARE_QQ);
			if (mLiveShareManager != null) {
				mLiveShareManager.setImageUrl(createSharePic());
				mLiveShareManager.shareToQQ();
			}
			break;
		// Switches the local followed flag and sends the matching follow or unfollow request. The
		// follow request includes relateId.
		case R.id.finish_custom:
			if (mAuchorBean != null) {
				if (mAuchorBean.followed) {
					mCustomBtn.setText("关注");
					mAuchorBean.followed = false;
					UserUtils.getInstance().followCancel(mAuchorBean.uid);
				} else {
					mAuchorBean.followed = true;
					UserUtils.getInstance().followUser(mAuchorBean.uid,
							relateId);
				}
			}
			break;
		case R.id.finish_close:
			// Closes the screen only when the view was inflated with an Activity context;
			// otherwise the click does nothing.
			if (getContext() instanceof Activity) {
				((Activity) getContext()).finish();
			}
			break;
		}
	}

	/**
	 * 异步生成高斯图片
	 */
	private void setLoadingData(String liveCover) {
		// The flag is set before the load finishes. A failed or cancelled load is not retried, and
		// later author updates do not change the background.
		if (!mBlurBitmapCreated) {
			mBlurBitmapCreated = true;
			ImageLoader.getInstance().displayImage(liveCover, mFinishBg,
					BitmapUtils.getWatchesImageOptions(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String uri, View view) {
						}

						@Override
						public void onLoadingFailed(String uri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String uri, View view,
								Bitmap loadedImage) {

							try {
								// Blurs the loaded bitmap with radius 70 and shows the result in
								// place of the sharp image.
								StackBlurManager mStackBlurManager = new StackBlurManager(
										loadedImage);
								Bitmap resultBitmap = mStackBlurManager
										.process(70);
								mFinishBg.setImageBitmap(resultBitmap);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onLoadingCancelled(String uri, View view) {
						}
					});
		}
	}

}
