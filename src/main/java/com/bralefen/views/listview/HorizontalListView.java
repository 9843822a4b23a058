/*
 * Horizontally scrolling AdapterView that lays out only the adapter items overlapping its width,
 * side by side, and recycles their views by view type. All scrolling goes through mNextX: drags
 * add to it, flings drive it through a Scroller, setSelection sets it, and each requests layout.
 * onLayout clamps mNextX to 0..mMaxX and turns its change from mCurrentX into a shift dx. It then
 * drops children pushed fully off either side, adds adapter views to fill the gaps, lays the
 * children out from mDisplayOffset and stores mNextX as mCurrentX. The children hold adapter
 * positions mLeftViewIndex+1 through mRightViewIndex−1. Touch events also drive an optional
 * ScrollController.
 */
package com.bralefen.views.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.bralefen.detail.view.ScrollController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 横向滚动列表（观众头像列表），复用 item 视图，支持拖动、惯性滑动和点击
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** 当前滚动位置 **/
    private int mCurrentX;
    /** 下次布局要滚到的位置 **/
    private int mNextX;
    /** 最大滚动位置，最后一项出现前未知 **/
    private int mMaxX = Integer.MAX_VALUE;
    /** 第一个子控件左边一项的下标 **/
    private int mLeftViewIndex = -1;
    /** 最后一个子控件右边一项的下标 **/
    private int mRightViewIndex = 0;
    /** 第一个子控件的左边位置 **/
    private int mDisplayOffset = 0;
    /**
     * Set by mDataObserver on a change; the next onLayout uses it to rebuild the children while
     * keeping the scroll position, then clears it.
     */
    private boolean mDataChanged = false;
    /**
     * One queue per view type, indexed by getItemViewType. setAdapter sizes it from
     * getViewTypeCount, and views of types outside that range are never queued.
     */
    private final List<LinkedList<View>> mRecycled = new ArrayList<LinkedList<View>>();
    private Scroller mScroller;
    private GestureDetector mGesture;
    private ScrollController mScrollController;

    /**
     * onChanged keeps the scroll position, because the next layout rebuilds at the old offset;
     * onInvalidated goes back to the start.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    /**
     * One shared Runnable; onLayout posts it while a fling runs, so each message-loop turn
     * triggers one more layout pass and one more step of the fling.
     */
    private final Runnable mRequestLayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
    }

    /**
     * Returns to "no children at scroll 0"; mMaxX becomes unknown again until the last item is
     * placed.
     */
    private void initState() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
    }

    private void reset() {
        initState();
        // The removed views are not put into mRecycled.
        removeAllViewsInLayout();
        requestLayout();
    }

    /** 触摸时 禁止外层（上下切换直播间）滚动，抬起后恢复 **/
    public void setScrollController(ScrollController scrollController) {
        mScrollController = scrollController;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops the old adapter's changes from reaching this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        // The queues are rebuilt because view types belong to the adapter that produced them.
        mRecycled.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
            for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
                mRecycled.add(new LinkedList<View>());
            }
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** 滚到第 position 项（各项等宽） **/
    @Override
    public void setSelection(int position) {
        // Stops any fling, so onLayout does not overwrite mNextX with the Scroller's position.
        mScroller.forceFinished(true);
        View first = getChildAt(0);
        // Assumes every item is as wide as the current first child. Example: with 48 px items,
        // position 5 gives 240, which onLayout then clamps to mMaxX; with no children yet, the
        // target is 0.
        mNextX = first == null ? 0 : position * first.getMeasuredWidth();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a height that is not EXACTLY is replaced, and only when there are items; the width
        // is kept from super.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && mAdapter != null && mAdapter.getCount() > 0) {
            // 高度包裹第一项
            View child = mAdapter.getView(0, obtainRecycled(0), this);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            recycle(0, child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    private View obtainRecycled(int position) {
        int type = mAdapter.getItemViewType(position);
        // Negative or unknown types get null, so the adapter creates a fresh view.
        if (type < 0 || type >= mRecycled.size()) {
            return null;
        }
        return mRecycled.get(type).poll();
    }

    private void recycle(int position, View child) {
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mRecycled.size()) {
            mRecycled.get(type).offer(child);
        }
    }

    /**
     * Children without params get WRAP_CONTENT × MATCH_PARENT. A positive width or height is
     * measured exactly; otherwise the width is unbounded and the height follows heightSpec, since
     * MATCH_PARENT and WRAP_CONTENT are not positive.
     */
    private void measureChild(View child, int heightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(params);
        }
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        child.measure(widthSpec, heightSpec);
    }

    private void addAndMeasureChild(View child, int viewPos) {
        measureChild(child, MeasureSpec.makeMeasureSpec(
                getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST));
        // Passing true avoids asking for another layout while one is running; viewPos −1 appends
        // at the right, and 0 inserts at the left.
        addViewInLayout(child, viewPos, child.getLayoutParams(), true);
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // Children still inside the new count are recycled under their old positions. The state is
        // then reset, and mNextX is restored to the old mCurrentX, so this same pass refills from
        // item 0 and shifts everything left by the old offset.
        if (mDataChanged) {
            int oldCurrentX = mCurrentX;
            for (int i = 0; i < getChildCount(); i++) {
                int position = mLeftViewIndex + 1 + i;
                // Positions at or past the new count are skipped, because asking the adapter for
                // their view type would go out of range.
                if (position < mAdapter.getCount()) {
                    recycle(position, getChildAt(i));
                }
            }
            initState();
            removeAllViewsInLayout();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }
        // computeScrollOffset moves the fling on, and its current x becomes this pass's target.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Clamping at either end also stops a fling; mMaxX is Integer.MAX_VALUE until the last
        // item has been placed, so the right end is open until then.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // Example: mCurrentX 100 and mNextX 130 give dx = −30, so the children move 30 px left.
        int dx = mCurrentX - mNextX;
        // The order matters: drop what the shift pushes off-screen, fill gaps using the shifted
        // edges, then lay everything out with dx applied.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;

        if (!mScroller.isFinished()) {
            post(mRequestLayout);
        }
    }

    /**
     * Both edges are read before the shift; with no children both start at 0, and only the right
     * fill adds views.
     */
    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Example: width 300, rightEdge 280 and dx −30 give 250 < 300, so one more item is added.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, obtainRecycled(mRightViewIndex), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // rightEdge + mCurrentX is the content position of the last item's right edge.
                // Example: mCurrentX 0, items 500 px in total and width 300 give mMaxX = 200.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }
        // An empty adapter allows no scrolling.
        if (mAdapter.getCount() == 0) {
            mMaxX = 0;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // Items are added at the front while the shifted left edge is still inside the view and
        // earlier items exist; mDisplayOffset moves left by each width, so the layout starts at
        // the new first child.
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, obtainRecycled(mLeftViewIndex), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A left child whose shifted right edge is at or before 0 is removed. mDisplayOffset grows
        // by its width so the remaining children keep their places, and mLeftViewIndex moves onto
        // the removed child's own position, which is used to recycle it.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mLeftViewIndex++;
            recycle(mLeftViewIndex, child);
            removeViewInLayout(child);
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // A right child whose shifted left edge is at or past the width is removed, and
        // mRightViewIndex steps back to that child's position before it is recycled.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRightViewIndex--;
            recycle(mRightViewIndex, child);
            removeViewInLayout(child);
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // The shift is applied once to the offset, and the children are then placed end to end
            // from there at the top padding.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, getPaddingTop(), left + childWidth, getPaddingTop() + child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The controller calls run before super dispatch, so they come before the children see the
        // event; ACTION_CANCEL is handled the same way as ACTION_UP.
        if (mScrollController != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mScrollController.setCanScroll(false);
                    mScrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mScrollController.setCanScroll(true);
                    mScrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mScrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                default:
                    break;
            }
        }
        // The gesture detector sees every event, even ones a child handled, so dragging over an
        // item still scrolls; the non-short-circuit |= keeps both calls.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops a running fling; returning true lets the detector follow the rest
            // of the gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // onLayout is synchronized on this view, so these updates to the Scroller and mNextX
            // cannot interleave with a layout pass.
            synchronized (HorizontalListView.this) {
                // The velocity is negated because a finger moving right (positive velocityX)
                // should scroll toward the start; the range is 0..mMaxX.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getParent() != null) {
                // Asks the parent not to intercept, so it does not take over the drag partway
                // through.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, which moves the content toward
                // the end.
                mNextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect rect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(rect);
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    // Example: with mLeftViewIndex 3, the third child (i = 2) is adapter position
                    // 6.
                    int position = mLeftViewIndex + 1 + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    };
}
