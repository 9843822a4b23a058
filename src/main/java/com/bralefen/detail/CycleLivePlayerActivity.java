/*
 * Runs a full-screen live player that steps through a list of live items, with one item playing
 * and the two items beside it shown as still images. The list comes from the launching intent:
 * either a single item built from its extras, or a cached list that WatchesPagerManager looks up
 * by tag. CycleLiveAdapter maps list positions onto one shared LivePlayerView and two preview
 * ImageViews. mCurrentPosition is shared by the adapter, onCreate and onNewIntent and marks which
 * item is playing. Lifecycle callbacks pause, resume, stop and destroy the player, and WatchIntent
 * builds intents carrying the extras this activity reads.
 */
package com.bralefen.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedInfo;
import com.bralefen.bean.FocusInfo;
import com.bralefen.detail.Comment.GiftView;
import com.bralefen.detail.view.CycleDisplayView;
import com.bralefen.detail.view.CycleLivePlayerView;
import com.bralefen.detail.view.LivePlayerView;
import com.bralefen.logfile.LogSave;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.plugin.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CycleLivePlayerActivity extends BaseFragmentActivity {

    public static final boolean VALID = true;

    private final String TAG = CycleLivePlayerActivity.class.getSimpleName();

    private LivePlayerView mPlayerView;

    private ImageView mLeftPreviewView, mRightPreviewView;

    private CycleLivePlayerView mCycleDisplayView;
    private CycleLiveAdapter mCycleDisplayAdapter;

    /**
     * Filled by initDataFromIntent before the adapter exists, then read by index in the adapter.
     * Entries are removed in onDataChangeListener and inserted in onNewIntent, so indexes shift
     * after either.
     */
    private final List<FocusInfo> mLiveList = new ArrayList<FocusInfo>();
    private String mLiveId, mLiveBackground, mLiveSn;
    private AuchorBean mAuchorBean;

    /**
     * Index into mLiveList of the item in the player; the adapter overwrites it each time it binds
     * the display view.
     */
    private int mCurrentPosition;

    private WatchesPagerManager mLiveListManager;

    /**
     * An empty tag selects single-item mode; a non-empty tag is the key for the cached list.
     */
    private String mTag;

    /**
     * One LivePlayerView is reused for every position. Moving to another item rebinds it through
     * setDisplayView rather than creating a new player.
     */
    class CycleLiveAdapter extends CycleDisplayView.CycleDisplayAdapter<LivePlayerView, ImageView, ImageView> {

        public CycleLiveAdapter(LivePlayerView display, ImageView leftPreview, ImageView rightPreview) {
            super(display, leftPreview, rightPreview);
        }

        @Override
        public int getCount() {
            return (mLiveList != null) ? mLiveList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Items are read straight from mLiveList by the other methods, so no item object is
            // handed out here.
            return null;
        }

        @Override
        public void setDisplayView(LivePlayerView cameraReviewView, int position) {
            // The player is stopped before the data source changes, so the previous stream ends
            // before the new item is loaded.
            cameraReviewView.stopPlayer();
            mCurrentPosition = position;
            FocusInfo fi = mLiveList.get(position);
            cameraReviewView.setDataSource(fi, position, mTag);
            cameraReviewView.startPlayer(500, 500);
        }

        @Override
        public void destroyDisplayView(LivePlayerView cameraReviewView) {
            cameraReviewView.stopPlayer();
        }

        @Override
        public void setLeftPreviewView(ImageView previewView, int position) {
            // Any failure, such as a position outside the list or an item with no feed, only
            // leaves this preview without an image; the stack trace is printed and paging goes on.
            try {
                FocusInfo fi = mLiveList.get(position);
                ImageLoader.getInstance().displayImage(fi.feed.image, previewView, BitmapUtils.getWatchesImageOptions());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void destroyLeftPreviewView(ImageView previewView) {
        }

        @Override
        public void setRightPreviewView(ImageView previewView, int position) {
            // The right preview loads its image exactly as the left one does, only for a different
            // position.
            setLeftPreviewView(previewView, position);
        }

        @Override
        public void destroyRightPreviewView(ImageView previewView) {
        }
    }

    /**
     * Set when onCreate finds no network. The first connected event clears it after starting one
     * live-info request.
     */
    private boolean isStartNoNet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.watches_down_in, R.anim.watches_down_none);
        // Keeps the screen awake while the activity's window is visible, so playback is not
        // interrupted by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The intent is read before initUi so that mLiveList is already filled when the adapter is
        // attached.
        initDataFromIntent(getIntent());
        setContentView(R.layout.live_player_activity);
        initUi();
        // Clamps the start index to the list, e.g. size 3 with position 5 gives 2, and position -1
        // gives 0.
        int size = mLiveList.size();
        if (mCurrentPosition < 0) {
            mCurrentPosition = 0;
        } else if (mCurrentPosition >= size) {
            mCurrentPosition = size - 1;
        }
        mCycleDisplayAdapter.setPosition(mCurrentPosition);

        NetworkStateManager.getInstance().registerNetReceiver(this);
        int netState = HttpUtils.getNetWorkType(this);
        // NETWORK_NONE sets the flag and falls through into the 2G case, so both show the same
        // toast. Other network types show nothing.
        switch (netState) {
            case HttpUtils.NETWORK_NONE://当前为无网络
                isStartNoNet = true;
            case HttpUtils.NETWORK_2G:
                ToastUtils.showToast(this, "当前网络不给力~");
                break;
        }
    }

    /**
     * The superclass call is left out, so the default saving of view and fragment state does not
     * happen here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Copies the playback extras into fields, logs a play event, and fills mLiveList with either
     * one item built from the extras or the cached list for the tag.
     */
    private void initDataFromIntent(Intent intent) {
        if (intent != null) {
            mLiveId = intent.getStringExtra("playtid");
            mLiveBackground = intent.getStringExtra("background");
            mAuchorBean = intent.getParcelableExtra("author");
            mLiveSn = intent.getStringExtra("sn");
            mTag = intent.getStringExtra("tag");
            mCurrentPosition = getIntent().getIntExtra("position", 0);
            String from = intent.getStringExtra("from");


            // The author uid is sent as an empty string when no author extra was passed.
            EventAgentWrapper.onLivePlayEvent(
                    this,
                    from,
                    mLiveId,
                    mAuchorBean == null ? "" : mAuchorBean.uid,
                    UserUtils.getUserId(),
                    mCurrentPosition,
                    mLiveBackground);


            // With no tag, the list holds only the item described by the extras, so the position
            // is forced to 0.
            if (TextUtils.isEmpty(mTag)) {
                FocusInfo focusInfo = new FocusInfo();
                focusInfo.feed = new FeedInfo();
                focusInfo.feed.relateid = mLiveId;
                focusInfo.feed.sn = mLiveSn;
                focusInfo.feed.image = mLiveBackground;
                focusInfo.author = mAuchorBean;
                mLiveList.add(focusInfo);
                mCurrentPosition = 0;
            } else {
                mLiveListManager = WatchesPagerManager.getInstance();
                List<FocusInfo> tempList = mLiveListManager.getCacheListByTag(mTag);
                // A missing or empty cache falls back to the same single item built from the
                // extras.
                if (tempList == null || tempList.size() == 0) {
                    FocusInfo focusInfo = new FocusInfo();
                    focusInfo.feed = new FeedInfo();
                    focusInfo.feed.relateid = mLiveId;
                    focusInfo.feed.sn = mLiveSn;
                    focusInfo.feed.image = mLiveBackground;
                    focusInfo.author = mAuchorBean;
                    mLiveList.add(focusInfo);
                    mCurrentPosition = 0;
                } else {
                    mLiveList.addAll(tempList);
                    int size = mLiveList.size();
                    // An out-of-range position is reset to 0 rather than clamped, e.g. size 4 with
                    // position 7 starts at index 0.
                    if ((mCurrentPosition < 0) || (mCurrentPosition >= size)) {
                        mCurrentPosition = 0;
                    }
                }
            }
        }
    }

    private void initUi() {
        mPlayerView = new LivePlayerView(this);
        mPlayerView.createPlayer(this);
        //数据变化时回传给adapter
        mPlayerView.setOnDataChangeListener(onDataChangeListener);
        mLeftPreviewView = newPreviewView();
        mLeftPreviewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mRightPreviewView = newPreviewView();
        mRightPreviewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCycleDisplayView = (CycleLivePlayerView) findViewById(R.id.view_pager);
        // The player gets the cycle view as its scroll controller.
        mPlayerView.setScrollController(mCycleDisplayView);
        // Both previews are handed to the adapter together with the player.
        mCycleDisplayAdapter = new CycleLiveAdapter(mPlayerView, mLeftPreviewView, mRightPreviewView);
        mCycleDisplayView.setAdapter(mCycleDisplayAdapter);
    }

    /**
     * With more than one item and isFollow false, this removes the item at pos modulo the list
     * size and repositions the adapter. Example: 5 items and pos 7 remove index 2; after a LEFT
     * scroll the new position is 1, otherwise 2. With one item, or when isFollow is true, nothing
     * changes.
     */
    private WatchesPagerManager.OnDataChangeListener onDataChangeListener = new WatchesPagerManager.OnDataChangeListener() {
        @Override
        public void notifyChangeData(int pos, boolean isFollow) {
            int count = mLiveList.size();
            if (count > 1 && !isFollow) {
                //去掉
                int position = pos % count;
                mLiveList.remove(position);
                if (mCycleDisplayView.getLastScrollDirection() == CycleDisplayView.ScrollDirection.LEFT) {
                    position = position - 1;
                }
                mCycleDisplayAdapter.setPosition(position, true);
            }
        }
    };

    /**
     * Each call inflates a new ImageView, so the left and right previews are separate instances.
     */
    private ImageView newPreviewView() {
        return (ImageView) getLayoutInflater().inflate(R.layout.live_player_preview_view, null, false);
    }

    @Override
    public void finish() {
        // The player is stopped and the network receiver unregistered before super.finish. The
        // exit animation is set after super.finish.
        mPlayerView.stopPlayer();
        NetworkStateManager.getInstance().unRegisterNetReceiver(this);
        super.finish();
        overridePendingTransition(R.anim.watches_down_none, R.anim.watches_down_out);
    }

    @Override
    protected void onDestroy() {
        if (mPlayerView != null) {
            mPlayerView.destroyPlayer();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resuming here pairs with the pause in onStop, so playback halts while the activity is
        // not visible.
        if (mPlayerView != null) {
            mPlayerView.resumePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayerView != null) {
            mPlayerView.pausePlayer();
        }
    }


    /**
     * Handles network-state changes and shows a toast when the connection is absent, unknown or
     * 2G.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(NetWorkBean bean) {
        if (bean != null) {
            LogSave.playLog("当前网络：" + NetWorkBean.getNetNameByState(bean.state));
            switch (bean.state) {
                case NetWorkBean.STATE_NONE://当前为无网络
                case NetWorkBean.STATE_UNKNOWN:
                    ToastUtils.showToast(this, "当前网络不给力~");
                    break;
                // 2G shows the toast and then falls through to the connected cases, so
                // reconnecting on 2G also triggers the pending live-info request.
                case NetWorkBean.STATE_2G:
                    ToastUtils.showToast(this, "当前网络不给力~");
                case NetWorkBean.STATE_3G:
                case NetWorkBean.STATE_4G:
                case NetWorkBean.STATE_WIFI:
                    // Runs only for the first connected state after an offline start. It requests
                    // info for mLiveId from the launching intent, not for the item currently
                    // shown.
                    if (isStartNoNet) {
                        mPlayerView.startGetLiveInfo(mLiveId, false);
                        isStartNoNet = false;
                    }
                    return;
            }
        }
    }


    /**
     * Builds an item from the new intent's extras. It is inserted at the current position, which
     * pushes the old current item one place right, e.g. with 3 items and position 1 it becomes
     * index 1 and the old item moves to 2. If the position is out of range, the item is appended
     * and becomes current. The tag and position extras are not read here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mLiveId = intent.getStringExtra("playtid");
        mLiveBackground = intent.getStringExtra("background");
        mAuchorBean = intent.getParcelableExtra("author");
        mLiveSn = intent.getStringExtra("sn");
        intent.getStringExtra("from");
        if (mLiveList != null) {
            FocusInfo focusInfo = new FocusInfo();
            focusInfo.feed = new FeedInfo();
            focusInfo.feed.relateid = mLiveId;
            focusInfo.feed.sn = mLiveSn;
            focusInfo.feed.image = mLiveBackground;
            focusInfo.author = mAuchorBean;
            int count = mLiveList.size();
            if (mCurrentPosition >= 0 && mCurrentPosition < count) {
                mLiveList.add(mCurrentPosition, focusInfo);
            } else {
                mLiveList.add(focusInfo);
                mCurrentPosition = count;
            }
        }
        if (mCycleDisplayAdapter != null) {
            // The adapter is null if this runs before initUi has created it.
            mCycleDisplayAdapter.setPosition(mCurrentPosition);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a showing gift view; only when none is showing does the activity
        // handle back normally.
        GiftView mGiftView = mPlayerView.getGiftView();
        if (mGiftView != null && mGiftView.isShowing()) {
            mGiftView.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Chained builder; each setter returns this. The extra keys it writes match the ones
     * initDataFromIntent reads.
     */
    public static class WatchIntent {

        private String from;

        private String playtid;

        private int position;

        private String sn;

        private String tag;

        private String background;

        private AuchorBean author;

        public WatchIntent setFrom(String from) {
            this.from = from;
            return this;
        }

        public String getPlaytid() {
            return playtid;
        }

        public WatchIntent setPlaytid(String playtid) {
            this.playtid = playtid;
            return this;
        }

        public WatchIntent setPosition(int position) {
            this.position = position;
            return this;
        }

        public String getSn() {
            return sn;
        }

        public WatchIntent setSn(String sn) {
            this.sn = sn;
            return this;
        }

        public WatchIntent setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public String getBackground() {
            return background;
        }

        public WatchIntent setBackground(String background) {
            this.background = background;
            return this;
        }

        public AuchorBean getAuthor() {
            return author;
        }

        public WatchIntent setAuthor(AuchorBean author) {
            this.author = author;
            return this;
        }

        public Intent buildIntent(Context context) {
            Intent intent = new Intent(context, CycleLivePlayerActivity.class);
            intent.putExtra("playtid", playtid);
            intent.putExtra("sn", sn);
            intent.putExtra("background", background);
            intent.putExtra("author", author);
            intent.putExtra("position", position);
            intent.putExtra("tag", tag);
            // The "from" extra is written only when set, so a null source sends no "from" extra.
            if (from != null) {
                intent.putExtra("from", from);
            }
            intent.putExtra("time", System.currentTimeMillis());
            return intent;
        }

        /**
         * Copies the item's feed fields, its author and the list position into an intent. The
         * background URL is converted through convertScaleImageUrl, and fi and fi.feed must be
         * non-null.
         */
        public static Intent buildFromFocuse(Context context, FocusInfo fi, String from, int position, String tag) {
            return new WatchIntent()
                    .setPlaytid(fi.feed.relateid)
                    .setSn(fi.feed.sn)
                    .setBackground(StringUtils.convertScaleImageUrl(fi.feed.image))
                    .setAuthor(fi.author)
                    .setPosition(position)
                    .setTag(tag)
                    .setFrom(from)
                    .buildIntent(context);
        }

        /**
         * Passes the enum constant's name, or null when from is null, in which case no "from"
         * extra is written.
         */
        public static Intent buildFromFocuse(Context context, FocusInfo fi, Events.VideoFrom from, int position, String tag) {
            return buildFromFocuse(context, fi, from != null ? from.name() : null, position, tag);
        }

    }

}
