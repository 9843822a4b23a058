/*
 * Abstract ListView base for pull-to-refresh lists. It stores the refresh enable flags and three
 * optional listeners for subclasses, and exposes the timing constants through getters that
 * subclasses can override. onTouchEvent routes down, move and up/cancel events to the abstract
 * action hooks before normal ListView handling. Subclasses implement the finish, no-more,
 * show-footer and click-refresh operations, and can use measureView to size header and footer
 * views before they are laid out.
 */
package com.bralefen.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 下拉刷新 / 上拉加载 列表的基类
 *
 * 保存 刷新开关、时间常量、回调接口，并把触摸事件分发给 actionDown / actionMove / actionUp
 */
public abstract class RefreshAbsListView extends ListView {

    /** 刷新回调 **/
    public interface OnRefreshListener {
        /** 下拉刷新 **/
        void headerRefresh();
        /** 上拉加载更多 **/
        void footerRefresh();
    }

    /** 第一次下拉（或点击刷新）时的回调 **/
    public interface FirstPullCallBackInterface {
        void action();
    }

    /** 下拉手势 回调，参数为头部当前可见高度 **/
    public interface OnTouchGestureMode {
        void touchToBottom(int visibleHeight);
        void touchToTop(int visibleHeight);
        void touchActionUp(int visibleHeight);
    }

    /** 刷新状态 最短显示时间 **/
    private final static long REFRESH_MIN_TIME = 1000;
    /** 刷新完成后 头部停留时间 **/
    private final static long FINISH_STAY_TIME = 500;
    /** 回弹动画时间 **/
    private final static int SCROLL_BACK_TIME = 300;

    /**
     * Each listener stays null until its setter is called.
     */
    protected OnRefreshListener mOnRefreshListener = null;
    protected FirstPullCallBackInterface mFirstPullCallBackInterface = null;
    protected OnTouchGestureMode mOnTouchGestureMode = null;

    /**
     * Both flags start true; this class only stores them, and what they switch off is up to the
     * subclass.
     */
    private boolean mHeaderRefreshEnable = true;
    private boolean mFooterRefreshEnable = true;

    public RefreshAbsListView(Context context) {
        super(context);
    }

    public RefreshAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setFirstPullCallBackInterface(FirstPullCallBackInterface callBack) {
        mFirstPullCallBackInterface = callBack;
    }

    public void setOnTouchGestureMode(OnTouchGestureMode gestureMode) {
        mOnTouchGestureMode = gestureMode;
    }

    public void setHeaderRefreshEnable(boolean headerRefreshEnable) {
        mHeaderRefreshEnable = headerRefreshEnable;
    }

    public boolean getHeaderRefreshEnable() {
        return mHeaderRefreshEnable;
    }

    public void setFooterRefreshEnable(boolean footerRefreshEnable) {
        mFooterRefreshEnable = footerRefreshEnable;
    }

    public boolean getFooterRefreshEnable() {
        return mFooterRefreshEnable;
    }

    /**
     * The times are in milliseconds (1000, 500 and 300) and are reached through getters, so a
     * subclass can override them.
     */
    protected long getRefreshMinTime() {
        return REFRESH_MIN_TIME;
    }

    protected long getFinishStayTime() {
        return FINISH_STAY_TIME;
    }

    protected int getScrollBackTime() {
        return SCROLL_BACK_TIME;
    }

    /** 刷新完成 , success 为 刷新是否成功 **/
    public abstract void setHeaderRefreshFinish(boolean success);

    /** 加载更多完成 **/
    public abstract void setFooterRefreshFinish();

    /** 点击刷新 **/
    public abstract void refreshByClick();

    /** 设置 是否已加载所有数据 **/
    public abstract void setFooterRefreshNoMore(boolean whetherIsNoMore);

    /** 是否 忽略 任何情况 的 显示尾部 **/
    public abstract void setShowFooterIgnoreAnyCase(boolean showFooterIgnoreAnyCase);

    /**
     * Called from onTouchEvent as events arrive; ACTION_CANCEL is delivered to actionUp as well.
     */
    protected abstract void actionDown(MotionEvent event);

    protected abstract void actionMove(MotionEvent event);

    protected abstract void actionUp(MotionEvent event);

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getActionMasked strips the pointer index bits; secondary-pointer down and up events fall
        // to default and reach no hook.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                actionDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                actionMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                actionUp(ev);
                break;
            default:
                break;
        }
        // The hooks run first, then the normal ListView handling always follows, so a hook cannot
        // consume the event.
        return super.onTouchEvent(ev);
    }

    /** 测量 头部 / 尾部 控件，之后可用 getMeasuredHeight() **/
    protected void measureView(View child) {
        // Default params are used only for this measurement and are never set on the child.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a parent spec of 0 (unspecified), a fixed width is measured exactly, while
        // MATCH_PARENT and WRAP_CONTENT are measured without a bound.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        // A non-positive height is measured unbounded, so getMeasuredHeight gives the view's
        // natural content height.
        if (p.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
}
