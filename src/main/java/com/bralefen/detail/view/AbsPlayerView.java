/*
 * Hosts the screen for watching one live stream as an abstract RelativeLayout that inflates its
 * own layout and runs the player, overlays and counters for whichever stream it is given. A caller
 * sets the stream with setDataSource, binds an activity with createPlayer, then drives playback
 * through startPlayer, resumePlayer, pausePlayer and stopPlayer; stopPlayer clears all per-stream
 * fields and overlays so the same view can take another stream. LiveCloudPlayer callbacks, delayed
 * start and timeout events and edit-bar replies all become WHAT_ messages on mHandler, which is
 * built over this view as its handler target. Praise taps are drawn at once but batched into one
 * network request per two-second window, and gifts, fly comments, sharing and reports run through
 * lazily created managers and dialogs. Subclasses supply joining and quitting the chat room,
 * sending comments and fetching live info.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alimon.lib.tabindiactorlib.util.DensityUtil;
import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.engine.http.adapter.HttpTask;
import com.bralefen.GlobalFunctions;
import com.bralefen.animation.EffectGiftView;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedInfo;
import com.bralefen.bean.FocusInfo;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.wallet.RedBean;
import com.bralefen.detail.Comment.FlyCommentManager;
import com.bralefen.detail.Comment.GiftUtils;
import com.bralefen.detail.Comment.GiftView;
import com.bralefen.detail.Comment.IncomeView;
import com.bralefen.detail.Comment.ListComparator;
import com.bralefen.detail.Comment.PackageManager;
import com.bralefen.detail.fly.FlyItemView;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.fly.FlyView;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.dialog.user.DialogUserProfileManager;
import com.bralefen.env.AppEnv;
import com.bralefen.gift.GiftManager;
import com.bralefen.gift.view.BigGiftAnimView;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.live.PopupTips;
import com.bralefen.logfile.LogSave;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.plugin.R;
import com.bralefen.push.ChatRoomPushReceiver;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.ranklist.hostranks.HostRankListFragmentsActivity;
import com.bralefen.share.ShareOperation;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ScreentShotUtil;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditFragment;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.listview.HorizontalListView;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.live.LiveFinishView;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.views.live.LiveNoticeView;
import com.bralefen.views.live.WatchesGuideView;
import com.bralefen.views.userview.ListAdapterUserHorizontalListView;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.qihoo.livecloud.LiveCloudPlayer;
import com.qihoo.livecloud.OnLiveCloudCallback;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.view.LiveCloudPlayView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Besides holding handler messages, the view hears share-menu show and dismiss events to move the
 * bottom bar, and avatar taps from gift animations and fly comments to open profile dialogs.
 */
public abstract class AbsPlayerView extends RelativeLayout implements
        WeakHandler.IHandler, SharePopupMenu.ShareDismissListener, LeftGiftAnimView.OnAnimItemClickListener,
        FlyItemView.OnFlyItemClickListener {

    protected final static String TAG = AbsPlayerView.class.getSimpleName();

    /**
     * Bundle keys that setDataSource(Bundle) reads back into a FocusInfo, a pager position and a
     * tag.
     */
    public final static String KEY_FOCUS_INFO = "key.focus.info";
    public final static String KEY_POSITION = "key.position";
    public final static String KEY_TAG = "key.tag";

    /**
     * Event key sent with the click event when a red-packet chat item is opened.
     */
    protected static final String RAD_PACKET = "rad_packet";
    protected static final String WATCHES_SHARE_GUIDE = "watches_share_guide";

    /**
     * Every WHAT_ code here, plus the raw code 34 sent from onBufferingUpdate, goes through the
     * one mHandler, so the values must stay distinct; the derived ones work out to 151 for
     * WHAT_SHARE_GUIDE, 1007 for WHAT_PUSH_PRAISE_LIGHT, 1031 for WHAT_LOAD_VIDEO, 2000 for
     * WHAT_JOIN_ROOM_TIME_OUT and 2001 for WHAT_VIDEO_SIZE_CHANGED.
     */
    protected final static int WHAT_PLAYER_INFO = 1;
    protected final static int WHAT_PLAYER_ERROR = 2;

    protected final static int WHAT_PLAYER_BUFFER = 1003;

    protected final static int WHAT_ADD_PRAISE = 1001;

    protected static final int REQUEST_CODE_LOGIN = 100;

    protected final static int WHAT_SHARE_GUIDE = WHAT_PLAYER_ERROR + 149;

    protected static final int WHAT_START_PLAYER = 1010;

    protected static final int WHAT_PUSH_PRAISE_LIGHT = WHAT_ADD_PRAISE + 6;

    protected static final int WHAT_LOAD_VIDEO = WHAT_PUSH_PRAISE_LIGHT + 24;

    protected static final int WHAT_SHARE_TIPS = 1011;
    protected static final int WHAT_JOIN_ROOM_TIME_OUT = WHAT_SHARE_TIPS + 989;

    protected static final int WHAT_VIDEO_SIZE_CHANGED = WHAT_JOIN_ROOM_TIME_OUT + 1;

    protected static final int WHAT_MESSAGE_INIT_SET = 1012;

    /**
     * Sent INTERVAL_LOADING_TIME_OUT after onPrepared and removed once onInfo reports code 104, so
     * it only fires when playback has not begun within that wait.
     */
    protected static final int WHAT_LOADING_TIME_OUT = 1500;

    /**
     * Delays in milliseconds: 100 between queued praise animations, 5 000 for the loading timeout,
     * and 5 * 60 * 1000 = 300 000 (five minutes) before the share-tips message.
     */
    protected static final long INTERVAL_SHOW_PRAISE = 100;

    protected static final long INTERVAL_LOADING_TIME_OUT = 5 * 1000;

    protected static final long INTERVAL_SHARE_TIPS = 5 * 60 * 1000;

    /**
     * Values held in mPlayStatus; IDLE gates the stop report in pausePlayer and FINISH is set when
     * setFinishData ends the stream.
     */
    protected static final int PLAY_STATUS_IDLE = 1;
    protected static final int PLAY_STATUS_PLAYING = 2;
    protected static final int PLAY_STATUS_PAUSE = 3;
    protected static final int PLAY_STATUS_REPLAY = 4;
    protected static final int PLAY_STATUS_FINISH = 5;
    protected FragmentActivity mActivity;

    protected LiveCloudPlayView mPlayerView;
    protected LiveControllerView mControllerView;
    protected LiveLoadingView mLoadingView;
    protected LiveFinishView mFinishView;

    protected RelativeLayout mTopBarView;
    protected ViewPropertyAnimator mTopBarViewAnimate;

    protected LiveNoticeView mNoticeView;
    protected Button mCloseButton;

    /**
     * Starts at -1 and is not changed anywhere in this class.
     */
    protected int mChatRoomJoinStatus = -1;

    /**
     * Takes this view as its message target, so every sendMessage, postDelayed and removeMessages
     * below runs through the same queue.
     */
    protected final WeakHandler mHandler = new WeakHandler(this);

    protected Http mHttp = new Http();

    protected WatchesGuideView mGuideView;
    protected HostFocusView mHostView;
    protected IncomeView mIncomeView;
    protected HorizontalListView mUserListView;
    protected GradualLayout mChatListView;

    protected ChatManager mChatManager;
    protected ChatRoomPushReceiver mChatRoomManager;

    /**
     * Null until resumePlayer builds one with getConfig, which is why each Stats call first checks
     * it; it is handed to the player in startLive.
     */
    protected LiveCloudConfig mLiveCloudConfig = null;

    /**
     * The user-list adapter is built over this very list instance, so resetUserList clears it in
     * place and notifies the adapter; assigning a new list would leave the adapter showing the old
     * one.
     */
    protected List<AuchorBean> mUserList = new ArrayList<>();

    protected ListAdapterUserHorizontalListView mUserListAdapter;
    protected ListComparator mUserListComparator = new ListComparator();

    protected boolean isControllerShowing = true;
    protected Button mCommentButton;
    protected Button mShareButton;
    protected Button mPresentGiftButton;
    protected RelativeLayout mMessageButton;
    protected ImageView mMessageButtonTip;
    protected Button mHideControllerButton;
    protected ViewPropertyAnimator mHideControllerButtonAnimate;

    protected EditFragment mEditBarView;
    protected RelativeLayout mBottomBarView;
    protected Animation mBottomBarViewAnimIn;
    protected Animation mBottomBarViewAnimOut;

    protected VoteSurface mPraiseView;
    /**
     * Drained by the message work behind WHAT_ADD_PRAISE; the runnable posted by showPraiseList
     * keeps re-posting itself only while this list has entries.
     */
    protected final CopyOnWriteArrayList<String> mPraiseList = new CopyOnWriteArrayList<String>();
    /**
     * Makes the first praise tap of a stream add a single praise-light chat entry; resetPraiseView
     * clears it for the next stream.
     */
    protected boolean isPraiseLight = false;

    protected String mLiveId;
    protected String mLiveSn;
    protected String mLiveBackground;
    /**
     * Starts as an empty bean, is replaced by the author in setDataSource and set to null by
     * resetDataSource, so later code null-checks it.
     */
    protected AuchorBean mLiveAuthor = new AuchorBean();

    protected FeedInfo mFeedInfo;
    protected FocusInfo mFocusInfo;
    protected int mPosition;
    protected String mTag;

    /**
     * resumePlayer reconnects the player only when this is 1; resetDataSource puts it back to 0.
     */
    protected int mFeedType = 0;
    protected boolean isNewSn = true;
    /**
     * Set when onError reports what 203 together with extra 1013, and cleared again in
     * resetDataSource.
     */
    protected boolean isDispatchSnFailed = false;
    /**
     * mWatcherCount and mTotalIncome only grow through updateOnlinePeople and
     * updateBalanceFromParent, and go back to zero only in resetDataSource.
     */
    protected int mWatcherCount;
    protected long mTotalIncome;
    protected int mCommentCount = 0;

    protected int mPlayStatus = PLAY_STATUS_IDLE;
    /**
     * Set by pausePlayer and stopPlayer; resumePlayer restarts playback only when it is true and
     * then clears it.
     */
    protected boolean isPaused = false;
    /**
     * Rotation angles that are always passed together to mPlayerView.setRotate; setPalyerViewAngle
     * changes Y and setVideoSize(String) changes Z.
     */
    protected float mAngleX = 0f;
    protected float mAngleY = 0f;
    protected float mAngleZ = 0f;

    protected LiveCloudPlayer mLiveCloudPlayer;
    /**
     * Wall-clock millis set by startLive; recordWatchTime measures the session from it and onInfo
     * uses it for the start-up time toast.
     */
    protected long mStartWatchTime;
    /**
     * Holds "width,height" as built in onSizeChanged, the format setVideoSize(String) parses.
     */
    protected String mVideoSize;
    protected ScrollController mScrollController;

    protected WatchesPagerManager.OnDataChangeListener mOnDataChangeListener;

    /**
     * Stops recordWatchTime from reporting the same session twice; pausePlayer and stopPlayer
     * clear it right after recording so the next session can report again.
     */
    protected boolean isWatchTimeRecorded = false;

    protected GiftManager mGiftManager;
    protected FlyManager mFlyManager;
    protected PackageManager mPackageManager;

    protected GiftView mGiftView;
    protected LeftGiftAnimView mGiftAnimView1;
    protected LeftGiftAnimView mGiftAnimView2;
    protected BigGiftAnimView mBigGiftAnimView;
    protected EffectGiftView mEffectGiftView;

    protected FlyView mFlyView1;
    protected FlyView mFlyView2;

    protected ReportDialog mReportDialog;
    protected SharePopupMenu mSharePopupMenu;
    protected PopupTips mPopupTips;
    protected DialogUserProfileManager mUserManagerDialog;

    /**
     * Player callbacks mostly hand their work to mHandler as messages and update only plain fields
     * here.
     */
    protected OnLiveCloudCallback mOnLiveCloudCallback = new OnLiveCloudCallback() {

        @Override
        public void onPrepared() {
            if (mLiveCloudPlayer != null) {
                // Starts from position 0 and arms the loading timeout; onInfo with code 104
                // cancels that timeout once frames arrive.
                mLiveCloudPlayer.start(0);
                mHandler.sendEmptyMessageDelayed(WHAT_LOADING_TIME_OUT,
                        INTERVAL_LOADING_TIME_OUT);
                if (AppEnv.DEBUG) {
                    // In debug builds the player also writes its log to a fixed file path.
                    mLiveCloudPlayer.setLogPrint(1, 1, "/sdcard/123.log");
                }
            }
        }

        @Override
        public void onBufferingUpdate(int percent, int deltams) {
            // Acts only while the feed reports itself paused, and then only for a buffering
            // percent of exactly 1.
            if (mFeedInfo != null && mFeedInfo.isPause()) {
                if (percent == 1) {
                    mHandler.sendEmptyMessage(34);
                }
            }
        }

        @Override
        public void onProgressChange(int currentTimeMs, int totalTimeMs) {
        }

        @Override
        public void onSeekComplete() {

        }

        @Override
        public void onCompletion() {
            // Playback ending counts as the end of the watch session.
            recordWatchTime();
            mPlayStatus = PLAY_STATUS_IDLE;
        }

        @Override
        public void onSizeChanged(int width, int height) {
            // Stored as text such as "720,1280" so setVideoSize(String) can parse it when
            // WHAT_VIDEO_SIZE_CHANGED is handled.
            mVideoSize = String.valueOf(width) + "," + String.valueOf(height);
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_VIDEO_SIZE_CHANGED;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onInfo(int info, long extra) {
            // Only info code 104 is acted on; all other info codes are ignored.
            if (info == 104) {

                long timeCost = System.currentTimeMillis() - mStartWatchTime;

                // With the preference set to 1 a toast shows the start-up time in seconds, so 2
                // 350 ms shows as 2.35.
                int toastSwitch = PreferenceManager.getInt(
                        LogSave.KEY_WATCHES_TOAST_SWITCH, 0);
                if (toastSwitch == 1) {
                    ToastUtils.showToast(getActivity(),
                            "耗时：" + timeCost / 1000.0f + "秒");
                }

                // Cancels the pending loading timeout, marks the view playing and forwards code
                // and extra to the handler; extra is cast from long to int to fit arg2.
                mHandler.removeMessages(WHAT_LOADING_TIME_OUT);
                mPlayStatus = PLAY_STATUS_PLAYING;
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_PLAYER_INFO;
                msg.arg1 = info;
                msg.arg2 = (int) extra;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onError(int what, long extra) {
            // This one what and extra pair is remembered in isDispatchSnFailed; every error is
            // still forwarded the same way.
            if (what == 203 && extra == 1013) {
                isDispatchSnFailed = true;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_PLAYER_ERROR;
            msg.arg1 = what;
            msg.arg2 = (int) extra;
            mHandler.sendMessage(msg);
            // An error also ends the watch session: the time is recorded and the status returns to
            // idle.
            recordWatchTime();
            mPlayStatus = PLAY_STATUS_IDLE;
        }
    };

    /**
     * Taps counted since the last flush; mRunnablePraise caps it at 20, sends it and sets it back
     * to 0.
     */
    protected int mLocalClickPraise = 0;
    /**
     * True while a delayed mRunnablePraise is pending, so extra taps join that batch and do not
     * schedule another.
     */
    protected boolean mbTimerRun = false;
    /**
     * Cancelled in stopPlayer when set; it is assigned outside this class's shown methods.
     */
    protected HttpTask mHttpTask;

    protected GiftView.OnGiftCallBack mOnGiftCallBack = new GiftView.OnGiftCallBack() {

        @Override
        public void show() {
            // The gift panel and the bottom bar or fly comments are not shown together: opening
            // the panel hides them and dismissing it brings them back.
            showBottom(false);
            showFlyView(false);
        }

        @Override
        public void dismiss() {
            showBottom(true);
            showFlyView(true);
        }

        @Override
        public void sendGiftSuccess(ChatBean chatBean) {
            // A gift event needs both a sender and a receiver; events missing either are dropped.
            if (chatBean == null || chatBean.sender == null || chatBean.receiver == null) {
                return;
            }
            if (chatBean.giftInfo != null) {
                // Income rises only when the receiver is this stream's anchor: a running total of
                // 500 plus a gift whose discounted price is 100 is passed on as 600, and
                // updateBalanceFromParent keeps the larger value.
                if (mLiveAuthor != null && TextUtils.equals(mLiveAuthor.uid, chatBean.receiver.uid)) {
                    if (mIncomeView != null) {
                        updateBalanceFromParent(mTotalIncome + chatBean.giftInfo.getAfterDiscountPrice(), false);
                    }
                }
                if (chatBean != null) {
                    if (mChatManager != null) {
                        mChatManager.addCommentData(chatBean);
                    }
                    // The gift manager is created lazily, so it is ensured here before the gift is
                    // queued for animation.
                    initGiftManager();
                    if (mGiftManager != null) {
                        mGiftManager.addChatBean(chatBean);
                    }
                }
            } else if (chatBean.redBean != null) {
                // A red-packet event only logs a statistics event here.
                EventAgentWrapper.onEvent(getActivity(), "audience_gift_readpacket_send_success");
                if (chatBean.redBean.type == RedBean.TYPE_FOR_ANCHOR) {
                }
            }
        }

        @Override
        public void sendCountResult(GiftBean gift, int repeatCount, String repeatId, ChatBean chatBean) {

        }
    };

    /**
     * One listener serves every clickable child and the root view; it switches on the view id, and
     * in the default branch a tap on the root view itself counts as a praise tap.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close:
                    // Reports the stop to Stats while the config is still set, then tears down the
                    // stream and closes the hosting activity.
                    if (mLiveCloudConfig != null) {
                        Stats.userStop(mLiveCloudConfig.getSid());
                    }
                    stopPlayer();
                    finish();
                    break;
                case R.id.host_focus_view:
                    if (mFeedInfo != null && mLiveAuthor != null) {
                        String address = mFeedInfo.device;
                        initUserManagerDialog();
                        mUserManagerDialog.showDialogForUserLookAtHost(mLiveAuthor.uid, mLiveAuthor.getVerifiedName(), address, mFeedInfo.location);
                        mUserManagerDialog.setLivedid(mLiveId);
                    }
                    break;
                case R.id.income_view:
                    if (mLiveAuthor != null) {
                        Intent intent = new Intent(getActivity(), HostRankListFragmentsActivity.class);
                        intent.putExtra("uid", mLiveAuthor.uid);
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_comment:
                    if (mEditBarView != null) {
                        // The comment, share and gift buttons are hidden while the edit bar is
                        // open; the gift view is rebound to the current stream and the fly button
                        // shows the current fly-comment amount.
                        mCommentButton.setVisibility(View.INVISIBLE);
                        mShareButton.setVisibility(View.INVISIBLE);
                        mPresentGiftButton.setVisibility(View.INVISIBLE);
                        if (mLiveAuthor != null) {
                            initGiftView(mLiveId, mLiveAuthor.uid);
                        }
                        mEditBarView.setFlyButtonByAmount(FlyCommentManager.getInstance().getFlyAmount());
                        mEditBarView.showEditBar(true);
                        mEditBarView.showSystemInputMethodImmediately();
                    }
                    break;
                case R.id.btn_msg:
                    break;
                case R.id.btn_present_gift:
                    EventAgentWrapper.onEvent(getActivity(), "audience_gift_btn_click");
                    onClickPresent();
                    break;
                case R.id.btn_hide:
                    // Each tap flips between the full overlay and the cleared screen.
                    isControllerShowing = !isControllerShowing;
                    showControllerView(isControllerShowing);
                    break;
                case R.id.btn_share:
                    EventAgentWrapper.onEvent(getActivity(), Events.WATCH_SHARE_CLICK);
                    showShareMenu();
                    break;
                case R.id.guide_view:
                    if (mGuideView != null) {
                        mGuideView.hide();
                    }
                    break;
                default:
                    // Only the root view reaches this branch; other ids not listed fall through
                    // and do nothing.
                    if (v == AbsPlayerView.this) {
                        onClickPraise();
                    }
                    break;
            }
        }
    };

    protected ChatManager.OnItemCommentClickListener mOnItemCommentClickListener = new ChatManager.OnItemCommentClickListener() {
        @Override
        public void onCommentClick(ChatBean item) {
            // Items without an anchorBean are ignored; type 35 opens the package flow and any
            // other type opens the sender's profile.
            if (item != null && item.anchorBean != null) {
                switch (item.type) {
                    case 35:
                        // Created with the live id current at that moment; resetDataSource sets it
                        // back to null so the next stream gets a new one.
                        if (mPackageManager == null) {
                            mPackageManager = new PackageManager(getActivity(), mLiveId);
                        }
                        EventAgentWrapper.onClickEvent(getActivity(), TAG, RAD_PACKET);
                        mPackageManager.StartPackage(item);
                        break;
                    default:
                        showUserProfileDialogForUser(item.anchorBean.uid, item.anchorBean.getVerifiedName());
                        break;
                }
            }
        }

    };

    /**
     * The host avatar click opens the same profile dialog as a click on the host view itself.
     */
    protected HostFocusView.OnHostFocusClickListener mOnHostFocusClickListener = new HostFocusView.OnHostFocusClickListener() {
        @Override
        public void onHostHeadClick() {
            if (mFeedInfo != null && mLiveAuthor != null) {
                String address = mFeedInfo.device;
                initUserManagerDialog();
                mUserManagerDialog.showDialogForUserLookAtHost(mLiveAuthor.uid, mLiveAuthor.getVerifiedName(), address, mFeedInfo.location);
                mUserManagerDialog.setLivedid(mLiveId);
            }
        }
    };

    protected ShareOperation.ShareCaptureListener mShareCaptureListener = new ShareOperation.ShareCaptureListener() {
        @Override
        public void startCapture() {
            // The share menu asks for a capture through this listener, which leads to snapScreen
            // and then the share dialog.
            snapScreen();
        }
    };

    /**
     * Both constructors inflate and wire the whole layout at once, so all views exist before any
     * data or activity is bound.
     */
    public AbsPlayerView(Context context) {
        super(context);
        initUi();
    }

    public AbsPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUi();
    }

    /**
     * Inflates into this view itself; the player and loading views are looked up from the root and
     * all others from inside mControllerView.
     */
    protected void initUi() {
        inflate(getContext(), R.layout.live_player_view, this);
        setOnClickListener(mOnClickListener);

        mPlayerView = (LiveCloudPlayView) findViewById(R.id.gl2_video_view);

        mControllerView = (LiveControllerView) findViewById(R.id.controller_view);
        mLoadingView = (LiveLoadingView) findViewById(R.id.loading_view);
        mFinishView = (LiveFinishView) mControllerView.findViewById(R.id.finish_view);
        // The finish screen's close button quits the room and stops playback itself before closing
        // the activity, unlike the top close button, which goes through stopPlayer.
        mFinishView.getCloseBtn().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLiveCloudConfig != null) {
                    Stats.userStop(mLiveCloudConfig.getSid());
                }
                quitRoom();
                stopLive();
                finish();
            }
        });
        mFinishView.setMode(LiveFinishView.MODE_WATCH_LIVE);

        mTopBarView = (RelativeLayout) mControllerView.findViewById(R.id.top_bar_view);
        mTopBarViewAnimate = mTopBarView.animate();
        mNoticeView = (LiveNoticeView) mControllerView.findViewById(R.id.notice_view);
        mCloseButton = (Button) mControllerView.findViewById(R.id.btn_close);
        mCloseButton.setOnClickListener(mOnClickListener);

        mGuideView = (WatchesGuideView) mControllerView.findViewById(R.id.guide_view);
        mGuideView.setOnClickListener(mOnClickListener);

        mHostView = (HostFocusView) mControllerView.findViewById(R.id.host_focus_view);
        mHostView.setOnHostFocusClickListener(mOnHostFocusClickListener);
        mHostView.setOnClickListener(mOnClickListener);
        mIncomeView = (IncomeView) mControllerView.findViewById(R.id.income_view);
        mIncomeView.setOnClickListener(mOnClickListener);
        mUserListView = (HorizontalListView) mControllerView.findViewById(R.id.user_list_view);
        mChatListView = (GradualLayout) mControllerView.findViewById(R.id.chat_list_view);
        mBottomBarView = (RelativeLayout) mControllerView.findViewById(R.id.bottom_bar_view);
        mBottomBarViewAnimIn = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.bottom_push_up_in);
        mBottomBarViewAnimOut = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.bottom_push_up_out);

        mCommentButton = (Button) mControllerView.findViewById(R.id.btn_comment);
        mCommentButton.setOnClickListener(mOnClickListener);
        mShareButton = (Button) mControllerView.findViewById(R.id.btn_share);
        mShareButton.setOnClickListener(mOnClickListener);
        mPresentGiftButton = (Button) mControllerView.findViewById(R.id.btn_present_gift);
        mPresentGiftButton.setOnClickListener(mOnClickListener);
        mMessageButton = (RelativeLayout) mControllerView.findViewById(R.id.btn_msg);
        mMessageButton.setOnClickListener(mOnClickListener);
        mMessageButtonTip = (ImageView) mControllerView.findViewById(R.id.btn_msg_tip);
        // Brought to the front so the tip image draws above the message button that contains it.
        mMessageButtonTip.bringToFront();
        mHideControllerButton = (Button) mControllerView.findViewById(R.id.btn_hide);
        mHideControllerButtonAnimate = mHideControllerButton.animate();
        mHideControllerButton.setOnClickListener(mOnClickListener);

        mEditBarView = (EditFragment) mControllerView.findViewById(R.id.edit_bar_view);
        RelativeLayout mainBarViewLayout = (RelativeLayout) mControllerView.findViewById(R.id.main_bar_view);
        mEditBarView.setRLSibling(mainBarViewLayout);
        // The edit bar is given this view's handler to post reply events back into the same
        // message queue.
        mEditBarView.setReplyParas(this.mHandler, null);
        if (mLiveAuthor != null) {
            mEditBarView.setInfo(mLiveId, mLiveAuthor.uid, UserUtils.getUserId());
        }

        mGiftAnimView1 = (LeftGiftAnimView) mControllerView.findViewById(R.id.left_anim_view_1);
        mGiftAnimView1.setOnAnimItemClickListener(this);
        mGiftAnimView2 = (LeftGiftAnimView) mControllerView.findViewById(R.id.left_anim_view_2);
        mGiftAnimView2.setOnAnimItemClickListener(this);
        mBigGiftAnimView = (BigGiftAnimView) mControllerView.findViewById(R.id.big_gift_anim_view);

        mEffectGiftView = (EffectGiftView) mControllerView.findViewById(R.id.effect_gift_view);
        // The big-gift animation plays its effects through the effect view, so the two are linked
        // here.
        mBigGiftAnimView.setEffectGiftView(mEffectGiftView);
        mGiftView = (GiftView) mControllerView.findViewById(R.id.gift_view);
        mFlyView1 = (FlyView) mControllerView.findViewById(R.id.fly_view_1);
        mFlyView1.setOnFlyItemClickListener(this);
        mFlyView2 = (FlyView) mControllerView.findViewById(R.id.fly_view_2);
        mFlyView2.setOnFlyItemClickListener(this);
    }

    /**
     * A missing position reads as 0 and a missing info or tag as null, following Bundle defaults.
     */
    public void setDataSource(Bundle data) {
        FocusInfo info = data.getParcelable(KEY_FOCUS_INFO);
        int position = data.getInt(KEY_POSITION);
        String tag = data.getString(KEY_TAG);

        setDataSource(info, position, tag);
    }


    /**
     * Live id, background, author and stream sn are copied only when the info carries a feed;
     * otherwise the earlier values stay in place.
     */
    public void setDataSource(FocusInfo info, int position, String tag) {
        mFocusInfo = info;
        mPosition = position;
        mTag = tag;

        if (mFocusInfo != null && mFocusInfo.feed != null) {
            mLiveId = mFocusInfo.feed.relateid;
            mLiveBackground = mFocusInfo.feed.image;
            mLiveAuthor = mFocusInfo.author;
            mLiveSn = mFocusInfo.feed.sn;

            if (TextUtils.isEmpty(mLiveId)) {
                // An empty live id closes the activity through getActivity, so createPlayer must
                // have bound the activity before such data arrives.
                finish();
            } else {
                mLoadingView.setLoadingData(mLiveBackground);
                mLoadingView.showBackground(true);
            }
        }
    }

    public void setOnDataChangeListener(WatchesPagerManager.OnDataChangeListener listener) {
        mOnDataChangeListener = listener;
    }

    /**
     * The controller is passed on to the user list and gift view, which receive it here and
     * nowhere else.
     */
    public void setScrollController(ScrollController scrollController) {
        mScrollController = scrollController;

        if (mUserListView != null) {
            mUserListView.setScrollController(mScrollController);
        }
        if (mGiftView != null) {
            mGiftView.setScrollController(mScrollController);
        }
    }

    /**
     * Must run before anything that uses getActivity, since the activity is only stored here; it
     * then builds the gift view, user list adapter, chat manager and profile dialog for that
     * activity.
     */
    public void createPlayer(FragmentActivity activity) {
        mActivity = activity;

        FlyCommentManager.getInstance().checkNeedUpdate();

        mGiftView.init(getActivity());
        initUserList(getActivity(), mUserList);
        initChatManager();
        initUserManagerDialog();
    }

    /**
     * Besides stopPlayer this releases the gift view and cancels the share-guide message that
     * resumePlayer may have queued.
     */
    public void destroyPlayer() {
        stopPlayer();

        if (mGiftView != null) {
            mGiftView.onDestroy();
        }
        mHandler.removeMessages(WHAT_SHARE_GUIDE);
    }

    /**
     * Playback restarts only after a pause and only for feed type 1, each time with a fresh config
     * and therefore a new session id; the share guide is queued 60 s later on every call.
     */
    public void resumePlayer() {
        LogSave.playLog("resumePlayer()");
        EventAgentWrapper.onPagestart(getActivity(), getClass().getName());

        if (isPaused) {
            isPaused = false;
            if (mFeedInfo != null) {
                if (mFeedType == 1) {
                    mLoadingView.show("请稍候...");
                    mLiveCloudConfig = getConfig();
                    Stats.userStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(),
                            mLiveCloudConfig.getBid(), mLiveCloudConfig.getCid(),
                            mLiveCloudConfig.getVer(), mLiveCloudConfig.getOs(),
                            mLiveCloudConfig.getNet(), mLiveCloudConfig.getMid(),
                            mLiveCloudConfig.getRid());
                    startLive();
                    Stats.userForeground(mLiveCloudConfig.getSid());
                }
            }
        }

        mHandler.sendEmptyMessageDelayed(WHAT_SHARE_GUIDE, 60000);
    }

    /**
     * The stop is reported only if something was playing; the watch time is recorded and the flag
     * cleared at once, so a later restart can record its own session.
     */
    public void pausePlayer() {
        if (mLiveCloudConfig != null && mPlayStatus != PLAY_STATUS_IDLE) {
            Stats.userStop(mLiveCloudConfig.getSid());
        }
        recordWatchTime();
        isWatchTimeRecorded = false;
        stopLive();
        isPaused = true;
    }

    /**
     * Does nothing without a live id; pending start, load and tips messages are removed first so
     * repeated calls never stack. With startPlayer(300, 5000) WHAT_START_PLAYER fires after 300 ms
     * and WHAT_LOAD_VIDEO after 5 000 ms.
     */
    public void startPlayer(int playDelay, int loadingTimeOutDelay) {
        if (TextUtils.isEmpty(mLiveId)) {
            return;
        }

        mHandler.removeMessages(WHAT_START_PLAYER);
        mHandler.removeMessages(WHAT_LOAD_VIDEO);
        mHandler.removeMessages(WHAT_SHARE_TIPS);
        mLoadingView.show("请稍候...");
        showControllerView(true);
        if (mLiveAuthor != null) {
            initGiftView(mLiveId, mLiveAuthor.uid);
            mEditBarView.setInfo(mLiveId, mLiveAuthor.uid, UserUtils.getUserId());
        }

        mHandler.sendEmptyMessageDelayed(WHAT_START_PLAYER, playDelay);
        mHandler.sendEmptyMessageDelayed(WHAT_LOAD_VIDEO, loadingTimeOutDelay);

        mHandler.sendEmptyMessageDelayed(WHAT_SHARE_TIPS, INTERVAL_SHARE_TIPS);
    }

    /**
     * Removes every delayed message that could restart work, then stops playback and records time
     * while mLiveId is still set, since resetDataSource clears it right after.
     */
    public void stopPlayer() {
        mHandler.removeMessages(WHAT_START_PLAYER);
        mHandler.removeMessages(WHAT_SHARE_TIPS);
        mHandler.removeMessages(WHAT_SHARE_GUIDE);
        mHandler.removeMessages(WHAT_LOAD_VIDEO);
        mHandler.removeMessages(WHAT_JOIN_ROOM_TIME_OUT);
        mHandler.removeMessages(WHAT_MESSAGE_INIT_SET);
        if (mLiveCloudConfig != null) {
            Stats.userStop(mLiveCloudConfig.getSid());
        }
        stopLive();
        isPaused = true;
        recordWatchTime();
        isWatchTimeRecorded = false;

        // Data must be reset before the UI: updateOnlinePeople and updateBalanceFromParent in
        // resetUi only raise their counters, so they show zero only after resetDataSource has
        // zeroed them.
        resetDataSource();
        resetUi();

        if (mHttpTask != null) {
            mHttpTask.cancel();
        }

        // Leaving the room, unregistering from the event bus and destroying the profile dialog run
        // on a new thread, so stopPlayer returns without waiting for them.
        new Thread() {
            @Override
            public void run() {
                quitRoom();

                if (EventBusManager.isRegistered(AbsPlayerView.this)) {
                    EventBusManager.unregister(AbsPlayerView.this);
                }

                if (mUserManagerDialog != null) {
                    mUserManagerDialog.onDestroy();
                }
            }
        }.start();

        LivingLog.d(TAG, "stopPlayer()");
    }

    /**
     * Clears every per-stream field; the share menu and package manager are dropped so they are
     * rebuilt with the next stream's data.
     */
    private void resetDataSource() {
        mFocusInfo = null;
        mPosition = -1;
        mTag = null;
        mLiveAuthor = null;
        mFeedInfo = null;
        mFeedType = 0;
        mLiveId = null;
        mLiveSn = null;
        isNewSn = true;
        isDispatchSnFailed = false;
        mLiveBackground = null;
        mSharePopupMenu = null;
        mPackageManager = null;
        mWatcherCount = 0;
        mTotalIncome = 0;
        mCommentCount = 0;
    }

    /**
     * Empties the lists, panels, praise view and animation queues, then shows zero watchers and
     * zero income and clears the host view.
     */
    private void resetUi() {
        resetUserList();
        resetChatList();
        resetEditBar();
        resetPraiseView();
        resetGiftManager();
        resetFlyManager();

        mGuideView.setVisibility(View.GONE);
        mLoadingView.showLoadingScroll();
        updateOnlinePeople(0, 0);
        updateBalanceFromParent(0, false);
        mHostView.clear();
    }

    private void resetUserList() {
        mUserList.clear();
        if (mUserListAdapter != null) {
            mUserListAdapter.notifyDataSetChanged();
        }
    }

    private void resetChatList() {
        if (mChatManager != null) {
            mChatManager.clear();
        }
    }

    /**
     * The praise surface is destroyed and removed from the layout; initPraiseView adds a new one
     * on the next tap.
     */
    private void resetPraiseView() {
        mPraiseList.clear();

        if (mPraiseView != null) {
            mPraiseView.destroy();
            removeView(mPraiseView);
            mPraiseView = null;
        }

        isPraiseLight = false;
    }

    private void resetEditBar() {
        mEditBarView.showSystemInputMethod(false);
        mEditBarView.hideAllPanel();
    }

    private void resetGiftManager() {
        if (mGiftManager != null) {
            mGiftManager.clear();
        }
    }

    private void resetFlyManager() {
        if (mFlyManager != null) {
            mFlyManager.clear();
        }
    }

    /**
     * Does nothing without a live id; the start time is reset on every call, but a player is
     * created only when none exists and a stream sn is known.
     */
    protected void startLive() {
        if (TextUtils.isEmpty(mLiveId)) {
            return;
        }
        mStartWatchTime = System.currentTimeMillis();


        if (mLiveCloudPlayer == null && !TextUtils.isEmpty(mLiveSn)) {
            mHandler.removeMessages(WHAT_LOADING_TIME_OUT);

            mLiveCloudPlayer = new LiveCloudPlayer(getActivity());
            if (mPlayerView != null) {
                mLiveCloudPlayer.setDisplay(mPlayerView);
            }

            // The config may be whatever resumePlayer last built; preparation runs asynchronously
            // and ends in onPrepared, which starts playback.
            mLiveCloudPlayer.setConfig(mLiveCloudConfig);
            mLiveCloudPlayer.setDataSource(mLiveSn, 1001);
            mLiveCloudPlayer.setOnLiveCloudCallback(mOnLiveCloudCallback);

            mLiveCloudPlayer.prepareAsync();

            // Marked playing as soon as preparation is requested, before any frame is shown.
            mPlayStatus = PLAY_STATUS_PLAYING;
            LivingLog.d(TAG, "start relateId = " + mLiveId);
        }
    }

    /**
     * Starts drawing video, shows the praise guide when a tag was given, and hides the loading
     * view 50 ms later.
     */
    protected void startPlaying() {
        if (mPlayerView != null) {
            mPlayerView.startRender();
        }

        if (mGuideView != null && !TextUtils.isEmpty(mTag)) {
            mGuideView.showPraise();
        }



        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingView.hideLoading();
            }
        }, 50);

    }

    /**
     * The callback is detached and the player reference dropped, so late callbacks from the old
     * player are not delivered through this view's callback and startLive builds a new player next
     * time.
     */
    protected void stopLive() {
        if (mLiveCloudPlayer != null) {
            if (mPlayerView != null) {
                mPlayerView.stopRender();
            }

            mLiveCloudPlayer.stop();
            mLiveCloudPlayer.setOnLiveCloudCallback(null);
            mPlayStatus = PLAY_STATUS_IDLE;
            mLiveCloudPlayer = null;
            LivingLog.d(TAG, "stop relateId = " + mLiveId);
        }
    }

    /**
     * Created once and reused across streams; resetChatList only clears its contents.
     */
    protected void initChatManager() {
        if (mChatManager == null) {
            mChatManager = new ChatManager(getActivity(), mChatListView);
            mChatManager.setItemClickListener(mOnItemCommentClickListener);
        }
    }

    /**
     * Built once with the say-to, gift and report listeners below, so every profile dialog opened
     * from this view routes back here.
     */
    protected void initUserManagerDialog() {
        if (mUserManagerDialog == null) {
            mUserManagerDialog = new DialogUserProfileManager(getActivity());
            mUserManagerDialog.setFromWhere(DialogUserProfileManager.FROM_LIVING);
            mUserManagerDialog.setOnClickToSayListener(mOnClickToSayListener);
            mUserManagerDialog.setOnClickGiftListener(mOnClickGiftListener);
            mUserManagerDialog.setReportAuchorListener(reportAuchorListener);
        }
    }

    /**
     * Created once; the first animation slot sits at a dimen left margin and a bottom offset of
     * the gift popup height plus 5 dp, so a 300 px popup on a 3x density screen gives 315 px.
     */
    protected void initGiftManager() {
        if (mGiftManager != null) {
            return;
        }

        mGiftManager = new GiftManager(mGiftAnimView1, mGiftAnimView2, mBigGiftAnimView);
        int firstLeft = getResources().getDimensionPixelOffset(R.dimen.hit_gift_margin_left);
        int firstBottom = GiftUtils.getGiftPopupHeight() + DensityUtil.dip2px(getActivity(), 5);
        int firstBottomKeyboard = getResources().getDimensionPixelOffset(R.dimen.hit_gift_keyboard_margin_bottom);
        mGiftManager.setFirstPosition(firstLeft, firstBottom, firstBottomKeyboard);
        RelativeLayout.LayoutParams anim1LP = (RelativeLayout.LayoutParams) mGiftAnimView1.getLayoutParams();
        anim1LP.setMargins(firstLeft, 0, 0, firstBottom);
        mGiftAnimView1.setLayoutParams(anim1LP);
    }

    /**
     * Fly comments are shared across exactly the two fly views from the layout.
     */
    protected void initFlyManager() {
        if (mFlyManager == null) {
            ArrayList<FlyView> flyViewList = new ArrayList<>();
            flyViewList.add(mFlyView1);
            flyViewList.add(mFlyView2);
            mFlyManager = new FlyManager(flyViewList);
        }
    }

    /**
     * The adapter is built only once, so later calls with a different list are ignored.
     */
    public void initUserList(Context context, List<AuchorBean> userList) {
        if (mUserListAdapter == null) {
            mUserListAdapter = new ListAdapterUserHorizontalListView(context, userList);
            mUserListView.setAdapter(mUserListAdapter);
            mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    ListAdapterUserHorizontalListView.ViewHolder viewHolder = (ListAdapterUserHorizontalListView.ViewHolder) view
                            .getTag();
                    AuchorBean info = viewHolder.item;
                    if (info != null) {
                        // An empty uid, a uid of 20 or more characters, or a user flagged isYouke
                        // is shown a guest toast; only other users open a profile dialog.
                        if (TextUtils.isEmpty(info.uid) || info.uid.length() >= 20) {
                            ToastUtils.showToast(getActivity(), "这是游客");
                        } else {
                            if (info != null) {
                                if (!info.isYouke) {
                                    EventAgentWrapper.onEvent(BaseApplication.getContext(),
                                            "play_viewer_avatar_click");
                                    showUserProfileDialogForUser(info.uid, info.getVerifiedName());
                                } else {
                                    ToastUtils.showToast(getActivity(), "这是游客");
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The praise surface is 140 by 200 dp at the bottom right, with a -16 dp right margin that
     * pushes it partly past the edge and a 52 dp bottom margin.
     */
    protected void initPraiseView() {
        if (mPraiseView == null) {
            mPraiseView = new VoteSurface(getActivity());
            LayoutParams praiseLp = new LayoutParams(DisplayUtils.dip2px(140),
                    DisplayUtils.dip2px(200));
            praiseLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            praiseLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            praiseLp.setMargins(0, 0, DisplayUtils.dip2px(-16), DisplayUtils.dip2px(52));
            mPraiseView.setLayoutParams(praiseLp);
            addView(mPraiseView);
        }
    }

    public void setNotice(String content, String linkUrl) {
        if (mNoticeView != null) {
            mNoticeView.setTitle(content, linkUrl);
        }
    }

    /**
     * Writes the video frame to the report file, decodes it, lays this view's bitmap over it and
     * stores the scaled result back under the same name; if decoding yields null the file is left
     * as it was.
     */
    protected void screenShot(String name) {
        if (mLiveCloudPlayer != null) {
            mLiveCloudPlayer.snapshot(FileUtils.getReportFilePath(getActivity(), name));
        }
        Bitmap reportScreenBitmap = BitmapUtils.DecodeFile(FileUtils.getReportFilePath(getActivity(), name));
        if (reportScreenBitmap != null) {
            Bitmap surfaceBitmap = BitmapUtils.convertViewToBitmap(this);

            Bitmap compoundScreenBitmap = BitmapUtils.compoundCaptureBitmap(reportScreenBitmap, surfaceBitmap, false);
            BitmapUtils.scaleBitmapAndStore(compoundScreenBitmap, FileUtils.getReportFilePath(getActivity(), name));
        }
        setDrawingCacheEnabled(false);
    }


    /**
     * Logged-out users are sent to login; otherwise text is trimmed and stripped of return
     * characters and checked again, so "  \n" ends as empty and only shows the empty-comment
     * toast.
     */
    protected void startComment(String content, int position) {
        if (!UserUtils.isLogin()) {
            startLoginActivity();
            return;
        }

        if (content == null || content.length() <= 0) {
            ToastUtils.showToast(getActivity(), "评论不能为空");
        } else {
            content = GlobalFunctions.RemoveReturnChar(content.trim());
            if (content == null || content.length() <= 0) {
                ToastUtils.showToast(getActivity(), "评论不能为空");
            } else {
                startCommentTask(content, position);
            }
        }
    }

    /**
     * Started for a result with REQUEST_CODE_LOGIN through the hosting activity.
     */
    protected void startLoginActivity() {

        Intent intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public GiftView getGiftView() {
        return mGiftView;
    }

    /**
     * Points the gift panel at the given stream and anchor and routes its events to
     * mOnGiftCallBack.
     */
    protected void initGiftView(String liveId, String anchorId) {
        mGiftView.setFeedId(liveId);
        mGiftView.setAnchorUid(anchorId);
        mGiftView.setOnGiftCallBack(mOnGiftCallBack);
    }

    protected void showFlyView(boolean show) {
        if (mFlyManager != null) {
            mFlyManager.setVisible(show);
        }
    }

    /**
     * Keeps the largest of the stored, total and current counts: stored 120, total 100, current
     * 130 shows 130, and later lower values do not lower it.
     */
    public void updateOnlinePeople(int total, int curr) {
        if (mWatcherCount < total) {
            mWatcherCount = total;
        }
        if (mWatcherCount < curr) {
            mWatcherCount = curr;
        }
        if (mHostView != null) {
            mHostView.setTime(String.valueOf(mWatcherCount) + "人");
            if (mGiftView != null) {
                mGiftView.setCurrentWatcherCount(mWatcherCount);
            }
        }
    }

    /**
     * Income only grows: a balance lower than the stored total is ignored, while isInit also makes
     * the income view visible; the finish view shows the same total.
     */
    public void updateBalanceFromParent(long balance, boolean isInit) {
        if (mTotalIncome < balance) {
            mTotalIncome = balance;
        }
        mIncomeView.SetIncomeNum(mTotalIncome);
        if (isInit) {
            mIncomeView.setVisibility(View.VISIBLE);
        }
        if (mFinishView != null) {
            mFinishView.setIncome(String.valueOf(mTotalIncome));
        }
    }

    protected void setFinishData(FeedInfo info, AuchorBean auchor, boolean isFinish) {
        // Skipped when no activity is bound or it is already finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mLiveAuthor != null) {
            mFinishView.setAuthor(mLiveId, mLiveAuthor);
        }
        mFinishView.setFinishData(info, auchor);
        // Ending the stream stops the player, shows the finish view, sets the finish status and
        // closes every overlay and dialog that could sit on top of it.
        if (isFinish) {
            stopLive();
            mFinishView.setVisibility(View.VISIBLE);
            mPlayStatus = PLAY_STATUS_FINISH;
            if (mPopupTips != null) {
                mPopupTips.dissmissPop();
            }
            if (mPraiseView != null) {
                mPraiseView.setVisibility(View.GONE);
            }


            if (mGiftView != null) {
                mGiftView.dismiss();
            }
            if (mUserManagerDialog != null) {
                mUserManagerDialog.hiddenAllDialog();
            }
            if (mEditBarView != null) {
                mEditBarView.hideAllPanel();
            }

            if (mReportDialog != null) {
                mReportDialog.dismiss();
                mReportDialog = null;
            }
        } else {
            mFinishView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or clears the overlay; the message button is set invisible in both branches, and the
     * hide branch also closes the keyboard and edit bar and hides the notice, which the show
     * branch does not bring back.
     */
    protected void showControllerView(boolean show) {
        if (show) {
            mHideControllerButton.setBackgroundResource(R.drawable.btn_live_clear_screen_op_selector);

            mHostView.setVisibility(View.VISIBLE);
            mUserListView.setVisibility(View.VISIBLE);
            mChatListView.setVisibility(View.VISIBLE);
            mIncomeView.setVisibility(View.VISIBLE);
            mCommentButton.setVisibility(View.VISIBLE);
            mShareButton.setVisibility(View.VISIBLE);
            mPresentGiftButton.setVisibility(View.VISIBLE);
            mMessageButton.setVisibility(View.INVISIBLE);
            if (mPraiseView != null) {
                mPraiseView.setVisibility(View.VISIBLE);
            }
        } else {
            mHideControllerButton.setBackgroundResource(R.drawable.btn_live_clear_screen_selector);

            mHostView.setVisibility(View.INVISIBLE);
            mUserListView.setVisibility(View.INVISIBLE);
            mNoticeView.setVisibility(View.INVISIBLE);
            mChatListView.setVisibility(View.INVISIBLE);
            mEditBarView.showSystemInputMethod(false);
            mEditBarView.showEditBar(false);
            mIncomeView.setVisibility(View.INVISIBLE);
            mCommentButton.setVisibility(View.INVISIBLE);
            mShareButton.setVisibility(View.INVISIBLE);
            mPresentGiftButton.setVisibility(View.INVISIBLE);
            mMessageButton.setVisibility(View.INVISIBLE);
            if (mPraiseView != null) {
                mPraiseView.setVisibility(View.INVISIBLE);
            }

        }
        // Fly and gift managers are created if needed and follow the overlay's visibility; queued
        // gift animations are cleared on every toggle.
        initFlyManager();
        if (mFlyManager != null) {
            mFlyManager.setVisible(show);
        }
        initGiftManager();
        if (mGiftManager != null) {
            mGiftManager.clear();
            mGiftManager.setVisible(show);
        }
        translateHideComment(show);
    }

    /**
     * When clearing, the hide button slides right by its right margin plus its width, so a 30 px
     * margin and 90 px width move it 120 px off the edge; showing slides it back to 0, both in 200
     * ms.
     */
    protected void translateHideComment(boolean isShowAll) {
        if (isShowAll) {
            mHideControllerButtonAnimate.translationX(0);
            mHideControllerButtonAnimate.setDuration(200);
            mHideControllerButtonAnimate.start();
        } else {
            int rigthMargin = ((LayoutParams) mHideControllerButton.getLayoutParams()).rightMargin;
            mHideControllerButtonAnimate.translationX(rigthMargin + mHideControllerButton.getWidth());
            mHideControllerButtonAnimate.setDuration(200);
            mHideControllerButtonAnimate.start();
        }
    }

    /**
     * The gift panel opens only when the anchor's uid is known.
     */
    protected void onClickPresent() {
        if (mLiveAuthor != null && !TextUtils.isEmpty(mLiveAuthor.uid)) {
            if (mGiftView != null) {
                mGiftView.show(mLiveAuthor);
            }
        }

    }

    /**
     * The file path is taken on the UI thread in onPreExecute and the snapshot is taken in the
     * background; the result is null when no player exists or the snapshot fails.
     */
    protected void snapScreen() {
        new AsyncTask<Void, Void, String>() {
            String path;

            @Override
            protected String doInBackground(Void... params) {
                if (mLiveCloudPlayer != null) {
                    boolean mIsSuccessful = mLiveCloudPlayer.snapshot(path);
                    return mIsSuccessful ? path : null;
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                path = FileUtils.getShareFileScreenPath(getActivity());
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                startShare(result);
            }
        }.execute();

    }

    /**
     * A captured path leads to the composited share image; an empty or null path opens the share
     * dialog with that value as is.
     */
    public void startShare(String srcScreenPath) {
        if (!TextUtils.isEmpty(srcScreenPath)) {
            createShareBitmapPathAndShowDialog(srcScreenPath);
        } else {
            startShareDialog(srcScreenPath);
        }
    }

    /**
     * The view's drawing cache is captured on the calling thread before the background overlay; if
     * overlaying fails the raw screenshot path is shared instead.
     */
    protected synchronized void createShareBitmapPathAndShowDialog(final String srcScreenPath) {
        LivingLog.startTimer("getShareBitmapPath");

        setDrawingCacheEnabled(true);
        final Bitmap foreBitmap = getDrawingCache();

        new AsyncTask<Void, Void, String>() {
            String shareBitmapPath;

            @Override
            protected String doInBackground(Void... params) {
                boolean isSuc = ScreentShotUtil.overlayViewBitmap(foreBitmap, srcScreenPath, shareBitmapPath);
                return isSuc ? shareBitmapPath : srcScreenPath;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                shareBitmapPath = FileUtils.getShareFilePath(BaseApplication.getContext());
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The cache is turned off and the dialog opened only when the activity is still
                // alive.
                if (!getActivity().isFinishing()) {
                    setDrawingCacheEnabled(false);
                    startShareDialog(result);
                }
            }
        }.execute();

    }

    /**
     * Without a share menu nothing happens.
     */
    protected void startShareDialog(String bitmapPath) {
        if (mSharePopupMenu != null) {
            mSharePopupMenu.afterCapture(bitmapPath);
        }
    }

    /**
     * Needs both feed info and author; the menu is told to capture first, which goes through
     * mShareCaptureListener to snapScreen.
     */
    protected void showShareMenu() {
        if (mFeedInfo == null || mLiveAuthor == null) {
            ToastUtils.showToast(getActivity(), "分享内容为空");
            return;
        }

        initShareMenu();
        mSharePopupMenu.setCaptureListener(mShareCaptureListener);
        mSharePopupMenu.shouldCapture(true);
        mSharePopupMenu.showMenu();
    }

    /**
     * The menu is built once per stream, since resetDataSource clears it, and marks the share as
     * the user's own when the current uid equals the author's; content is requested on every call.
     */
    protected void initShareMenu() {
        if (mSharePopupMenu == null) {
            boolean isMySelf = false;
            if (mFeedInfo != null && mLiveAuthor != null) {
                AuchorBean info = mLiveAuthor;
                String currentUid = UserUtils.getUserId();
                if (currentUid != null && currentUid.equals(info.uid)) {
                    isMySelf = true;
                }

                String nickname = info.nickname;
                String title = mFeedInfo.title;
                mSharePopupMenu = new SharePopupMenu(getActivity());
                mSharePopupMenu.setShareData(info.uid, mFeedInfo.relateid, mFeedInfo.sn, mFeedInfo.title, null, mFeedInfo.image,
                        isMySelf, nickname, title);

                mSharePopupMenu.setOptionalShareData(mLiveAuthor.uid, "live", "live_play");
                mSharePopupMenu.setDismissListener(this);

            }
        }
        int share_from_start = 0;
        mSharePopupMenu.requestContent(true, share_from_start);
    }

    /**
     * Each tap draws one heart at once and is counted; the first tap of a stream by a logged-in
     * user adds a praise-light chat entry, and only logged-in taps schedule the two-second flush.
     * For example, 35 taps inside one window send a single request with 20.
     */
    protected void onClickPraise() {
        EventAgentWrapper.onLivingClickPraiseEvent(getActivity(), mLiveId);

        initPraiseView();

        if (mPraiseView != null) {
            mPraiseView.click(GlobalFunctions.GetBitmapLove(GlobalFunctions.GetHeartType(UserUtils.getUserId(),
                    mLiveId)));

            mLocalClickPraise++;
            if (!isPraiseLight) {
                isPraiseLight = true;
                if (UserUtils.isLogin()) {
                    addPraiseLight(AuchorBean.createFromUser());
                }
            }
        }

        if (UserUtils.isLogin()) {
            if (!mbTimerRun) {
                mbTimerRun = true;
                mHandler.postDelayed(mRunnablePraise, 2000);
            }
        }
    }

    /**
     * Adds a local chat entry of type 103 for this stream with the given user; it is not sent to
     * the server here.
     */
    protected void addPraiseLight(AuchorBean info) {
        if (mChatManager != null) {
            ChatBean pushInfo = new ChatBean();
            pushInfo.liveid = mLiveId;
            pushInfo.type = 103;
            pushInfo.anchorBean = info;
            mChatManager.addCommentData(pushInfo);
        }
    }

    // sends the praise clicks collected since the timer started, at most 20 per request
    Runnable mRunnablePraise = new Runnable() {
        @Override
        public void run() {
            if (mLocalClickPraise > 20) {
                mLocalClickPraise = 20;
            }
            addPraise(mLocalClickPraise);
            mLocalClickPraise = 0;
            mbTimerRun = false;
        }
    };

    /**
     * Each 100 ms tick sends WHAT_ADD_PRAISE and re-posts itself while the list has entries; once
     * the list is empty the loop ends and must be started again by calling this method.
     */
    protected void showPraiseList() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mPraiseList.size() > 0) {
                    mHandler.sendEmptyMessage(WHAT_ADD_PRAISE);
                    mHandler.postDelayed(this, INTERVAL_SHOW_PRAISE);
                }
            }
        }, INTERVAL_SHOW_PRAISE);
    }

    /**
     * Draws nums hearts chosen for the given user; nums of zero or less draws none.
     */
    public void showAddPraiseAnimations(String userId, int nums) {
        initPraiseView();

        if (mPraiseView != null) {
            for (int i = 0; i < nums; i++) {
                mPraiseView.click(GlobalFunctions.GetBitmapLove(GlobalFunctions.GetHeartType(userId, mLiveId)));
            }
        }
    }

    /**
     * Counts of zero or less send nothing; the response is only logged, and a failed request is
     * not retried, so those taps are not resent.
     */
    public void addPraise(int clicks) {
        if (clicks > 0) {
            List<HttpPair> paramsList = new ArrayList<HttpPair>();
            paramsList.add(new HttpPair("liveid", mLiveId));
            paramsList.add(new HttpPair("num", String.valueOf(clicks)));
            mHttp.get(HttpConstant.FEED.PraiseFeed, paramsList, new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    LivingLog.d("praise-uid", "add praise success");
                    BaseBean object = responseInfo.result;

                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    LivingLog.d("praise-uid", "add praise failed");
                }
            });
        }
    }

    /**
     * The profile dialog opens only once the stream's anchor uid is known.
     */
    protected void showUserProfileDialogForUser(String uid, String username) {
        if (mLiveAuthor != null && !TextUtils.isEmpty(mLiveAuthor.uid)) {
            initUserManagerDialog();
            mUserManagerDialog.showDialogForUserLookAtUser(uid, username);
        }
    }

    /**
     * The session id is "liveplay_" plus the MD5 of the current millis joined with a random int,
     * so each call gives a new id; a logged-out viewer is sent as uid "0".
     */
    protected LiveCloudConfig getConfig() {
        LiveCloudConfig config = new LiveCloudConfig();
        config.setCid("live_bralefen_v2");

        if (UserUtils.isLogin()) {
            config.setUid(UserUtils.getUserId());
        } else {
            config.setUid("0");
        }

        config.setVer(AppEnv.getVersionName());

        config.setBid("bralefen");

        String time = String.valueOf(System.currentTimeMillis());
        String num = String.valueOf(new Random().nextInt());
        String input = time + num;
        input = "liveplay_" + MD5.encryptMD5(input);
        config.setSid(input);

        config.setMid(Utils.getDeviceId());

        String netWorkType = HttpUtils.getNetWorkTypeToString(getActivity());
        config.setNet(netWorkType);

        config.setRid("");

        return config;
    }

    /**
     * Falls back to full screen for null text, text of three characters or fewer, or a comma at
     * the very start or missing; both parts must be integers and nonzero.
     */
    public void setVideoSize(String videoSize) {
        if (videoSize == null || videoSize.length() <= 3) {
            setMaxVideoSize();
            return;
        }
        int seginx = videoSize.indexOf(",");
        if (seginx <= 0) {
            setMaxVideoSize();
            return;
        }
        String width = videoSize.substring(0, seginx);
        String height = videoSize.substring(seginx + 1, videoSize.length());
        int videoWidth = Integer.valueOf(width);
        int videoHeight = Integer.valueOf(height);
        if (videoHeight == 0 || videoWidth == 0) {
            setMaxVideoSize();
            return;
        }

        // scale the video to cover the screen, rotating it when its orientation differs from the screen's
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int maxHeight = dm.widthPixels;
            int maxWidth = dm.heightPixels - GlobalFunctions.getStatusBarHeight(getActivity());
            float realRatio;
            if (videoWidth < videoHeight) {
                realRatio = Math.max((float) maxWidth / videoWidth, (float) maxHeight / videoHeight);
            } else {
                realRatio = Math.max((float) maxWidth / videoHeight, (float) maxHeight / videoWidth);
            }
            int myWidth = (int) (videoWidth * realRatio);
            int myHeight = (int) (videoHeight * realRatio);

            if (videoWidth < videoHeight) {
                mAngleZ = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90.0f;
                if (mPlayerView != null) {
                    mPlayerView.setRotate(mAngleX, mAngleY, mAngleZ);
                }
                setVideoSize(myHeight, myWidth);

            } else {
                mAngleZ = 0;
                if (mPlayerView != null) {
                    mPlayerView.setRotate(mAngleX, mAngleY, mAngleZ);
                }
                setVideoSize(myWidth, myHeight);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait a 1280 by 720 video scales by max(1080/720, 1860/1280) = 1.5 to 1920 by
            // 1080; the size is then swapped to 1080 by 1920 and turned by rotation*90 - 90, -90
            // degrees at rotation 0.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int maxWidth = dm.widthPixels;
            int maxHeight = dm.heightPixels - GlobalFunctions.getStatusBarHeight(getActivity());
            float realRatio;
            if (videoWidth < videoHeight) {
                realRatio = Math.max((float) maxWidth / videoWidth, (float) maxHeight / videoHeight);
            } else {
                realRatio = Math.max((float) maxWidth / videoHeight, (float) maxHeight / videoWidth);
            }
            int myWidth = (int) (videoWidth * realRatio);
            int myHeight = (int) (videoHeight * realRatio);

            if (videoWidth < videoHeight) {
                mAngleZ = 0.0f;
                if (mPlayerView != null) {
                    mPlayerView.setRotate(mAngleX, mAngleY, mAngleZ);
                }
                setVideoSize(myWidth, myHeight);
            } else {
                mAngleZ = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90.0f - 90f;
                if (mPlayerView != null) {
                    mPlayerView.setRotate(mAngleX, mAngleY, mAngleZ);
                }
                setVideoSize(myHeight, myWidth);
            }
        }
    }

    /**
     * True mirrors the video by setting the Y angle to 180; false sets it back to 0, and X and Z
     * keep their current values.
     */
    public void setPalyerViewAngle(boolean bSupportAngle) {
        if (mPlayerView != null) {
            if (bSupportAngle) {
                mAngleY = 180f;
                mPlayerView.setRotate(mAngleX, mAngleY, mAngleZ);
            } else {
                mAngleY = 0f;
                mPlayerView.setRotate(mAngleX, mAngleY, mAngleZ);
            }
        }
    }

    /**
     * Fills the screen width and the height below the status bar.
     */
    protected void setMaxVideoSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels - GlobalFunctions.getStatusBarHeight(getActivity());
        setVideoSize(w, h);
    }

    /**
     * Writes the size straight into the player view's existing layout params.
     */
    protected void setVideoSize(int width, int height) {
        if (mPlayerView != null) {
            ViewGroup.LayoutParams layoutParams = mPlayerView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            mPlayerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Drops queued gift and fly animations while keeping both managers for reuse.
     */
    protected void resetAnimation() {
        if (mGiftManager != null) {
            mGiftManager.clear();
        }
        if (mFlyManager != null) {
            mFlyManager.clear();
        }
    }

    /**
     * Reports once per session and only after startLive set a start time; a start of 1 000 000 ms
     * and a now of 1 090 500 ms send start 1 000 s and 90 s watched, since both use integer
     * division.
     */
    protected void recordWatchTime() {
        LivingLog.d("living_watch_time_event", "watchTimeRecorded: " + isWatchTimeRecorded
                + " mVideoStartTime:" + mStartWatchTime);
        if (!isWatchTimeRecorded && mStartWatchTime > 0) {
            long now = System.currentTimeMillis();
            long watchTime = (now - mStartWatchTime) / 1000;
            EventAgentWrapper.onLivingWatchTimeEvent(BaseApplication.getContext(), mStartWatchTime / 1000,
                    watchTime, mLiveId);
            isWatchTimeRecorded = true;
        }
    }

    /**
     * True slides the top bar up by its own height; false returns it, both in 100 ms.
     */
    protected void topTranslate(boolean isTranslate) {
        if (isTranslate) {
            mTopBarViewAnimate.translationY(-mTopBarView.getHeight());
            mTopBarViewAnimate.setDuration(100);
            mTopBarViewAnimate.start();
        } else {
            mTopBarViewAnimate.translationY(0);
            mTopBarViewAnimate.setDuration(100);
            mTopBarViewAnimate.start();
        }
    }

    protected abstract void joinRoom();

    /**
     * Called from the finish view's close button and from the background thread that stopPlayer
     * starts.
     */
    protected abstract void quitRoom();

    protected abstract boolean checkRoom(String liveid);

    /**
     * startComment calls this only for a logged-in user and a non-empty cleaned text.
     */
    public abstract void startCommentTask(String content, int position);

    public abstract void startGetLiveInfo(String liveId, boolean showProgress);

    /**
     * Sends a play-track GET for the given id with no callback, so its result is not handled; an
     * empty id sends nothing.
     */
    protected void playTrack(String relateId) {
        if (!TextUtils.isEmpty(relateId)) {
            List<HttpPair> paramsList = new ArrayList<HttpPair>();
            paramsList.add(new HttpPair("liveid", relateId));
            mHttp.get(HttpConstant.FEED.LivePlay, paramsList, null);
        }

    }

    /**
     * The share menu and the bottom bar are shown one at a time.
     */
    @Override
    public void onShareMenuShow() {
        showBottom(false);
    }

    @Override
    public void onShareMenuDismiss() {
        showBottom(true);
    }

    protected void showBottom(boolean isShow) {
        if (mBottomBarView != null) {
            if (isShow) {
                mBottomBarView.clearAnimation();
                mBottomBarView.startAnimation(mBottomBarViewAnimIn);
                mBottomBarView.setVisibility(View.VISIBLE);
            } else {
                mBottomBarView.clearAnimation();
                mBottomBarView.startAnimation(mBottomBarViewAnimOut);
                mBottomBarView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A sender avatar tapped in a gift animation opens that sender's profile dialog.
     */
    @Override
    public void onAvatarViewClick(View avatarView, AuchorBean sender) {
        if (sender != null) {
            initUserManagerDialog();
            mUserManagerDialog.showDialogForUserLookAtUser(sender.uid, sender.getVerifiedName());
        }
    }

    /**
     * Logs the tap with the anchor's uid, then opens the fly item's sender profile when the item
     * carries one.
     */
    @Override
    public void onFlyItemAvatarClick(FlyItemView itemView) {
        EventAgentWrapper.onFlyViewClick(getActivity(), 2, mLiveId, mLiveAuthor.uid, UserUtils.getUserId());

        if (itemView != null && itemView.flyItem != null) {
            AuchorBean sender = itemView.flyItem.sender;
            if (sender != null) {
                initUserManagerDialog();
                mUserManagerDialog.showDialogForUserLookAtUser(sender.uid, sender.getVerifiedName());
            }
        }

    }

    protected DialogUserProfileManager.ReportAuchorListener reportAuchorListener = new DialogUserProfileManager.ReportAuchorListener() {

        // Three report screenshots under fixed names are taken one after another before the report
        // dialog opens.
        @Override
        public void report(final String uid) {
            screenShot("reportscreen1.jpg");
            screenShot("reportscreen2.jpg");
            screenShot("reportscreen3.jpg");
            mReportDialog = new ReportDialog(getActivity(), uid);
            mReportDialog.show();
        }
    };

    protected DialogUserProfileManager.OnClickGiftListener mOnClickGiftListener = new DialogUserProfileManager.OnClickGiftListener() {

        @Override
        public void onClickGift(AuchorBean info) {
            // Gifts from a profile dialog are offered only while feed info and a live id are set.
            if (mFeedInfo != null && !TextUtils.isEmpty(mLiveId) && mGiftView != null) {

                mGiftView.show(info);
            }


        }
    };

    protected DialogUserProfileManager.OnClickToSayListener mOnClickToSayListener = new DialogUserProfileManager.OnClickToSayListener() {
        @Override
        public void onClickToSay(String nickName) {
            LivingLog.d("say_to_user", "nickName = " + nickName);
            if (mEditBarView != null) {
                // Prefills the edit text with "@name " so the next comment addresses that user.
                mEditBarView.setEditTextText("@" + nickName + " ");

                if (mGiftView != null) {
                    mEditBarView.setFlyButtonByAmount(FlyCommentManager.getInstance().getFlyAmount());
                }
                mEditBarView.showEditBar(true);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isDestroyed follows window attachment: false while attached, true before the first
        // attach and after detaching.
        isDestroyed = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDestroyed = true;
    }

    protected boolean isDestroyed = true;

    /**
     * Returns null until createPlayer binds an activity.
     */
    FragmentActivity getActivity() {
        return mActivity;
    }

    public void finish() {
        getActivity().finish();
    }

    /**
     * Because && binds tighter than ||, this reads as: the activity is bound and finishing, or the
     * view is detached.
     */
    public boolean isDestroyed() {
        return mActivity != null && mActivity.isFinishing() || isDestroyed;

    }

    /**
     * Activity starts go through the bound activity, since this is a view and not an activity.
     */
    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }

}
