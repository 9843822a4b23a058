/*
 * Pages vertically through an endless list with only three child views. The left preview is laid
 * out one height above the display view and the right preview one height below. A drag moves
 * scrollY between -height and height so a neighbour slides into view. On release, settle picks a
 * direction and a Scroller animates to -height, 0 or height. computeScroll then calls move, which
 * advances the adapter's position with wrap-around; the adapter rebinds the same three views and
 * calls onPositionChanged, which snaps scrollY back to 0.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * 首尾相接、上下滑动切换的展示容器：中间是唯一的展示视图（如播放器），上方和下方是前一项、后一项的预览图。
 * 上下拖动超过一半高度或快速滑动后切到前一项/后一项，由CycleDisplayAdapter把三个视图重新绑定到新位置，
 * 位置按条目数首尾循环。子视图可以通过requestDisallowInterceptTouchEvent暂时阻止滑动。
 */
public class CycleDisplayView extends ViewGroup {

    /**
     * 最近一次切换的方向：LEFT切到了前一项（上方的预览），RIGHT切到了后一项（下方的预览）
     */
    public enum ScrollDirection {
        NONE, LEFT, RIGHT
    }

    /**
     * Length in ms of the animation that completes a switch or snaps the page back.
     */
    private static final int SETTLE_DURATION = 300;

    private CycleDisplayAdapter<?, ?, ?> mAdapter;
    private ScrollDirection mLastScrollDirection = ScrollDirection.NONE;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;

    private float mDownX;
    private float mDownY;
    /**
     * Y of the previous event; each move scrolls by the difference from it, not from the down
     * point.
     */
    private float mLastY;
    private boolean mIsBeingDragged = false;
    /**
     * 滚动结束后要切换的方向，NONE表示回弹
     */
    private ScrollDirection mSettleDirection = ScrollDirection.NONE;

    public CycleDisplayView(Context context) {
        this(context, null);
    }

    public CycleDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Four times the system minimum, so only a clearly fast swipe counts as a fling.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(CycleDisplayAdapter<?, ?, ?> adapter) {
        if (mAdapter != null) {
            // Clearing the old adapter's back reference stops its later setPosition calls from
            // resetting this view.
            mAdapter.mCycleDisplayView = null;
        }
        // A pending switch is dropped so it cannot be applied to the new adapter.
        abortSettle();
        removeAllViews();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mCycleDisplayView = this;
            addChild(adapter.mLeftPreviewView);
            addChild(adapter.mDisplayView);
            addChild(adapter.mRightPreviewView);
        }
        // Starts at rest. No item is bound here; items appear only after setPosition is called on
        // the adapter.
        scrollTo(0, 0);
        requestLayout();
    }

    private void addChild(View child) {
        if (child == null) {
            return;
        }
        // A view can have only one parent, so it is detached from any previous parent before being
        // added.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ScrollDirection getLastScrollDirection() {
        return mLastScrollDirection;
    }

    /**
     * 切到前一项（上方的预览）
     */
    void moveToPrevious() {
        move(ScrollDirection.LEFT);
    }

    /**
     * 切到后一项（下方的预览）
     */
    void moveToNext() {
        move(ScrollDirection.RIGHT);
    }

    private void move(ScrollDirection direction) {
        // With zero or one item there is nothing to switch to.
        if (mAdapter == null || mAdapter.getCount() <= 1) {
            return;
        }
        mLastScrollDirection = direction;
        int step = direction == ScrollDirection.LEFT ? -1 : 1;
        // Passing true makes the adapter wrap: at position 0 of 5, LEFT asks for -1 and gets ((-1
        // % 5) + 5) % 5 = 4.
        mAdapter.setPosition(mAdapter.mPosition + step, true);
    }

    /**
     * adapter重新绑定后回到静止位置
     */
    void onPositionChanged() {
        // The rebound display view now holds the new item, so any remaining scroll is cleared to
        // show it at rest.
        abortSettle();
        scrollTo(0, 0);
    }

    /**
     * When this is false, both touch methods return false, so with zero or one item touches pass
     * through untouched.
     */
    private boolean canScroll() {
        return mAdapter != null && mAdapter.getCount() > 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child is measured at exactly this view's size, whatever its own layout params.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With height 1920, the left preview spans -1920..0 and the right preview 1920..3840,
            // so scrollY -1920 shows the whole left preview.
            int top = 0;
            if (mAdapter != null && child == mAdapter.mLeftPreviewView) {
                top = -height;
            } else if (mAdapter != null && child == mAdapter.mRightPreviewView) {
                top = height;
            }
            child.layout(0, top, width, top + height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                // A touch during a settle grabs the page at once: the animation stops where it is,
                // its pending switch is dropped, and the gesture counts as a drag.
                mIsBeingDragged = !mScroller.isFinished();
                if (mIsBeingDragged) {
                    mScroller.abortAnimation();
                    mSettleDirection = ScrollDirection.NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Only a mainly vertical move past the touch slop is intercepted, which leaves
                // horizontal gestures to the children.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    mIsBeingDragged = true;
                    // Resetting mLastY here keeps the first scroll step from jumping by the slop
                    // distance.
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        if (mIsBeingDragged) {
            // Velocity is also recorded while intercepting, because once intercepted the following
            // events go to onTouchEvent.
            trackVelocity(ev);
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll()) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    mSettleDirection = ScrollDirection.NONE;
                    mIsBeingDragged = true;
                }
                // Accepting the down event keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // Only vertical distance is checked here, whereas the intercept path also compares
                // it with horizontal distance.
                if (!mIsBeingDragged && Math.abs(y - mDownY) > mTouchSlop) {
                    mIsBeingDragged = true;
                    // Stops ancestors from intercepting for the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mIsBeingDragged) {
                    int height = getHeight();
                    // Moving the finger up raises scrollY toward the right preview: with height
                    // 1000, scrollY 0, mLastY 500 and y 420, the new scrollY is 80. The clamp
                    // keeps the offset within one page in either direction.
                    int scrollY = (int) (getScrollY() + mLastY - y);
                    scrollY = Math.max(-height, Math.min(height, scrollY));
                    scrollTo(0, scrollY);
                }
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Pixels per second, capped at the system maximum; a positive value means the
                    // finger moved down.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    settle(mVelocityTracker.getYVelocity());
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancelled gesture has no usable velocity, so only the half-height rule can
                    // cause a switch.
                    settle(0);
                }
                endDrag();
                return true;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            // The tracker is recycled after each gesture, and trackVelocity obtains a new one on
            // the next event.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * 手指离开后决定切换还是回弹：快速下滑/拉过上方一半切到前一项，快速上滑/推过下方一半切到后一项
     */
    private void settle(float velocityY) {
        int height = getHeight();
        int scrollY = getScrollY();
        ScrollDirection direction = ScrollDirection.NONE;
        // A fling counts only toward the side already revealed, for example a fast downward fling
        // while the left preview shows. With height 1000, scrollY -300 and velocity 2000 above the
        // minimum, the result is LEFT with target -1000, so the Scroller travels -700 in 300ms.
        // Without the fling, -300 is above -500 and the page snaps back to 0.
        if (velocityY > mMinFlingVelocity && scrollY < 0) {
            direction = ScrollDirection.LEFT;
        } else if (velocityY < -mMinFlingVelocity && scrollY > 0) {
            direction = ScrollDirection.RIGHT;
        } else if (scrollY < -height / 2) {
            direction = ScrollDirection.LEFT;
        } else if (scrollY > height / 2) {
            direction = ScrollDirection.RIGHT;
        }
        int targetY = 0;
        if (direction == ScrollDirection.LEFT) {
            targetY = -height;
        } else if (direction == ScrollDirection.RIGHT) {
            targetY = height;
        }
        // Kept until computeScroll sees the Scroller finish.
        mSettleDirection = direction;
        mScroller.startScroll(0, scrollY, 0, targetY - scrollY, SETTLE_DURATION);
        // Schedules the next frame so computeScroll starts advancing the Scroller.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // computeScroll runs on every draw. Returning while the Scroller is idle keeps the reset
        // below from undoing a finger drag.
        if (mScroller.isFinished()) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
        }
        if (mScroller.isFinished()) {
            // Read and cleared before move, because move leads through setPosition and
            // onPositionChanged back into abortSettle.
            ScrollDirection direction = mSettleDirection;
            mSettleDirection = ScrollDirection.NONE;
            if (direction == ScrollDirection.LEFT) {
                moveToPrevious();
            } else if (direction == ScrollDirection.RIGHT) {
                moveToNext();
            }
            // Also runs after a snap-back, or when move ignored the switch, so the view always
            // ends at rest.
            scrollTo(0, 0);
        } else {
            postInvalidateOnAnimation();
        }
    }

    private void abortSettle() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // Cleared even when nothing was running, so a stale direction can never cause a switch.
        mSettleDirection = ScrollDirection.NONE;
    }

    /**
     * 为CycleDisplayView提供数据：D是中间的展示视图，L、R是前一项、后一项的预览视图。
     * 切换位置时先destroy再set，三个视图始终是同一组对象。
     */
    public static abstract class CycleDisplayAdapter<D extends View, L extends View, R extends View> {

        final D mDisplayView;
        final L mLeftPreviewView;
        final R mRightPreviewView;
        /**
         * -1 means nothing is bound yet, so the first setPosition skips the destroy calls.
         */
        int mPosition = -1;
        /**
         * Set by CycleDisplayView.setAdapter and cleared there when another adapter replaces this
         * one.
         */
        CycleDisplayView mCycleDisplayView;

        public CycleDisplayAdapter(D display, L leftPreview, R rightPreview) {
            mDisplayView = display;
            mLeftPreviewView = leftPreview;
            mRightPreviewView = rightPreview;
        }

        public abstract int getCount();

        public abstract Object getItem(int position);

        public abstract void setDisplayView(D display, int position);

        public abstract void destroyDisplayView(D display);

        public abstract void setLeftPreviewView(L leftPreview, int position);

        public abstract void destroyLeftPreviewView(L leftPreview);

        public abstract void setRightPreviewView(R rightPreview, int position);

        public abstract void destroyRightPreviewView(R rightPreview);

        /**
         * 展示第position项，超出范围时取最近的一项
         */
        public void setPosition(int position) {
            // Clamps out-of-range positions: with 5 items, 7 becomes 4 and -2 becomes 0.
            setPosition(position, false);
        }

        /**
         * 展示第position项；dataChanged为true时（列表有增删后）position可以越过两端一位，按首尾循环取
         */
        public void setPosition(int position, boolean dataChanged) {
            int count = getCount();
            // An empty list leaves the current binding untouched.
            if (count <= 0) {
                return;
            }
            if (dataChanged) {
                // Wraps any integer into 0..count-1: with 5 items, -1 gives 4 and 5 gives 0.
                position = ((position % count) + count) % count;
            } else {
                position = Math.max(0, Math.min(count - 1, position));
            }
            // Old bindings are destroyed even when the new position equals the old one, and then
            // all three views are set again.
            if (mPosition >= 0) {
                destroyLeftPreviewView(mLeftPreviewView);
                destroyRightPreviewView(mRightPreviewView);
                destroyDisplayView(mDisplayView);
            }
            mPosition = position;
            setDisplayView(mDisplayView, position);
            // Neighbours wrap as well: with 5 items at position 0, the left preview shows item 4
            // and the right preview item 1. With a single item, all three views show item 0.
            setLeftPreviewView(mLeftPreviewView, (position - 1 + count) % count);
            setRightPreviewView(mRightPreviewView, (position + 1) % count);
            // Lets the attached view drop any scroll offset now that its content has changed.
            if (mCycleDisplayView != null) {
                mCycleDisplayView.onPositionChanged();
            }
        }
    }
}
