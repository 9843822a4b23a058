/*
 * Plays a recorded broadcast with a LiveCloudPlayer and replays that broadcast's chat, audience
 * and heart effects in step with the playback position. Startup reads the launching intent, builds
 * the views and the player, then posts an init message whose handling requests feed data; a
 * successful feed response opens the stream URL, marks playback as started and hands the subtitle
 * URL to ReplayManager. Player callbacks and ReplayManager seek results become messages on
 * mPlayHandler, so view changes run on the thread that created it. Live chat events go through
 * mHandler, and heart uids queue in mPraiseList, which a Timer drains every 100 ms. End of stream,
 * player errors, a missing network or an empty stream URL all lead to one message that shows the
 * finish view, and a nested WatchTimeRecorder sums the time actually played and reports it on
 * exit.
 */
package com.bralefen.replay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.engine.utils.HttpEncryptUtils;
import com.engine.utils.JSONUtils;
import com.enrique.stackblur.StackBlurManager;
import com.bralefen.GlobalFunctions;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedInfo;
import com.bralefen.bean.FocusInfo;
import com.bralefen.bean.wallet.PocketBean;
import com.bralefen.detail.Comment.IncomeView;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.dialog.user.DialogUserProfileManager;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.ranklist.hostranks.HostRankListFragmentsActivity;
import com.bralefen.share.ShareOperation;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.FragmentTracer;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserState;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditFragment;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.live.LiveFinishView;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.views.userview.ListAdapterUserHorizontalListView;
import com.bralefen.views.userview.UserHorizonlListLayout;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo.livecloud.LiveCloudPlayer;
import com.qihoo.livecloud.OnLiveCloudCallback;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.view.LiveCloudPlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 录播
 *
 */
@SuppressWarnings("deprecation")
public class ReplayActivity extends BaseFragmentActivity implements ShareOperation.ShareCaptureListener {
    private static final String TAG = ReplayActivity.class.getSimpleName();
    private final int TIMER_TIME = 200;
    /**
     * Message codes handled by mPlayHandler; PLAYER_INIT is posted with a 100 ms delay from
     * onCreate and onNewIntent, and back press removes it so a pending init does not run after
     * release.
     */
    private final int PLAYER_SEEK_AUNCHOR = 1003;
    private final int PLAYER_SEEK_CHAT = 1004;
    private final int PLAYER_NOTIFY_LOADING = 1005;
    private final int PLAYER_NOTIFY_UPDATE = 1006;
    private final int PLAYER_SIZE_CHANGE = 1007;
    private final int PLAYER_NOTIFY_THREAD_DIE = 1008;
    private final int PLAYER_INIT = 1009;

    private ReplayManager mReplayManager;
    private ChatManager mChatManager;
    private EditFragment mEditFragment;
    private ReplayCommentView mReplayCommentView;
    private Http mHttp;
    /**
     * Heart queue in which each entry is a sender uid. Live events append, the praise TimerTask
     * removes one entry per 100 ms tick on the Timer thread, and seeking, stopping or a new intent
     * clear it. A copy-on-write list lets these threads add and remove while others iterate
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<String> mPraiseList = new CopyOnWriteArrayList<String>();
    private AuchorBean mAuchorBean;
    private FocusInfo mReplayFocusInfo;
    /**
     * User pause flag, toggled only by the play button; lifecycle pauses in onStop leave it
     * unchanged so onStart can tell the two apart.
     */
    private boolean isPause = false;
    /**
     * True until the first end of loading; that first end also hides the cover background and lays
     * out the overlays.
     */
    private boolean isFirstLoading = true;
    private boolean isFull;
    /**
     * True from startPlayer until playback ends, the next init or release. It gates ReplayManager
     * clock updates, the pause and resume in onStop and onStart, and whether a feed response may
     * open the stream.
     */
    private boolean isPlaying;
    /**
     * Replay relateid; after intent parsing it is taken from mReplayInfo.relateid and used for
     * requests, the player config and the finish view.
     */
    private String mReplayId;
    private FeedInfo mReplayInfo;
    private SharePopupMenu mSharePopupMenu;
    private DialogUserProfileManager dialogUserProfileManager;
    private int PLAY_MODE = 1;
    private IncomeView mIncomeView;
    private String playTotalDuration;
    /**
     * Last position reported by the player, in the same unit as the duration (divided by 1000 for
     * seconds in updatePlayProgress). It is the start offset after prepare and on resume, comes
     * from the "seek" extra at launch, and is reset to 0 when playback ends.
     */
    private int outSeek = 0;
    private int userCommentTotal;
    private int praiseTotal;
    /**
     * Audience shown in the horizontal avatar strip. The adapter is given this same list instance,
     * so it is changed in place (cleared and refilled on seek, front-inserted and capped at 50 on
     * join events) and never replaced.
     */
    private List<AuchorBean> mUserList = new CopyOnWriteArrayList<AuchorBean>();
    /**
     * Publish time of the feed as returned by TimeUtils.getTime, passed together with the duration
     * to ReplayManager.setPlayTime on each progress tick.
     */
    private long addtime;
    LinearLayout bottomLayout;
    private Animation bottomAnimIn;
    private Animation bottomAnimOut;

    /**
     * Rotation handed to the video view on size changes; only angleZ is changed, always to a
     * multiple of 90 derived from the display rotation.
     */
    private float angleX = 0;
    private float angleY = 0;
    private float angleZ = 0;
    /**
     * Timer and task are created together in startPraiseTimer and cancelled and nulled together in
     * stopPraiseTimer, because a cancelled java.util.Timer or TimerTask cannot be scheduled again.
     */
    private TimerTask mTaskAddPraise;
    private Timer mTimer;

    // 录播
    private ImageView mReplayBg;
    private LiveLoadingView mReplayLoading;
    private HostFocusView mReplayHost;
    private GradualLayout mChatLayout;
    private UserHorizonlListLayout mUserLayout;
    private ReplayControlView mReplayControl;
    private VoteSurface mReplayVote;
    private TextView mReplayVoteTotal;
    private TextView mReplayCommentTotal;
    private TextView mReplayForward;
    private TextView mReplayFull;
    private View mClose;
    private Button mReplayReport;
    private Button mPlayButton;
    private TextView mProcessView;
    private SeekBar mSeekBar;
    private LiveFinishView mReplayFinish;
    private TextView mReplayFinishClose;
    private RelativeLayout mReplayBottomLayout;
    private LiveCloudPlayView gl2videoview;

    private LiveCloudPlayer mLiveCloudPlayer;// 播放器
    private LiveCloudConfig mLiveCloudConfig;
    private String mPlayUrl;
    private CustomDialog mCustomDialog;
    /**
     * Watch-time tracker for the current session; each PLAYER_INIT handling replaces it with a new
     * one.
     */
    private WatchTimeRecorder point;
    private PocketBean pocketBean;
    private StackBlurManager _stackBlurManager;
    /**
     * Keeps the heart surface and the comment panel mutually exclusive: the heart surface is
     * hidden while comments are shown and appears again when they close.
     */
    private ReplayCommentView.OnCommentChangeListener onCommentChangeListener = new ReplayCommentView.OnCommentChangeListener() {
        @Override
        public void visiableChange(boolean isShow) {
            if (isShow) {
                mReplayVote.setVisibility(View.GONE);
            } else {
                mReplayVote.setVisibility(View.VISIBLE);
            }
        }

        public void commentChange(int commentNum) {
        }
    };
    /**
     * Taps on a chat line open the profile dialog for that line's sender; a line without sender
     * data is ignored.
     */
    private ChatManager.OnItemCommentClickListener onItemCommentClickListener = new ChatManager.OnItemCommentClickListener() {
        @Override
        public void onCommentClick(ChatBean item) {
            if (item != null && item.anchorBean != null) {
                showUserProfileDialogForUser(item.anchorBean.uid, item.anchorBean.getVerifiedName());
            }
        }
    };
    /**
     * Avatar taps open a profile only for registered users; entries flagged isYouke get two toasts
     * instead and no dialog.
     */
    private ListAdapterUserHorizontalListView.onItemHeadClickListener onItemHeadClickListener = new ListAdapterUserHorizontalListView.onItemHeadClickListener() {
        @Override
        public void onHeadClick(AuchorBean item) {
            if (item != null) {
                if (!item.isYouke) {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "play_viewer_avatar_click");
                    showUserProfileDialogForUser(item.uid, item.getVerifiedName());
                } else {
                    ToastUtils.showToast(ReplayActivity.this, "这是游客");
                    ToastUtils.showToast(BaseApplication.getContext(), "这是新加入花椒的游客");
                }
            }
        }
    };
    /**
     * A tap on the host avatar opens the host-view profile dialog, using the anchor known so far
     * plus the replay's device and location fields.
     */
    private HostFocusView.OnHostFocusClickListener onHostFocusClickListener = new HostFocusView.OnHostFocusClickListener() {
        @Override
        public void onHostHeadClick() {
            String device = mReplayInfo.device;
            if (dialogUserProfileManager != null) {// 打开用户个人信息框
                dialogUserProfileManager.showDialogForUserLookAtHost(String.valueOf(mAuchorBean.uid), mAuchorBean.getVerifiedName(), device,
                        mReplayInfo.location);
            }
        }
    };
    /**
     * One listener serves every control button, dispatched by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.replay_play:
                    // Pausing stops the player and the watch clock. Resuming calls start with
                    // outSeek, the last position the player reported, and restarts the watch
                    // clock. isPause records the user pause so onStart does not undo it.
                    if (!isPause) {
                        mLiveCloudPlayer.pause();
                        v.setBackgroundResource(R.drawable.replay_play_seletor);
                        isPause = true;
                        if(point != null) {
                            point.onVideoPause();
                        }
                    } else {
                        mLiveCloudPlayer.start(outSeek);
                        v.setBackgroundResource(R.drawable.replay_pause_seletor);
                        isPause = false;
                        if(point != null) {
                            point.onVideoRestart();
                        }
                    }
                    break;

                case R.id.replay_comment:
                    Intent intent = new Intent(ReplayActivity.this, CommentActivity.class);
                    intent.putExtra("relateid", mReplayInfo.relateid);
                    startActivity(intent);
                    break;
                case R.id.replay_full:
                    isFull = !isFull;
                    setFullScreenMode(isFull);
                    break;

                case R.id.replay_vote_total:
                        // A like counts once per replay: the favorited flag on the current
                        // FeedInfo blocks repeats, and a feed response that already has favorited
                        // set only marks the button as selected.
                        if (!mReplayInfo.favorited) {                            
                            mReplayInfo.favorited = true;
                            UserUtils.getInstance().addFavorite(mReplayId);
                            praiseTotal++;
                            updatePraiseTotalView();
                            mReplayVoteTotal.setSelected(true);
                        } else {
                            ToastUtils.showToast(ReplayActivity.this, "您已经赞过！");
                        }
                    break;
                case R.id.replay_report:
                   showConfirm();
                    break;
                case R.id.replay_forward:
                    showReplayShareMenu();
                    break;

                case R.id.replay_close:
                // The top close button and the finish view's close button both go through
                // onBackPressed, so the teardown in release runs either way.
                case R.id.finish_close:
                	onBackPressed();
                    break;
            }
        }
    };

    /**
     * Handler bound to the thread that constructed the activity. Player callbacks, the seek
     * listener and the network check post here so view updates happen on that thread, and every
     * message is dropped once the activity is finishing.
     */
    protected Handler mPlayHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    // Terminal state for end of stream, player error, no network or an empty
                    // stream URL. Playback flags reset, outSeek rewinds to 0, queued hearts are
                    // discarded, every overlay except the finish view is hidden, and the recorder
                    // adds any running interval.
                    case PLAYER_NOTIFY_THREAD_DIE:
                        isPlaying = false;
                        if (mReplayManager != null) {
                            mReplayManager.setPlaying(isPlaying);
                        }
                        outSeek = 0;
                        stopPraiseTimer();
                        if(mPraiseList != null) {
                            mPraiseList.clear();
                        }
                        setReplayManagerLoading(false);
                        mReplayLoading.hideLoading();
                        mReplayFinish.setVisibility(View.VISIBLE);
                        mUserLayout.setVisibility(View.GONE);
                        mReplayBottomLayout.setVisibility(View.GONE);
                        mReplayVote.setVisibility(View.GONE);
                        mChatLayout.setVisibility(View.GONE);
                        mReplayHost.setVisibility(View.GONE);
                        mReplayControl.setVisibility(View.GONE);
                        mPlayButton.setVisibility(View.GONE);
                        if(point != null) {
                            point.onVideoOver();
                        }
                        break;

                    // Audience snapshot for the new position from ReplayManager: the list is
                    // replaced in place, and arg2 becomes ChatManager's base people count.
                    case PLAYER_SEEK_AUNCHOR:
                        mUserList.clear();
                        ArrayList<AuchorBean> auchorList = (ArrayList<AuchorBean>) msg.obj;
                        mUserList.addAll(auchorList);
                        mUserLayout.addUser();
                        mChatManager.setBasePeopleCount(msg.arg2);
                        break;

                    // Chat lines for the new position are appended after arg1 sets ChatManager's
                    // base chat count.
                    case PLAYER_SEEK_CHAT:
                        List<ChatBean> chatList = (List<ChatBean>) msg.obj;
                        mChatManager.setBaseChatCount(msg.arg1);
                        mChatManager.addCommentData(chatList);
                        break;

                    // A buffering update whose first value is exactly 1 shows loading, and any
                    // other value hides it. isFirstLoading is cleared only after showLoadingInfo
                    // has read it, so the first-load layout runs once.
                    case PLAYER_NOTIFY_LOADING:
                        int flag = msg.arg1;
                        int process = msg.arg2;
                        if (flag == 1) {
                            showLoadingInfo(true, process);
                        } else {
                            showLoadingInfo(false, process);
                            isFirstLoading = false;
                        }
                        break;

                    case PLAYER_NOTIFY_UPDATE:
                        updatePlayProgress(msg.arg1, msg.arg2);
                        break;

                    // Scales the video to cover the screen while keeping its aspect ratio, pairing
                    // the video's short and long sides with the screen's according to the source's
                    // shape.
                    case PLAYER_SIZE_CHANGE:
                        int width = msg.arg1;
                        int height = msg.arg2;
                        // In landscape, widthPixels is the long side, so screenh holds it and
                        // screenw is the short side minus the status bar. Example: a 1920x1080
                        // screen, a 60 px status bar and a 360x640 video give screenw 1020,
                        // screenh 1920 and ratio max(1020/360, 1920/640) = 3, for a final
                        // 1080x1920. Because the height exceeds the width, the view gets 1920x1080
                        // and is rotated by 90 times the display rotation constant.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            int screenh = dm.widthPixels;
                            int screenw = dm.heightPixels - GlobalFunctions.getStatusBarHeight(ReplayActivity.this);
                            float ratio = 0;
                            if (width < height) {
                                ratio = Math.max((float) screenw / (float) width, (float) screenh / (float) height);
                            } else {
                                ratio = Math.max((float) screenw / (float) height, (float) screenh / (float) width);
                            }

                            final int finalw = (int) (width * ratio);
                            final int finalh = (int) (height * ratio);
                            if (height > width) {
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(finalh, finalw);
                                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                angleZ = 90 * getWindowManager().getDefaultDisplay().getRotation();
                                gl2videoview.setRotate(angleX, angleY, angleZ);
                                gl2videoview.setLayoutParams(lp);
                            } else {
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(finalw, finalh);
                                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                angleZ = 0;
                                gl2videoview.setRotate(angleX, angleY, angleZ);
                                gl2videoview.setLayoutParams(lp);
                            }
                        }
                        // Portrait example: a 1080x1920 screen with a 60 px status bar and a
                        // 360x640 video give screenh 1860, ratio max(1080/360, 1860/640) = 3 and a
                        // 1080x1920 view with no rotation. A 640x360 video gives ratio
                        // max(1080/360, 1860/640) = 3, final 1920x1080, and setVideoSize(1080,
                        // 1920, true).
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            int screenw = dm.widthPixels;
                            int screenh = dm.heightPixels - GlobalFunctions.getStatusBarHeight(ReplayActivity.this);
                            float ratio = 0;
                            if (width < height) {
                                ratio = Math.max((float) screenw / (float) width, (float) screenh / (float) height);
                            } else {
                                ratio = Math.max((float) screenw / (float) height, (float) screenh / (float) width);
                            }
                            final int finalw = (int) (width * ratio);
                            final int finalh = (int) (height * ratio);
                            if (width > height) {
                                angleZ = 90 * getWindowManager().getDefaultDisplay().getRotation() - 90;
                                setVideoSize(finalh, finalw, true);
                            } else {
                                angleZ = 0;
                                setVideoSize(finalw, finalh, false);
                            }
                        }
                        break;

                    // Starts a session: it resets the playing state, opens a stats session keyed
                    // by the config's sid, creates a fresh watch-time recorder and requests feed
                    // data. Playback itself starts from the feed response.
                    case PLAYER_INIT:
                        isPlaying = false;
                        if (mReplayManager != null) {
                            mReplayManager.setPlaying(isPlaying);
                        }
                        if (mLiveCloudConfig != null) {
                            Stats.userStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(), mLiveCloudConfig.getBid(),
                                    mLiveCloudConfig.getCid(), mLiveCloudConfig.getVer(), mLiveCloudConfig.getOs(),
                                    mLiveCloudConfig.getNet(), mLiveCloudConfig.getMid(), mLiveCloudConfig.getRid());
                        }
                        point = new WatchTimeRecorder(System.currentTimeMillis(), mReplayInfo.relateid);
                        startGetPlayInfo(mReplayId, false);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Touch start discards queued hearts. On release, visible chat is cleared, the player seeks to
     * the bar's progress (the same unit as the duration set as its max), and ReplayManager is
     * given the new time and asked to seek, which answers through seekUserListener.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mChatManager != null) {
                mChatManager.clear();
            }
            int offset = seekBar.getProgress();
            LivingLog.d(TAG, "seek offset = " + offset);
            if (mLiveCloudPlayer != null) {
                mLiveCloudPlayer.seekTo(offset);
            }
            if (mReplayManager != null) {
                mReplayManager.updatePlayTime(offset);
                mReplayManager.seek();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mPraiseList.clear();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };
    /**
     * Forwards a seek result as two messages so the view work happens on mPlayHandler's thread.
     * Any audience message still pending is removed first so only the latest snapshot is applied,
     * while chat messages are never removed and each one is applied.
     */
    private ReplayManager.OnSeekListener seekUserListener = new ReplayManager.OnSeekListener() {
        @Override
        public void onSeek(List<ChatBean> chatList, List<AuchorBean> auchorList, int praise, int peopleTotal, int chatTotal) {
            mPlayHandler.removeMessages(PLAYER_SEEK_AUNCHOR);
            Message msg = mPlayHandler.obtainMessage();
            msg.what = PLAYER_SEEK_AUNCHOR;
            msg.obj = auchorList;
            msg.arg1 = praise;
            msg.arg2 = peopleTotal;
            mPlayHandler.sendMessage(msg);

            Message msgChat = mPlayHandler.obtainMessage();
            msgChat.what = PLAYER_SEEK_CHAT;
            msgChat.obj = chatList;
            msgChat.arg1 = chatTotal;
            mPlayHandler.sendMessage(msgChat);
        }
    };
    /**
     * Applies live chat events built in onEventAsync, with what holding the chat type. Types 9,
     * 11, 17, 18 and 41 only add a chat line; 10 adds a line and, when arg1 is 1, refreshes the
     * avatar strip; 14 rebinds the adapter to mUserList; 16 with arg1 1 removes an avatar. Other
     * types, such as the heart type 8, have no effect here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!isFinishing() || !isPlaying) {
                switch (msg.what) {
                    case 9:
                    case 11:
                    case 17:
                    case 18:
                    case 41:
                        mChatManager.addCommentData((ChatBean) msg.obj);
                        break;

                    case 10:
                        mChatManager.addCommentData((ChatBean) msg.obj);
                        if (mUserLayout != null && msg.arg1 == 1) {
                            mUserLayout.addUser();
                        }
                        break;

                    case 14:
                        if (mUserLayout != null) {
                            mUserLayout.initListAdapter(ReplayActivity.this, mUserList);
                        }
                        break;

                    case 16:
                        if (mUserLayout != null && msg.arg1 == 1) {
                            mUserLayout.removeUser(0);
                        }
                        break;
                }
            }
        }
    };

    /**
     * On success, shows whether the host is followed and passes the anchor data to the finish
     * view; failures are ignored.
     */
    private HttpCallBack<AuchorBean> getUserCallBack = new HttpCallBack<AuchorBean>(
            AuchorBean.class) {
        public void onSuccess(ResponseInfo<AuchorBean> responseInfo) {
            AuchorBean anchorBean = responseInfo.result;
            if (anchorBean != null) {
                if (mReplayHost != null) {
                    mReplayHost.showFocusTip(anchorBean.followed);
                }
                if (mReplayFinish != null) {
                    mReplayFinish.setAuthor(mReplayId, anchorBean);
                }
            }
        }

        @Override
        public void onFailure(com.lidroid.xutils.exception.HttpException error,
                              String msg, int errno) {
        }
    };

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isTransparent = false;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_replay);
        // Keeps the display on while this window is shown, so playback is not cut off by the
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registration is guarded, and release unregisters, so the subscriber is registered at
        // most once at a time.
        if (!EventBusManager.isRegistered(this)) {
            EventBusManager.register(this);
        }


        String from = null;
        // A non-numeric "seek" makes parseInt throw, and the empty catch swallows it, leaving
        // outSeek at 0 and "from" unread.
        try {
            Intent intent = getIntent();            
            if (intent != null) {
                mAuchorBean = intent.getParcelableExtra("anchor");
                mReplayInfo = intent.getParcelableExtra("replay");
                mReplayId = intent.getStringExtra("replayid");
                String seek = intent.getStringExtra("seek");
                if (!TextUtils.isEmpty(seek)) {
                    outSeek = Integer.parseInt(seek);
                }
                from = getIntent().getStringExtra("from");
            }
            
        } catch (Exception e) {

        }
        // A non-empty "replayid" takes priority: it replaces any "replay" parcel with a bare
        // FeedInfo holding only the id, and the feed response fills in the rest. With neither
        // extra, the screen closes.
        if (!TextUtils.isEmpty(mReplayId)) {
            mReplayInfo = new FeedInfo();
            mReplayInfo.relateid = mReplayId;
        } else if (mReplayInfo == null) {
            ToastUtils.showToast(this, "该影片无法播放");
            this.finish();
            return;
        }

        EventAgentWrapper.onReplayEvent(this, from, mReplayInfo.relateid);
        mHttp = new Http();
        // mReplayId must be set before getConfig runs below, because the token and rid are built
        // from it.
        mReplayId = mReplayInfo.relateid;
        findView();
        if (dialogUserProfileManager == null) {
            dialogUserProfileManager = new DialogUserProfileManager(this);
            dialogUserProfileManager.setFromWhere(DialogUserProfileManager.FROM_REPLAY);
            dialogUserProfileManager.setReportAuchorListener(mReportAuchorListener);
        }

        mReplayLoading.setLoadingData(mReplayInfo.image);
        ImageLoader.getInstance().displayImage(mReplayInfo.image, mReplayBg, BitmapUtils.getWatchesImageOptions());
        bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        bottomAnimIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_push_up_in);
        bottomAnimOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_push_up_out);

        // ReplayManager's seek listener is what produces the PLAYER_SEEK_AUNCHOR and
        // PLAYER_SEEK_CHAT messages.
        mReplayManager = new ReplayManager();
        mReplayManager.setOnSeekListener(seekUserListener);

        mLiveCloudConfig = getConfig();

        // The player draws into gl2videoview, so findView must already have run.
        mLiveCloudPlayer = new LiveCloudPlayer(this);
        mLiveCloudPlayer.setDisplay(gl2videoview);
        mLiveCloudPlayer.setConfig(mLiveCloudConfig);
        mLiveCloudPlayer.setOnLiveCloudCallback(new OnLiveCloudCallback() {

            @Override
            public void onSeekComplete() {
            }

            // Playback starts only once the stream is prepared, at outSeek, so a "seek" extra or a
            // resume position takes effect here.
            @Override
            public void onPrepared() {
                if (mLiveCloudPlayer != null) {
                    mLiveCloudPlayer.start(outSeek);
                }
            }

            // Player callbacks only post messages to mPlayHandler; the view work is done in its
            // handleMessage.
            @Override
            public void onProgressChange(int duration, int currentPosition) {
                LivingLog.d(TAG, "update  progress = " + duration + " - " + currentPosition);
                Message msg = mPlayHandler.obtainMessage();
                msg.what = PLAYER_NOTIFY_UPDATE;
                msg.arg1 = duration;
                msg.arg2 = currentPosition;
                mPlayHandler.sendMessage(msg);
            }

            @Override
            public void onInfo(int i, long l) {

            }

            // Any player error ends the session with the finish view.
            @Override
            public void onError(int what, long extra) {
                mPlayHandler.sendEmptyMessage(PLAYER_NOTIFY_THREAD_DIE);
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "replay_detail_failed");
            }

            @Override
            public void onCompletion() {
                stopPlay(true);
            }

            @Override
            public void onBufferingUpdate(int percent, int position) {
                LivingLog.d(TAG, "buffering = " + percent + " - " + position);
                Message msg = mPlayHandler.obtainMessage();
                msg.what = PLAYER_NOTIFY_LOADING;
                msg.arg1 = percent;
                msg.arg2 = position;
                mPlayHandler.sendMessage(msg);
            }

            // The last reported size is also kept in videoWidth and videoHeight so
            // onConfigurationChanged can refit the view later.
            @Override
            public void onSizeChanged(int width, int height) {
                Message msg = mPlayHandler.obtainMessage();
                msg.what = PLAYER_SIZE_CHANGE;
                msg.arg1 = width;
                msg.arg2 = height;
                videoWidth = width;
                videoHeight = height;
                mPlayHandler.sendMessage(msg);

            }
        });
        mIncomeView = (IncomeView) findViewById(R.id.layout_income);
        // Init arrives 100 ms later as PLAYER_INIT; back press removes it if it is still pending.
        mPlayHandler.sendEmptyMessageDelayed(PLAYER_INIT, 100);
        mIncomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rank list opens only when an anchor with a non-empty uid is known, which
                // before the feed response depends on the "anchor" extra.
                if (mAuchorBean != null && !TextUtils.isEmpty(mAuchorBean.uid)) {
                    Intent intent = new Intent(ReplayActivity.this, HostRankListFragmentsActivity.class);
                    intent.putExtra("uid", mAuchorBean.uid);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up every view and attaches listeners. ChatManager is created here around the chat
     * layout, and the avatar strip is bound to mUserList, so this must run before the player setup
     * and before onCreate touches the loading view.
     */
    private void findView() {
        
        if (mEditFragment == null) {
            mEditFragment = (EditFragment) findViewById(R.id.frag_emojiedit);
            if (mEditFragment != null) {
                // Comment input is limited to 140 and stays hidden until ReplayCommentView shows
                // it.
                mEditFragment.setInputLength(140);
                mEditFragment.setVisibility(View.GONE);
            }
        }
        mClose = findViewById(R.id.replay_close);
        mClose.setOnClickListener(onClickListener);
        mReplayReport = (Button) findViewById(R.id.replay_report);
        mReplayReport.setOnClickListener(onClickListener);
        mReplayBg = (ImageView) findViewById(R.id.replay_bg);
        mReplayHost = (HostFocusView) findViewById(R.id.replay_host);
        mReplayHost.setOnHostFocusClickListener(onHostFocusClickListener);
        mChatLayout = (GradualLayout) findViewById(R.id.replay_danmaku);
        mChatManager = new ChatManager(this, mChatLayout);
        mChatManager.setItemClickListener(onItemCommentClickListener);
        mUserLayout = (UserHorizonlListLayout) findViewById(R.id.user_horizonl_list_layout);
        if (mUserLayout != null) {
            mUserLayout.hideUsersRecyclerView();
            mUserLayout.initListAdapter(this, mUserList);
            mUserLayout.SetOnItemClickHead(onItemHeadClickListener);
        }
        mReplayCommentView = (ReplayCommentView) findViewById(R.id.replay_comment_layout);
        mReplayCommentView.setOnCommentChangeListener(onCommentChangeListener);

        mReplayVote = (VoteSurface) findViewById(R.id.replay_vote);
        mReplayBottomLayout = (RelativeLayout) findViewById(R.id.replay_bottom_layout);
        mReplayVoteTotal = (TextView) findViewById(R.id.replay_vote_total);
        mReplayVoteTotal.setOnClickListener(onClickListener);
        mReplayCommentTotal = (TextView) findViewById(R.id.replay_comment);
        mReplayCommentTotal.setOnClickListener(onClickListener);
        mReplayForward = (TextView) findViewById(R.id.replay_forward);
        mReplayForward.setOnClickListener(onClickListener);
        mReplayFull = (TextView) findViewById(R.id.replay_full);
        mReplayFull.setOnClickListener(onClickListener);

        mReplayControl = (ReplayControlView) findViewById(R.id.replay_control);
        mSeekBar = mReplayControl.getSeekBar();
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        mPlayButton = (Button) findViewById(R.id.replay_play);
        mPlayButton.setOnClickListener(onClickListener);
        mProcessView = mReplayControl.getProcessView();
        mReplayLoading = (LiveLoadingView) findViewById(R.id.replay_loading);
        mReplayLoading.setVisibility(View.VISIBLE);
        mReplayFinish = (LiveFinishView) findViewById(R.id.replay_finish);
        // The finish view starts in error mode. Its custom button follows the host when the user
        // is logged in and not already following; otherwise it opens login with request code 100,
        // which onActivityResult handles.
        mReplayFinish.setMode(LiveFinishView.MODE_LIVE_ERROR);
        mReplayFinish.getCustomBtn().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            if (UserUtils.isLogin()) {
            	if(mAuchorBean != null && !mAuchorBean.followed){
            		UserUtils.getInstance().followUser(mAuchorBean.uid, mReplayId);
            	}
            } else {
                startLoginActivity();
            }
            }
        });
        mReplayFinishClose = mReplayFinish.getCloseBtn();
        mReplayFinishClose.setOnClickListener(onClickListener);

        gl2videoview = (LiveCloudPlayView) findViewById(R.id.gl2_video_view);
    }

    /**
     * Opens the viewer profile dialog; it does nothing once release has cleared the manager.
     */
    private void showUserProfileDialogForUser(String uid, String username) {
        if (dialogUserProfileManager != null) {// 打开用户个人信息框
            dialogUserProfileManager.showDialogForUserLookAtUser(uid, username);
        }
    }

    private void replayAgain() {
        outSeek = 0;
        isFirstLoading = true;
        mReplayManager.startAgain();
        mReplayLoading.startLoading();
        startPraiseTimer();
        mUserList.clear();
        mUserLayout.addUser();
        mUserLayout.setVisibility(View.GONE);
        mReplayControl.setVisibility(View.GONE);
        mChatManager.clear();
        mChatLayout.setVisibility(View.GONE);
        mReplayFinish.setVisibility(View.GONE);
        mReplayBottomLayout.setVisibility(View.GONE);
        mPraiseList.clear();
        mReplayVote.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the loading view and mirrors that state into ReplayManager. When loading ends
     * for the first time, the cover background is dropped, the income view appears and the
     * non-full layout with all overlays is applied.
     */
    private void showLoadingInfo(boolean show, int progress) {
        if (show) {
            setReplayManagerLoading(true);
            mReplayLoading.startLoading();
            mReplayManager.setLoading(true);
        } else {
            if (mReplayLoading != null) {
                mReplayLoading.hideLoading();
                setReplayManagerLoading(false);
            }
            if (isFirstLoading) {
                mReplayLoading.showBackground(false);
                mIncomeView.setVisibility(View.VISIBLE);
                setFullScreenMode(false);
            }
            mReplayManager.setLoading(false);
        }
    }

    /**
     * Last video size reported by the player, 360x640 until the first onSizeChanged; reused on
     * every orientation change.
     */
    int videoWidth = 360;
    int videoHeight = 640;

    /**
     * Changes the video view's existing layout params in place and reapplies them.
     */
    private void setVideoSize(int w, int h, boolean isLandscape) {
        if (gl2videoview != null) {
            ViewGroup.LayoutParams lp = gl2videoview.getLayoutParams();
            lp.width = w;
            if (isLandscape) {
                lp.height = h;
            } else {
                lp.height = h;
            }
            gl2videoview.setLayoutParams(lp);
        }
    }

    /**
     * Called on each progress tick. It records the position in outSeek and, while playing, drives
     * ReplayManager's clock; the seek bar's max and progress take the player's raw values.
     * Remaining seconds are (total - progress) / 1000: total 125000 and progress 5000 give 120,
     * which TimeUtils formats and which is shown with a leading minus. Less than one second left
     * prints 00:00, and a duration of 0 or less prints "--".
     */
    private void updatePlayProgress(int total, int progress) {
        outSeek = progress;
        if (isPlaying) {
            if (mReplayManager != null) {
                mReplayManager.updatePlayTime(progress);
            }
            if (progress > 0 && mReplayManager != null) {
                mReplayManager.setPlayTime(addtime, total);
            }
        }
        mSeekBar.setMax(total);
        mSeekBar.setProgress(progress);
        if (total > 0) {
            int time = (total - progress) / 1000;
            String currTime = "";
            if (time == 0) {
                currTime = "00:00";
            } else {
                currTime = TimeUtils.getTimeBySplite(time, ":");
            }
            mProcessView.setText("-" + currTime);
        } else {
            mProcessView.setText("--");
        }
    }

    /**
     * Sets the stream source and prepares asynchronously, and playback starts from onPrepared.
     * Without a network, the finish view is shown instead.
     */
    private void openHls(String url, int seek) {
        if (HttpUtils.isNetworkConnected(this)) {
            mLiveCloudPlayer.setDataSource(url,2000);
            mLiveCloudPlayer.prepareAsync();      
        } else {
            ToastUtils.showToast(this, "当前没有网络！");
            mPlayHandler.sendEmptyMessage(PLAYER_NOTIFY_THREAD_DIE);
        }
    }

    /**
     * Stops the player. Only a true flag also shows the finish view, so release and onNewIntent
     * pass false to stop without it.
     */
    public void stopPlay(boolean showFinish) {
        if (mLiveCloudPlayer != null) {
            mLiveCloudPlayer.stop();
        }
        if (showFinish) {
            mPlayHandler.sendEmptyMessage(PLAYER_NOTIFY_THREAD_DIE);
        }
    }

    /**
     * Sends a play-count request whose response is ignored, then fetches the feed. With
     * refreshData true (after login), the screen updates without reopening the stream, and the
     * stream is opened only when nothing is playing.
     */
    public void startGetPlayInfo(String replayid, final boolean refreshData) {
        if (!TextUtils.isEmpty(replayid)) {
            List<HttpPair> paramsPoint = new ArrayList<HttpPair>();
            paramsPoint.add(new HttpPair("liveid", mReplayId));
            paramsPoint.add(new HttpPair("type", "replay"));
            mHttp.get(HttpConstant.FEED.LivePlay, paramsPoint, null);

            List<HttpPair> params = new ArrayList<HttpPair>();
            params.add(new HttpPair("relateid", replayid));
            mHttp.get(HttpConstant.FEED.GetFeed, params, new HttpCallBack<FocusInfo>(FocusInfo.class) {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void onSuccess(ResponseInfo<FocusInfo> responseInfo) {
                    if (!isFinishing()) {
                        mReplayFocusInfo = responseInfo.result;
                        // The feed's author becomes mAuchorBean and triggers the follow-state
                        // lookup through getUserCallBack.
                        if (mReplayFocusInfo.author != null) {
                            mAuchorBean = mReplayFocusInfo.author;
                            UserUtils.getInstance().getUser(mAuchorBean.uid, getUserCallBack);
                        }
                        if (mReplayFocusInfo.feed != null) {
                            mReplayInfo = mReplayFocusInfo.feed;
                            userCommentTotal = mReplayFocusInfo.feed.replies;
                            praiseTotal = mReplayFocusInfo.feed.praises;
                            updatePraiseTotalView();
                            mReplayHost.setData(mReplayFocusInfo);
                            // The watch count is pre-incremented on the feed object before
                            // display, so 99 from the server shows as the formatted value of 100.
                            mUserLayout.setUserNumStr(Utils.getFormatUserNum(++mReplayFocusInfo.feed.watches));
                            mUserLayout.setTotalUserNumStr("累计人数");
                            addtime = TimeUtils.getTime(mReplayFocusInfo.feed.publishtime, "yyyy-MM-dd HH:mm:ss");
                            mReplayCommentView.setFragment(ReplayActivity.this, mEditFragment, mReplayFocusInfo.feed.relateid);
                            if (mReplayFocusInfo.author != null) {
                                mReplayFocusInfo.author.balance = WalletManager
                                        .getBalance(UserUtils.getUserId());
                            }
                            mReplayFinish.setFinishData(mReplayFocusInfo);
                            if (mReplayFocusInfo.author != null) {
                                getUserPocket(mReplayFocusInfo.author.uid);
                            }
                            if (mReplayFocusInfo.feed.favorited) {
                                mReplayVoteTotal.setSelected(true);
                            }
                            // An empty stream URL goes straight to the finish view. Otherwise
                            // openHls and startPlayer run back to back, so isPlaying is already
                            // true before prepare completes, and a non-empty subtitle field is
                            // passed to ReplayManager.startParseGzip.
                            mPlayUrl = mReplayFocusInfo.feed.m3u8;
                            if (!TextUtils.isEmpty(mPlayUrl)) {
                                if (!isPlaying && !refreshData) {
                                    openHls(mPlayUrl, outSeek);
                                    startPlayer();
                                    if (mReplayManager != null && !TextUtils.isEmpty(mReplayFocusInfo.feed.subtitle)) {
                                        mReplayManager.startParseGzip(mReplayFocusInfo.feed.subtitle);
                                    }
                                }
                            } else {
                                mPlayHandler.sendEmptyMessage(PLAYER_NOTIFY_THREAD_DIE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    if (!isFinishing()) {
                        if (AppEnv.DEBUG) {
                            ToastUtils.showCustomToast(ReplayActivity.this, "获取直播数据失败", false, false);
                        }
                        // Only error codes 1506 and 1802 show the finish view with the data
                        // already known. Other failures leave the screen as it is, apart from a
                        // toast in debug builds.
                        if (errno == 1506 || errno == 1802) {
                            if (mReplayFinish != null) {
                                mReplayFinish.setFinishData(mReplayInfo, mAuchorBean);
                                mReplayFinish.setMode(LiveFinishView.MODE_LIVE_ERROR);
                                mReplayFinish.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts an encrypted request for the host's wallet and decrypts the reply with
     * HttpEncryptUtils. It reads data.account into a PocketBean and shows its income in the income
     * view and the finish view; parse errors are printed and otherwise ignored.
     */
    private void getUserPocket(String uid) {

        if (!TextUtils.isEmpty(uid)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("userid", uid);
            mHttp.postEncrypt(HttpConstant.WALLET.GetUserPocket, map, new HttpCallBack() {

                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    if (!isFinishing()) {
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.data)) {
                            String result = HttpEncryptUtils.decryptWithBase64AndAES(responseInfo.data);
                            try {
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject jsonObj = new JSONObject(result);
                                    if (jsonObj != null) {
                                        if (jsonObj.has("data")) {
                                            JSONObject data = jsonObj.optJSONObject("data");
                                            if (data.has("account")) {
                                                PocketBean pocketBean = JSONUtils.fromJson(PocketBean.class,
                                                        data.optString("account"));
                                                if (mIncomeView != null) {
                                                    mIncomeView.SetIncomeNum(pocketBean.getIncome());
                                                }
                                                mReplayFocusInfo.author.balance = pocketBean.getIncome();
                                                mReplayFinish.setIncome(String.valueOf(pocketBean.getIncome()));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                }
            });
        }
    }

    private void setReplayManagerLoading(boolean isLoading) {
        if (mReplayManager != null) {
            mReplayManager.setLoading(isLoading);
        }
    }

    /**
     * Marks playback as started before the stream is prepared: it starts heart delivery, tells
     * ReplayManager to play and load content, and starts the watch clock.
     */
    private void startPlayer() {
        isPlaying = true;
        startPraiseTimer();
        if (mReplayManager != null) {
            mReplayManager.setPlaying(isPlaying);
            mReplayManager.getContentFromMem();
        }
        if(point != null) {
            point.onVideoStarted();
        }
    }

    /**
     * The mTimer null check stops repeated calls from running two heart timers; the first tick
     * comes after 100 ms, then one every 100 ms.
     */
    private void startPraiseTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            createPraiseTimer();
            mTimer.schedule(mTaskAddPraise, 100L, 100L);
        }
    }

    private void stopPraiseTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTaskAddPraise != null) {
            mTaskAddPraise.cancel();
            mTaskAddPraise = null;
        }
    }

    private void updatePraiseTotalView() {
    }

    /**
     * Asks the player to write a frame to the share file path. With stackblur, the image is
     * blurred with radius 30 and set as the finish view background; without isSave, the file is
     * deleted afterwards. The path is returned even if no snapshot was written.
     */
    private String screenSnapshot(boolean isSave, boolean stackblur) {
        long startTime = System.currentTimeMillis();
        String path = FileUtils.getShareFilePath(this);
        File file = new File(path);
        if(mLiveCloudPlayer.snapshot(path)) {
            String s = "截图存放在:" + path;
            if (stackblur) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                _stackBlurManager = new StackBlurManager(bitmap);
                Bitmap bitmapLarger = _stackBlurManager.process(30);
                bitmap.recycle();
                mReplayFinish.setBackgroundDrawable(new BitmapDrawable(bitmapLarger));
            }
            if (!isSave && file.exists()) {
                file.delete();
            }
        }
        return path;
    }

    /**
     * Back first closes an open comment panel. Only a press with the panel hidden cancels a
     * pending init, releases everything, reports watch time and leaves.
     */
    @Override
    public void onBackPressed() {

        if (mReplayCommentView.getVisibility() == View.VISIBLE) {
            mReplayCommentView.setVisibility(View.GONE);
        } else {
            mPlayHandler.removeMessages(PLAYER_INIT);
            
            release();
            if(point != null) {
                point.onExit();
            }
            // Any exception from the base back handling is printed rather than thrown.
            try {				
				super.onBackPressed();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Share capture callback: keeps the snapshot file and hands its path to the share menu.
     */
    @Override
    public void startCapture() {
        String imagePath = screenSnapshot(true, false);
        if (mSharePopupMenu != null) {
            mSharePopupMenu.afterCapture(imagePath);
        }
    }

    /**
     * Uses the shared menu with capture enabled, so the menu calls startCapture back before
     * sharing.
     */
    private void showReplayShareMenu() {
        initShareMenu();
        mSharePopupMenu.setCaptureListener(this);
        mSharePopupMenu.shouldCapture(true);
        mSharePopupMenu.showMenu();
    }

    private void showFinishShareMenu() {
        initShareMenu();
        mSharePopupMenu.shouldCapture(false);
        mSharePopupMenu.showFinishMenu();
    }

    /**
     * Builds the menu on first use only; onNewIntent nulls it so it is rebuilt for a new replay.
     * isMe is true when the logged-in user id equals the host uid, and showing or dismissing the
     * menu hides or shows the bottom bar with animation.
     */
    private void initShareMenu() {
        if (mSharePopupMenu == null) {
            boolean isMe = false;
            String nickName = "";
            String content = mReplayInfo.title;
            String uid = "";
            if (mAuchorBean != null) {
                String meId = UserUtils.getUserId();
                uid = mAuchorBean.uid;
                if (meId != null && meId.equals(uid)) {
                    isMe = true;
                }
                nickName = mAuchorBean.nickname;
            }
            mSharePopupMenu = new SharePopupMenu(this);
            mSharePopupMenu.requestContent(true, 1);
            mSharePopupMenu.setShareData(uid, mReplayInfo.relateid, mReplayInfo.sn, mReplayInfo.title, mReplayInfo.subtitle,
                    mReplayInfo.image, isMe, nickName, content);
            if (mAuchorBean != null) {
                mSharePopupMenu.setOptionalShareData(mAuchorBean.uid, "replay", "replay");
            }
            mSharePopupMenu.setDismissListener(new SharePopupMenu.ShareDismissListener() {

                @Override
                public void onShareMenuShow() {
                    showBottom(false);
                }

                @Override
                public void onShareMenuDismiss() {
                    showBottom(true);
                }
            });
        }
    }

    /**
     * On a follow-success event, marks the finish view as followed and shows a toast; other types
     * and any nonzero errno are ignored.
     */
    public void onEventMainThread(UserBean userBean) {
        if (userBean != null && userBean.errno == 0) {
            switch (userBean.type) {
                case UserState.FOLLOW:
                    mReplayFinish.setFollowed(true, mReplayId,
                            UserUtils.getUserId());
                    ToastUtils.showToast(this, R.string.toast_focus_success);
                    break;
            }
        }
    }

    /**
     * Teardown in a fixed order: unregister events, stop and drop ReplayManager, stop hearts and
     * the heart surface, close the stats session, and stop the player without the finish view. It
     * then releases the player, clears its callback and destroys the profile dialog manager,
     * nulling each so later null-checked calls do nothing.
     */
    private void release() {
        isPlaying = false;
        if (EventBusManager.isRegistered(this)) {
            EventBusManager.unregister(this);
        }
        if (mReplayManager != null) {
            mReplayManager.stopNow();
            mReplayManager = null;
        }
        if (mPraiseList != null) {
            mPraiseList.clear();
        }
        stopPraiseTimer();
        if (mReplayVote != null) {
            mReplayVote.destroy();
        }
        if (mLiveCloudConfig != null) {
            Stats.userStop(mLiveCloudConfig.getSid());
        }
        stopPlay(false);
        if (mLiveCloudPlayer != null) {
            mLiveCloudPlayer.release();
            mLiveCloudPlayer.setOnLiveCloudCallback(null);
            mLiveCloudPlayer = null;
        }
        if (dialogUserProfileManager != null) {
            dialogUserProfileManager.onDestroy();
            dialogUserProfileManager = null;
        }
    }

    /**
     * An Integer event of 1 behaves like the back button.
     */
    public void onEventMainThread(Integer type) {
        switch (type) {
            case 1:
                onBackPressed();
                break;
        }
    }

    /**
     * On return to the foreground, resumes only if a session is playing and the user had not
     * paused it. If the player is already running, only the watch clock restarts.
     */
    protected void onStart() {
        super.onStart();
        if (mLiveCloudPlayer != null && isPlaying && isPause == false) {
            if (!mLiveCloudPlayer.isPlaying()) {
                if (mLiveCloudConfig != null) {
                    Stats.userForeground(mLiveCloudConfig.getSid());
                }
                mLiveCloudPlayer.start(outSeek);
                mPlayButton.setBackgroundResource(R.drawable.replay_pause_seletor);
            }else if( point != null){
                point.onVideoRestart();
            }
        }

    }

    /**
     * Re-posts the last known video size so PLAYER_SIZE_CHANGE refits the view to the new
     * orientation, then sets the chat height from that orientation's dimension.
     */
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Message msg = mPlayHandler.obtainMessage();
        msg.what = PLAYER_SIZE_CHANGE;
        msg.arg1 = videoWidth;
        msg.arg2 = videoHeight;
        mPlayHandler.sendMessage(msg);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setOritentionLandScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setOritentionPorait();
        }
    };

    private void setOritentionLandScreen() {
        if (dialogUserProfileManager != null) {
            dialogUserProfileManager.refreshDialogByOrientation();
        }
        ViewGroup.LayoutParams layoutParams = mChatLayout.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.comment_list_height_landscape);
        mChatLayout.setLayoutParams(layoutParams);
        setReplayControlView(true, isFull);
    }

    private void setOritentionPorait() {
        if (dialogUserProfileManager != null) {
            dialogUserProfileManager.refreshDialogByOrientation();
        }
        ViewGroup.LayoutParams layoutParams = mChatLayout.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.comment_list_height_portrait);
        mChatLayout.setLayoutParams(layoutParams);
        setReplayControlView(false, isFull);
    }

    /**
     * Shows the seek controls and the play button unless full mode is on.
     */
    private void setReplayControlView(boolean isLand, boolean isFull) {
        if (!isFull) {
            mReplayControl.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full mode hides the host card, chat, hearts, controls, action buttons, avatar strip and
     * income view. The bottom layout stays visible in both modes, and the toggle button swaps its
     * icon.
     */
    private void setFullScreenMode(boolean isFull) {
        if (isFull) {
            mReplayBottomLayout.setVisibility(View.VISIBLE);
            mReplayHost.setVisibility(View.GONE);
            mChatLayout.setVisibility(View.GONE);
            mReplayVote.setVisibility(View.GONE);
            mReplayControl.setVisibility(View.GONE);
            mPlayButton.setVisibility(View.GONE);
            mReplayVoteTotal.setVisibility(View.GONE);
            mReplayCommentTotal.setVisibility(View.GONE);
            mReplayForward.setVisibility(View.GONE);
            mUserLayout.setVisibility(View.GONE);
            mIncomeView.setVisibility(View.GONE);
            mReplayFull.setBackgroundResource(R.drawable.btn_live_hidedanmaku_selector);
        } else {
            mReplayBottomLayout.setVisibility(View.VISIBLE);
            mReplayHost.setVisibility(View.VISIBLE);
            mChatLayout.setVisibility(View.VISIBLE);
            mReplayVote.setVisibility(View.VISIBLE);
            mReplayControl.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
            mReplayVoteTotal.setVisibility(View.VISIBLE);
            mReplayCommentTotal.setVisibility(View.VISIBLE);
            mReplayForward.setVisibility(View.VISIBLE);
            mUserLayout.setVisibility(View.VISIBLE);
            mIncomeView.setVisibility(View.VISIBLE);
            mReplayFull.setBackgroundResource(R.drawable.btn_live_showdanmaku_selector);
        }
    }

    protected void onResume() {
        super.onResume();
        FragmentTracer.onPageStart(this, this.getClass());
    }

    protected void onPause() {
        super.onPause();
        FragmentTracer.onPageEnd(this, this.getClass());
    }


    /**
     * Pauses a playing session when the screen is no longer visible and stops the watch clock.
     * isPause is left unchanged so onStart can resume.
     */
    protected void onStop() {
        super.onStop();
        if (mLiveCloudPlayer != null && isPlaying) {
            if (mLiveCloudConfig != null) {
                Stats.userBackground(mLiveCloudConfig.getSid());
            }
            mLiveCloudPlayer.pause();
            mPlayButton.setBackgroundResource(R.drawable.replay_play_seletor);
            if(point != null) {
                point.onVideoPause();
            }
        }
    }

    /**
     * Restarts this screen for a new replay. It clears chat, hearts and manager state, reads the
     * new extras (outSeek falls back to 0 here, unlike onCreate), drops the share menu and stream
     * URL, stops the player and the stats session, builds a fresh config after mReplayId is
     * updated, and reposts PLAYER_INIT, whose reset of isPlaying lets the feed response reopen the
     * stream.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 先停止当前回放
        if (mChatManager != null) {
            mChatManager.clear();
        }
        if (mPraiseList != null) {
            mPraiseList.clear();
        }
        if (mReplayVote != null) {
            mReplayVote.clear();
        }
        if (mReplayManager != null) {
            mReplayManager.stopNow();
        }

        String from = null;
        if (intent != null) {
            try {
                mAuchorBean = intent.getParcelableExtra("anchor");
                mReplayInfo = intent.getParcelableExtra("replay");
                mReplayId = intent.getStringExtra("replayid");
                String seek = intent.getStringExtra("seek");
                if (!TextUtils.isEmpty(seek)) {
                    outSeek = Integer.parseInt(seek);
                } else {
                    outSeek = 0;
                }
                from = getIntent().getStringExtra("from");

            } catch (Exception e) {

            }
            mPlayHandler.removeMessages(PLAYER_INIT);
            if (!TextUtils.isEmpty(mReplayId)) {
                mReplayInfo = new FeedInfo();
                mReplayInfo.relateid = mReplayId;
            } else if (mReplayInfo == null){
                ToastUtils.showToast(this, "该影片无法播放");
                this.finish();
                return ;
            }

            if (mReplayInfo == null) {
                ToastUtils.showToast(this, "该影片无法播放");
                this.finish();
                return;
            }

            EventAgentWrapper.onReplayEvent(this, from, mReplayInfo.relateid);
            mPlayUrl = "";
            mSharePopupMenu = null;

            if (mLiveCloudConfig != null) {
                Stats.userStop(mLiveCloudConfig.getSid());
            }
            stopPlay(false);
            mReplayId = mReplayInfo.relateid;
            mLiveCloudConfig = getConfig();
            if (mLiveCloudPlayer != null) {
                mLiveCloudPlayer.setConfig(mLiveCloudConfig);
            }
            mReplayManager.startAgain();
            mPlayHandler.sendEmptyMessageDelayed(PLAYER_INIT, 100);
        }
    }

    ;
    
    
    /**
     * Handles incoming chat events, using only those whose roomId matches the current replay. List
     * changes happen here, and a message carrying the type then goes to mHandler for the view
     * work; synchronized processes events one at a time.
     */
    public synchronized void onEventAsync(ChatBean chatBean) {
        Message message = mHandler.obtainMessage();
        message.what = chatBean.type;
        if (TextUtils.equals(chatBean.roomId, mReplayInfo.relateid)) {
            switch (chatBean.type) {
                case 8:
                    // Heart event: the sender uid is queued num times, so num 5 gives five hearts
                    // about 100 ms apart.
                    for (int i = 0; i < chatBean.num; i++) {
                        mPraiseList.add(chatBean.anchorBean.uid);
                    }
                    break;
                case 9:
                case 17:
                case 18:
                case 41:
                    message.obj = chatBean;
                    break;
                // Join event: a uid already in the list returns early and sends no message.
                // Otherwise the user is inserted at the front and the list is trimmed to 50 (50
                // users plus one joiner drops the last), and arg1 1 asks mHandler to refresh.
                case 10:
                    message.obj = chatBean;
                    for (AuchorBean bean : mUserList) {
                        if (TextUtils.equals(bean.uid, chatBean.anchorBean.uid)) {
                            return;
                        }
                    }
                    message.arg1 = 1;
                    mUserList.add(0, chatBean.anchorBean);
                    if (mUserList.size() > 50) {
                        mUserList.remove(mUserList.size() - 1);
                    }
                    break;
                // The whole audience list is appended; mHandler then rebinds the adapter to it.
                case 14:
                    mUserList.addAll(chatBean.audiences);
                    break;
                // Leave event: the first entry with the same uid is removed, and arg1 is set to 1,
                // which mHandler turns into removeUser(0).
                case 16:
                    for (AuchorBean bean : mUserList) {
                        if (bean.uid.equals(chatBean.anchorBean.uid)) {
                            if (mUserLayout != null) {
                                message.arg1 = 1;
                                mUserList.remove(bean);
                                break;
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
            mHandler.sendMessage(message);
        }
    }

    /**
     * Each tick takes one uid from the head of the queue under the list lock, then, outside the
     * lock, shows a heart picked from that uid and the replay id. An empty queue shows no heart
     * that tick.
     */
    private void createPraiseTimer() {
        if (mTaskAddPraise == null) {
            mTaskAddPraise = new TimerTask() {
                @Override
                public void run() {
                    String heart = "";
                    synchronized (mPraiseList) {
                        if (mPraiseList.size() > 0) {
                            heart = mPraiseList.remove(0);
                        }
                    }
                    if (!TextUtils.isEmpty(heart)) {
                        mReplayVote.click(GlobalFunctions.GetBitmapLove(GlobalFunctions.GetHeartType(heart, mReplayInfo.relateid)));
                    }
                }
            };
        }
    }

    /**
     * Request 100 is the login started from the finish view. On success, the feed is fetched again
     * with refreshData true, so counts and follow state update without reopening the stream, and
     * the comment panel closes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            startGetPlayInfo(mReplayId, true);
            if (mReplayCommentView != null) {
                mReplayCommentView.setVisibility(View.GONE);
            }
        }
    }

    ;

    /**
     * Builds the player config for the current mReplayId. The uid is "0" when logged out, and the
     * token is an MD5 over a string holding the replay id and the current Unix time in seconds.
     * The sid is "m3u8_" plus an MD5 of the time and a random int, so each call starts a new stats
     * session id.
     */
    private LiveCloudConfig getConfig() {
        final LiveCloudConfig config = new LiveCloudConfig();
        config.setCid("huikan_bralefen");
        if (UserUtils.isLogin()) {
            config.setUid(UserUtils.getUserId());
        } else {
            config.setUid("0");
        }
        config.setVer(AppEnv.getVersionName());
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String token = "channel__huikan_huajiaosn__" + mReplayId + "ts__" + ts + "key_YOUR_TOKEN_KEY";
        String utoken = MD5.encryptMD5(token);
        config.setToken(utoken);
        config.setTs(ts);
        String sid = "m3u8_" + MD5.encryptMD5(String.valueOf(System.currentTimeMillis())
                + String.valueOf(new Random().nextInt()));
        config.setSid(sid);
        config.setMid(Utils.getDeviceId());
        config.setNet(HttpUtils.getNetWorkTypeToString(this));
        config.setRid(mReplayId);
        config.setBid("bralefen");
        return config;
    }

    /**
     * Report confirmation dialog: OK sends the report, and Trigger drops the dialog reference.
     */
    private void showConfirm() {
        mCustomDialog = new CustomDialog(this, R.style.CustomDialog,
                R.layout.dialog_ban);
        mCustomDialog.show();
        mCustomDialog.SetDismissListener(new CustomDialog.DismissListener() {

            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
                StartReport();
            }

            @Override
            public void Trigger(Object obj) {
                mCustomDialog = null;
            }
        });
    }

    private void startLoginActivity() {
        Intent intent = new Intent(ReplayActivity.this, LoginAndRegisterActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Shows the thank-you toast at once and sends the report request for the replay id without
     * waiting for its result.
     */
    public void StartReport() {
        ToastUtils.showToast(this, "感谢您的举报，我们会尽快处理!");
        UserUtils.getInstance().reportFeed(mReplayInfo.relateid);
    }

    /**
     * Adds up the time the video actually played in one session. watchStart is -1 until the first
     * start, 0 while paused or finished, and a start timestamp while playing. Example: started at
     * 1000 ms, paused at 6000 (5000 counted), restarted at 10000, exited at 13000 gives 8000 ms,
     * reported as 8 seconds, with userEnter also in seconds.
     */
    public class WatchTimeRecorder {

        private final String id;
        private long userEnter = 0L;
        private long watchTime = 0L;
        private long watchStart = -1L;

        public WatchTimeRecorder(long start, String id) {
            userEnter = start;
            this.id = id;
            LivingLog.d("WatchTimeRecorder", "WatchTimeRecorder" + this.toString());
        }

        /**
         * Adds the running interval only while a start timestamp is set; callers then reset
         * watchStart to 0 so no interval is counted twice.
         */
        private void countWatchTime() {
            if (watchStart > 0L) {
                watchTime += System.currentTimeMillis() - watchStart;
            }
        }

        public void onVideoStarted() {
            watchStart = System.currentTimeMillis();
            LivingLog.d("WatchTimeRecorder", "onVideoStarted" + this.toString());
        }

        public void onVideoPause() {
            countWatchTime();
            watchStart = 0L;
            LivingLog.d("WatchTimeRecorder", "onVideoPause" + this.toString());
        }

        public void onVideoRestart() {
            watchStart = System.currentTimeMillis();
            LivingLog.d("WatchTimeRecorder", "onVideoRestart" + this.toString());
        }

        public void onVideoOver() {
            countWatchTime();
            watchStart = 0L;
            LivingLog.d("WatchTimeRecorder", "onVideoOver" + this.toString());
        }

        /**
         * Reports only if playback ever started; an exit during playback first closes the running
         * interval.
         */
        public void onExit() {

            if (watchStart != -1l) {
                if (watchStart > 0l) {
                    countWatchTime();
                }
                recordWatchTime();
                LivingLog.d("WatchTimeRecorder", "onExit" + this.toString());
            }
        }

        // 统计观看时长
        private void recordWatchTime() {
            EventAgentWrapper.onReplayWatchTimeEvent(BaseApplication.getContext(), userEnter / 1000, watchTime / 1000, id);
        }

        @Override
        public String toString() {
            return "WatchTimeRecorder{" +
                    "id='" + id + '\'' +
                    ", userEnter=" + userEnter +
                    ", watchTime=" + watchTime +
                    ", watchStart=" + watchStart +
                    '}';
        }
    }

    /**
     * Each change restarts the slide animation. Hiding uses INVISIBLE, so the bar keeps its space
     * in the layout.
     */
    private void showBottom(boolean b) {
        if (bottomLayout != null) {
            if (b) {
                bottomLayout.clearAnimation();
                bottomLayout.startAnimation(bottomAnimIn);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.clearAnimation();
                bottomLayout.startAnimation(bottomAnimOut);
                bottomLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The profile dialog's report action opens a ReportDialog for that uid.
     */
    private DialogUserProfileManager.ReportAuchorListener mReportAuchorListener = new DialogUserProfileManager.ReportAuchorListener() {

        @Override
        public void report(String uid) {
            ReportDialog reportDialog = new ReportDialog(ReplayActivity.this, uid);
            reportDialog.show();            
        }
    };
    
}
