/*
 * Adds a pull-to-refresh header and a load-more footer to a list by resizing their visible heights
 * instead of scrolling the list. Touch moves reach actionMove, which damps the finger delta and
 * grows or shrinks the header when the list is at its top, or the footer when it has reached the
 * bottom. On release, actionUp picks a target height and a mScrollBack kind, then starts a shared
 * Scroller. computeScroll reads that Scroller each frame and applies its current Y as the height
 * of whichever view mScrollBack names. Refresh callbacks go through mOnRefreshListener, and
 * load-more is gated by mLoadMoreFinish until setFooterRefreshFinish is called.
 */
package com.bralefen.views.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.bralefen.plugin.R;
import com.bralefen.views.listview.footer.AbsFooter;
import com.bralefen.views.listview.footer.RefreshFooterExample;
import com.bralefen.views.listview.header.AbsRefreshHeader;
import com.bralefen.views.listview.header.HeaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 下拉刷新控件
 *
 * 滑动到底部时 自动上拉加载更多
 *
 */
public class RefreshListView extends RefreshAbsListView implements AbsListView.OnScrollListener{
    /**头部 下拉刷新的高度**/
    private int mHeadHeight = 0;
    /** 尾部 上拉加载更多的高度 **/
    private int mFooterHeight = 0;
    private Context mContext = null;
    /** 滑动 动画过程 **/
    private Scroller mScroller = null;
    /** 当前第一个可见的item **/
    private int firstViableItem = -1;
    /** 头部控件 - 下拉刷新实体控件**/
    private AbsRefreshHeader mRefreshHeader = null;
    /** 尾部控件 - 上拉加载实体控件 **/
    private AbsFooter mRefreshFooter = null;
    /** 消息机制 **/
    private Handler mHandler = null;
    /**滑动回弹类型**/
    private ScrollBack mScrollBack = null;
    /** 当前下拉还是上拉状态 **/
    private PullType mPullType = PullType.RESET;
    /** 尾部设置显示类型 **/
    private FooterVisibleType mFooterVisibleType = FooterVisibleType.DEFAULT_NORMAL;
    /** 滑动回调接口 **/
    private OnScrollListener mScrollListener = null;
    /** 加载更多数据是否加载完成 **/
    private boolean mLoadMoreFinish = true;
    /** 是否显示 操作提示 **/
    private boolean mShowTips = false;

    public final static String TAG = RefreshListView.class.getSimpleName();

    public RefreshListView(Context context) {
        super(context);
        initView(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // In the layout editor nothing is set up, so the header, footer, handler and scroller stay
        // null and computeScroll returns early for the same reason.
        if(isInEditMode()) {
            return;
        }
        if(Build.VERSION.SDK_INT  > 9) {
            /** 取消 ListView弹性效果 **/
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        // The list registers itself as its own single AbsListView scroll listener, so outside code
        // must use setOnMyScrollListener; calling setOnScrollListener again would cut off footer
        // handling and auto load-more.
        setOnScrollListener(this);
        mContext = context;
        mHandler = new Handler();
        mScroller = new Scroller(mContext, new LinearInterpolator());

        // Image loading keeps running during a touch scroll and pauses only during a fling, since
        // the second flag is false and the third is true.
        mPauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);

        if(attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.REFRESH_LISTVIEW);
            // Index 0 of the styleable is the only attribute read here; the tips flag stays false
            // when it is absent.
            if(typedArray != null && typedArray.hasValue(0)) {
                mShowTips = typedArray.getBoolean(0, false);
            }
            typedArray.recycle();
        }

        // The header is measured before it is added so its natural height can be kept as the
        // resting height during refresh, and then it is collapsed to zero until the user pulls.
        mRefreshHeader = HeaderFactory.getMum(context);
        measureView(mRefreshHeader);
        mHeadHeight = mRefreshHeader.getMeasuredHeight();
        mRefreshHeader.setHeaderNormalHeight(mHeadHeight);
        addHeaderView(mRefreshHeader);
        mRefreshHeader.setVisiableHeight(0);
        mRefreshHeader.setShowTips(mShowTips);
        // 设置 添加上拉加载视图

        mRefreshFooter = new RefreshFooterExample(mContext);
        // Same sequence as the header: measure, record the natural height, add, then collapse so
        // no footer shows at start.
        measureView(mRefreshFooter);
        mFooterHeight = mRefreshFooter.getMeasuredHeight();
        mRefreshFooter.setFooterNormalHeight(mFooterHeight);
        addFooterView(mRefreshFooter);
        mRefreshFooter.setVisiableHeight(0);
    }

    /** 设置 上拉刷新 显示文本 **/
    public void setFootTextViewText(String text) {
        if(mRefreshFooter != null) {
            mRefreshFooter.setFootText(text);
        }
    }

    /** 获取 可控制 头部控件之 状态 **/
    public TextView getTipsStatusTv() {
        // Null only when initView returned early in edit mode, so no header was built.
        return mRefreshHeader == null ? null : mRefreshHeader.getTipsStatusTv();
    }

    /** 获取 可控制 头部控件之 当前最近刷新 **/
    public TextView getTipsContentTv() {
        return mRefreshHeader == null ? null : mRefreshHeader.getTipsContentTv();
    }

    /**
     * 设置 是否展示 头部 拖拽 操作 提示， -- 下拉刷新 -- 松开刷新 -- 最近刷新 等文字提示
     * @param showTips
     */
    public void setHeaderShowTips(boolean showTips) {
        mShowTips = showTips;
        if(mRefreshHeader != null) {
            mRefreshHeader.setShowTips(mShowTips);
        }
    }

    /** 获取 头部 下拉刷新的初始高度 **/
    public int getHeaderNormalHeight() {
        // This is the height captured by measurement at init, which later animations use as the
        // target while refreshing.
        return mHeadHeight;
    }

    /**用于第三方监听**/
    public final void setOnMyScrollListener(OnScrollListener listener) {
        // Calls are forwarded from onScrollStateChanged and from onScroll; onScroll forwards only
        // when the first visible position changes, not on every call.
        mScrollListener = listener;
    }

    public void setPauseOnScrollListener(PauseOnScrollListener myListener) {
        // Passing null stops scroll-state forwarding to the image loader.
        mPauseOnScrollListener = myListener;
    }

    /**
     * 滑动状态变化, SCROLL_STATE_TOUCH_SCROLL = 1 OnScrollListener.SCROLL_STATE_FLING = 2
     * 如果需要 自己实现滚动回调接口，请使用 setOnMyScrollListener
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }

        if (mPauseOnScrollListener != null) {
            mPauseOnScrollListener.onScrollStateChanged(view, scrollState);
        }

        // When a fling or drag settles at the bottom, a load fires even without the finger pulling
        // the footer; startLoadMore drops repeats until the current load is reported finished.
        if (scrollState == (SCROLL_STATE_IDLE) && getFooterRefreshEnable()
                && isAttendToLoadMore()) {
            startLoadMore();
        }
    }

    /**
     * totalItemCount 指的是 包含了 三个视图的 count
     */
    private int mTotalItemCount;

    /**
     * 第一个可见项变化时 回调第三方监听 并更新尾部状态
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
             int visibleItemCount, int totalItemCount) {
        // Stored for isAttendToLoadMore, which compares it against the last visible position plus
        // header and footer view counts.
        mTotalItemCount = totalItemCount;
        // Skipping calls with an unchanged first position keeps footer resizing and outside
        // callbacks to one per row change.
        if(firstViableItem != firstVisibleItem) {
            firstViableItem = firstVisibleItem;
            if(mScrollListener != null) {
                mScrollListener.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
            if(getFooterRefreshEnable() && mRefreshFooter != null) {
                updateFooterState();
            }
        }
    }

    /** 重置尾部显示状态 **/
    private void updateFooterState() {
        // At the bottom the footer opens to its normal height unless forced hidden, and a normal
        // footer switches to its refresh look.
        if(isAttendToLoadMore()) {
            // 加载更多 状态 进来
            if(mFooterVisibleType == FooterVisibleType.FORCE_HIDDEN) {
                if(mRefreshFooter.getVisiableHeight() != 0) {
                    mRefreshFooter.setVisiableHeight(0);
                }
            } else {
                if(mRefreshFooter.getVisiableHeight() < mRefreshFooter.getFooterNormalHeight()) {
                    mRefreshFooter.setVisiableHeight(mRefreshFooter.getFooterNormalHeight());
                }
            }

            if(mRefreshFooter.isStateNormal()) {
                mRefreshFooter.setStateRefresh();
            }
        } else {
            if(mFooterVisibleType == FooterVisibleType.DEFAULT_NORMAL) {
                // In the default mode the footer is only collapsed once the list is back at its
                // top; anywhere else it keeps whatever height it had.
                if (getFirstVisiblePosition() == 0) {
                    if (mRefreshFooter.getVisiableHeight() != 0) {
                        mRefreshFooter.setVisiableHeight(0);
                    }
                }
            } else if(mFooterVisibleType == FooterVisibleType.FORCE_SHOW) {
                if(mRefreshFooter.getFooterNormalHeight() != mRefreshFooter.getVisiableHeight()) {
                    mRefreshFooter.setVisiableHeight(mRefreshFooter.getFooterNormalHeight());
                }
            } else if(mFooterVisibleType == FooterVisibleType.FORCE_HIDDEN) {
                if(mRefreshFooter.getVisiableHeight() != 0) {
                    mRefreshFooter.setVisiableHeight(0);
                }
            }
        }
    }

    /** 加载更多触发全局回调 防止重复回调,每加载完成后复位 **/
    private void startLoadMore() {
        // The flag is cleared even when no listener is set, so loading stays blocked until
        // setFooterRefreshFinish sets it true again.
        if(mLoadMoreFinish) {
            mLoadMoreFinish = false;
            if(mOnRefreshListener != null) {
                mOnRefreshListener.footerRefresh();
            }
        }
    }

    @Override
    public void setHeaderRefreshFinish(final boolean success) {
        // Ignored unless the header is actually refreshing, so finishing twice or finishing while
        // idle does nothing.
        if(mRefreshHeader.isStateRefresh() && !mRefreshHeader.isStateNormal()) {
            final long curTime = System.currentTimeMillis() - mRefreshHeader.getBeginMillis();
            // Keeps the refreshing look on screen for at least the minimum time; for example, with
            // a 1000 ms minimum and 300 ms elapsed, hiding waits 700 ms, and after 1200 ms it
            // starts at once.
            final long sleepTime = curTime >= getRefreshMinTime() ? 0 : (getRefreshMinTime() - curTime);
            if(sleepTime > 0) {
                final Runnable curRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(this);
                        refreshFinishToHidden(success);
                    }
                };
                mHandler.postDelayed(curRunnable, sleepTime);
            } else {
                refreshFinishToHidden(success);
            }
        }
    }

    /** 显示 头部隐藏 实现流程  **/
    private void refreshFinishToHidden(final boolean refreshStatus) {
        if (refreshStatus) {
            // The result state is shown first, then held for getFinishStayTime before the header
            // animates from its current height to zero.
            mRefreshHeader.setStateSuccess();
        } else {
            mRefreshHeader.setStateFailed();
        }
        final Runnable curRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                // HEADER_REFRESH_TO_HIDDEN tells computeScroll to clamp the height at zero and,
                // when the animation ends, return the header to its normal state.
                mScrollBack = ScrollBack.HEADER_REFRESH_TO_HIDDEN;
                startScroll(mRefreshHeader.getVisiableHeight(), -mRefreshHeader.getVisiableHeight());
            }
        };
        mHandler.postDelayed(curRunnable, getFinishStayTime());   // 延迟 隐藏头部
    }

    @Override
    public void setFooterRefreshFinish() {
        // Reopens the load-more gate before the state checks, so further loads are allowed even
        // when the footer shows the no-more state.
        mLoadMoreFinish = true;
        if(mRefreshFooter.isStateRefresh() || mRefreshFooter.isStateNormal()) {

            mRefreshFooter.setStateNormal();
            if (mFooterVisibleType == FooterVisibleType.DEFAULT_NORMAL) {
                // The footer is collapsed only when the last row is on screen and the list is
                // scrolled down; at the top it has already been hidden by updateFooterState.
                if (getLastVisiblePosition() == getCount() - 1) {
                    if (getFirstVisiblePosition() > 0) {
                        if (mRefreshFooter.getVisiableHeight() > 0) {

                            mScrollBack = ScrollBack.FOOTER_CALL_BACK;
                            startScroll(mRefreshFooter.getVisiableHeight(), -mRefreshFooter.getVisiableHeight());
                        }
                    }
                }
            } else if(mFooterVisibleType == FooterVisibleType.FORCE_SHOW) {
                // 常显 不做处理
            } else if(mFooterVisibleType == FooterVisibleType.FORCE_HIDDEN) {
                // Forced-hidden footers are zeroed at once without animation.
                mRefreshFooter.setVisiableHeight(0);
            }
        }
    }

    /** 点击刷新 **/
    @Override
    public void refreshByClick() {
        // Ignored while a refresh or result display is in progress or when the header is disabled.
        if(mRefreshHeader.isStateNormal() && getHeaderRefreshEnable()) {
            if(mFirstPullCallBackInterface != null) {
                mFirstPullCallBackInterface.action();
            }
            mScrollBack = ScrollBack.HEADER_NORMAL_TO_REFRESH;
            // Jumping to the first row makes the header visible before it is animated open to its
            // resting height; computeScroll starts the refresh when the animation ends.
            setSelection(0);
            startScroll(mRefreshHeader.getVisiableHeight(), mHeadHeight - mRefreshHeader.getVisiableHeight());
        }
    }

    /** 设置 是否已加载所有数据 **/
    @Override
    public void setFooterRefreshNoMore(boolean whetherIsNoMore) {
        if(whetherIsNoMore) {
            // The no-more state is kept by actionUp, which only resets the footer to normal when
            // it is not in this state.
            mRefreshFooter.setStateNoMore();
        } else {
            mRefreshFooter.setStateNormal();
        }
    }

    /**
     *  是否 忽略 任何情况 的 显示尾部，
     *  有别于 {@link RefreshListView#setFooterVisibleType(FooterVisibleType)} 默认的正常表现方式，
     *
     * @param showFooterIgnoreAnyCase
     */
    @Override
    public void setShowFooterIgnoreAnyCase(boolean showFooterIgnoreAnyCase) {
        if(showFooterIgnoreAnyCase) {
            // FORCE_HIDDEN is reachable only through setFooterVisibleType, not through this
            // switch.
            setFooterVisibleType(FooterVisibleType.FORCE_SHOW);
        } else {
            setFooterVisibleType(FooterVisibleType.DEFAULT_NORMAL);
        }
    }

    public void setFooterVisibleType(FooterVisibleType showPopupType) {
        mFooterVisibleType = showPopupType;
        // The new mode is applied right away instead of waiting for the next change of first
        // visible position.
        updateFooterState();
    }

    @Override
    public void setFooterRefreshEnable(boolean footerRefreshEnable) {
        super.setFooterRefreshEnable(footerRefreshEnable);
        if(!footerRefreshEnable) {
            // When disabled, computeScroll and actionUp stop touching the footer, so it is zeroed
            // here or it could stay half open.
            mRefreshFooter.setVisiableHeight(0);
        }
    }

    private void startScroll(int startY, int dy) {
        startScroll(startY, dy, getScrollBackTime());
    }

    private void startScroll(int startY, int dy, int time) {
        // Only one Scroller is shared by header and footer, so a running animation is cut short
        // before mScrollBack is reused for a new one.
        if(!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        // The Scroller's Y value is used as a view height, not a scroll offset; for example, with
        // start 180 and dy -60 the height ends at 120.
        mScroller.startScroll(0, startY, 0, dy, time);
        // Invalidating is what leads to computeScroll running and applying each frame's height.
        invalidate();
    }

    /** 当下拉 位移 大于等于此值时，位移减半 **/
    private final static int MAX_OFFSET = 30;
    /** 按比例尺缩小位移 **/
    private final static float OFFSET_RADIO = 1.3f;

    /** 处理 头部 下拉刷新 坐标 位移大小 **/
    private void resetHeaderDetaCoordinate() {
        // Damps the finger movement so pulling feels elastic: a delta of 40 becomes 20, while 13
        // becomes 10 and -13 becomes -10, since the cast truncates toward zero.
        if(Math.abs(mYCoordinateDeta) >= MAX_OFFSET)
            mYCoordinateDeta = mYCoordinateDeta / 2;
        else
            mYCoordinateDeta = (int) (mYCoordinateDeta / OFFSET_RADIO);
    }

    /** 是否可以下拉刷新 **/
    private boolean isAttendToRefresh() {
        // True at the top when the header is already open or the finger moves downward, so an
        // upward move can also close an open header.
        return getFirstVisiblePosition() == 0
                && (mRefreshHeader.getVisiableHeight() > 0 || mYCoordinateDeta > 0);
    }

    /** 是否可以 上拉加载更多 调用之前需要 getFooterRefreshEnable() **/
    private boolean isAttendToLoadMore() {
        // The first position must be above zero, so a list whose rows all fit on screen never
        // loads more. For example, with 1 header, 1 footer and 20 rows the total is 22, and last
        // visible position 20 gives 20 + 2 >= 22.
        return getFirstVisiblePosition() > 0
                && (getLastVisiblePosition() + getHeaderViewsCount() + getFooterViewsCount() >= mTotalItemCount);
    }

    /** 上一个纵坐标**/
    private int mYCoordinateLast = 0;
    /** 本次纵坐标 **/
    private int mYCoordinateCurrent = 0;
    /** 此次和上次的 纵坐标差 **/
    private int mYCoordinateDeta = 0;

    @Override
    protected void actionDown(MotionEvent event) {
        // Only the first pointer's Y is tracked.
        mYCoordinateLast = (int) event.getY(0);
    }

    /**
     * Set in initView and replaceable by setPauseOnScrollListener.
     */
    private PauseOnScrollListener mPauseOnScrollListener = null;

    @Override
    protected void actionMove(MotionEvent event) {
        mYCoordinateCurrent = (int) event.getY(0);
        // Zero marks "no previous point", as reset by actionUp, so a move arriving without a prior
        // down gives a delta of zero instead of a jump.
        if(mYCoordinateLast == 0) {
            mYCoordinateLast = mYCoordinateCurrent;
        }
        // Positive means the finger moved down since the last event.
        mYCoordinateDeta = mYCoordinateCurrent - mYCoordinateLast;
        mYCoordinateLast = mYCoordinateCurrent;
        // The header and footer branches exclude each other, since one needs first visible
        // position 0 and the other above 0, so the delta is damped only once per move.
        if(getHeaderRefreshEnable() && isAttendToRefresh()) {
            // Fires once per gesture, because mPullType stays PULL_HEADER until actionUp resets
            // it.
            if(mPullType != PullType.PULL_HEADER && mFirstPullCallBackInterface != null) {
                mFirstPullCallBackInterface.action();
            }
            mPullType = PullType.PULL_HEADER;
            resetHeaderDetaCoordinate();
            // Drags are ignored while a success or failure result is shown, except that a fully
            // collapsed header goes back to normal so the next pull can start.
            if(mRefreshHeader.isStateFailed() || mRefreshHeader.isStateFinish()) {
                if(mRefreshHeader.getVisiableHeight() == 0)
                    mRefreshHeader.setStateNormal();
            } else if(mRefreshHeader.isStateRefresh()) { // 刷新时候，只可改变 可见高度，不能使 不可见
                mRefreshHeader.updateHeaderHeight(mYCoordinateDeta);
            } else {
                mRefreshHeader.updateHeaderHeight(mYCoordinateDeta);
                // Pins the list at its top so the drag enlarges the header instead of scrolling
                // the rows.
                setSelection(0);
            }

            if(mOnTouchGestureMode != null) {
                // A delta of zero counts as moving toward the bottom.
                if(mYCoordinateDeta >= 0) {
                    mOnTouchGestureMode.touchToBottom(mRefreshHeader.getVisiableHeight());
                } else {
                    mOnTouchGestureMode.touchToTop(mRefreshHeader.getVisiableHeight());
                }
            }
        }
        // 上拉加载更多
        if(getFooterRefreshEnable() && isAttendToLoadMore()) {
            mPullType = PullType.PULL_FOOTER;
            if(mFooterVisibleType == FooterVisibleType.FORCE_HIDDEN) {
                mRefreshFooter.setVisiableHeight(0);
            } else {
                resetHeaderDetaCoordinate(); // 按比例缩小位移，实现弹性
                mRefreshFooter.updateFooterHeight(mYCoordinateDeta);
            }
            // Dragging the footer arms it in the refresh look; actionUp then sees that state and
            // starts the load.
            if(mRefreshFooter.isStateNormal()) {
                mRefreshFooter.setStateRefresh();
            }
        }

    }

    @Override
    protected void actionUp(MotionEvent event) {

        // 此处需要重新复位 这些参数，不可仅在下拉刷新和加载更多启用时候做
        if(mOnTouchGestureMode != null) {
            // Reported on every release, not only when header or footer handling is on.
            mOnTouchGestureMode.touchActionUp(mRefreshHeader.getVisiableHeight());
        }
        mYCoordinateLast = 0;

        if(getHeaderRefreshEnable()) {
            // 隐藏尾部
            if(mPullType == PullType.PULL_HEADER && mRefreshFooter.getVisiableHeight() > 0) {
                mRefreshFooter.setVisiableHeight(0);
                if(!mRefreshFooter.isStateNoMore()) {
                    mRefreshFooter.setStateNormal();
                }
            }
            // 头部 下拉刷新 动画效果
            if(mRefreshHeader.isStateReady()) {

                // Pulled far enough: the header animates back to its resting height and the
                // refresh is started at release, not when the animation ends.
                mScrollBack = ScrollBack.HEADER_READY_TO_REFRESH;
                startScroll(mRefreshHeader.getVisiableHeight(), -(mRefreshHeader.getVisiableHeight() - mHeadHeight));
                mRefreshHeader.setStateRefresh();
                if(mOnRefreshListener != null) {
                    mOnRefreshListener.headerRefresh();
                }

            } else if(mRefreshHeader.isStateNormal()) {

                // Released short of the threshold, the header animates closed; a header already at
                // zero starts no animation.
                if(mRefreshHeader.getVisiableHeight() > 0) {
                    mScrollBack = ScrollBack.HEADER_NORMAL_TO_HIDDEN;
                    startScroll(mRefreshHeader.getVisiableHeight(), -mRefreshHeader.getVisiableHeight());
                }
            }
            else if(mRefreshHeader.isStateRefresh()) {
                // During a refresh a header pulled beyond its resting height springs back to it; a
                // smaller one is left as is.
                if(mRefreshHeader.getVisiableHeight() > mHeadHeight) {
                    mScrollBack = ScrollBack.HEADER_REFRESH_TO_REFRESH;
                    startScroll(mRefreshHeader.getVisiableHeight(), -(mRefreshHeader.getVisiableHeight() - mHeadHeight));
                }
            }
        }

        if(getFooterRefreshEnable()) {
            // 隐藏头部
            if (mPullType == PullType.PULL_FOOTER && mRefreshHeader.getVisiableHeight() > 0) {
                // A footer pull closes any leftover header at once and resets its state.
                mRefreshHeader.setVisiableHeight(0);
                mRefreshHeader.setStateNormal();
            }

            // Heights above normal spring back to normal, heights between zero and normal collapse
            // to zero, and a height exactly at normal stays.
            if(mRefreshFooter.getVisiableHeight() > mFooterHeight) {

                mScrollBack = ScrollBack.FOOTER_CALL_BACK;
                startScroll(mRefreshFooter.getVisiableHeight(), -(mRefreshFooter.getVisiableHeight() - mFooterHeight));
            } else if(mRefreshFooter.getVisiableHeight() > 0 && mRefreshFooter.getVisiableHeight() < mFooterHeight) {

                mScrollBack = ScrollBack.FOOTER_CALL_BACK;
                startScroll(mRefreshFooter.getVisiableHeight(), -mRefreshFooter.getVisiableHeight());
            }

            // startLoadMore's flag check drops this call if a load is still in progress.
            if(mRefreshFooter.isStateRefresh()) {
                startLoadMore();
            }
        }

        // Resetting here lets the next gesture fire the first-pull callback again.
        mPullType = PullType.RESET;
    }

    @Override
    public void computeScroll() {
        if(isInEditMode()) {
            return;
        }
        // Each frame the Scroller's current Y is copied onto the view named by mScrollBack.
        // Refresh kinds keep the header at least at its resting height, hide kinds keep it at zero
        // or more, and the open-to-refresh kind caps it at the resting height.
        if(mScroller.computeScrollOffset()) {
            if(getHeaderRefreshEnable()) {
                if (mScrollBack == ScrollBack.HEADER_READY_TO_REFRESH || mScrollBack == ScrollBack.HEADER_REFRESH_TO_REFRESH) {
                    // 这里设定当前的高度不变或者是大于指定的高度
                    mRefreshHeader.setVisiableHeight(Math.max(mScroller.getCurrY(), mHeadHeight));
                } else if(mScrollBack == ScrollBack.HEADER_NORMAL_TO_HIDDEN || mScrollBack == ScrollBack.HEADER_REFRESH_TO_HIDDEN) {
                    mRefreshHeader.setVisiableHeight(Math.max(mScroller.getCurrY(), 0));
                } else if(mScrollBack == ScrollBack.HEADER_NORMAL_TO_REFRESH){
                    mRefreshHeader.setVisiableHeight(Math.min(mHeadHeight, mScroller.getCurrY()));
                }
            }

            if(getFooterRefreshEnable()) {
                if(mScrollBack == ScrollBack.FOOTER_CALL_BACK) {
                    mRefreshFooter.setVisiableHeight(Math.max(0, mScroller.getCurrY()));
                }
            }
            // Requests the next frame until the Scroller reports it is finished.
            postInvalidate();
        }
        else {
            if(getHeaderRefreshEnable()) {
                // End-of-animation work is done only for these two kinds; the others keep their
                // mScrollBack value until a new animation replaces it.
                if(mScrollBack == ScrollBack.HEADER_REFRESH_TO_HIDDEN) {
                    mScrollBack = ScrollBack.RESET;
                    mRefreshHeader.setStateNormal();
                } else if(mScrollBack == ScrollBack.HEADER_NORMAL_TO_REFRESH) {
                    mScrollBack = ScrollBack.RESET;
                    // The refresh starts only if the header fully reached its resting height and
                    // was not changed by a drag meanwhile.
                    if(mRefreshHeader.getVisiableHeight() >= mHeadHeight && mRefreshHeader.isStateNormal()) {
                        mRefreshHeader.setStateRefresh();
                        if(mOnRefreshListener != null) {
                            mOnRefreshListener.headerRefresh();
                        }
                    }
                }
            }
        }

        super.computeScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The context is read only inside initView, so dropping it does not affect the views built
        // from it.
        mContext = null;
    }
}
