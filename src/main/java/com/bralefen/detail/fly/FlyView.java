/*
 * Runs one lane that recycles a fixed pool of FlyItemViews as scrolling banners. startAnimator
 * takes an idle view from flyQueue, moves it into mCurrentMovings and marks the lane busy. When a
 * banner's tail passes the line, the lane asks its provider for the next item and starts it, or
 * goes idle if there is none. When a banner finishes, its view returns to the pool.
 */
package com.bralefen.detail.fly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.utils.LivingLog;

import java.util.Iterator;
import java.util.LinkedList;

public class FlyView extends RelativeLayout implements FlyItemView.onFlyListener {

    public interface FlyItemProvider {
        FlyItem provide();
    }

    public static final int DEFAULT_TEXT_MAX = 2 ;


    public static final int STATE_IDLE = 1;
    public static final int STATE_BUSY = 2;

    private int animationDuration;

    private FlyItemProvider flyItemProvider;
    private int textMax = DEFAULT_TEXT_MAX;

    private int state = STATE_IDLE;
    private LinkedList<FlyItemView> flyQueue = new LinkedList<>();
    private LinkedList<FlyItemView> mCurrentMovings = new LinkedList<>();

    public FlyView(Context context) {
        super(context,null);
        init();
    }

    public FlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTextMax(DEFAULT_TEXT_MAX);
    }

    /**
     * Builds max item views, each added both as a child and to the idle pool; max must be positive
     * because startAnimator divides the width by it.
     */
    public void setTextMax(int max) {
        this.textMax = max;
        removeAllViews();
        for (int i = 0; i < max; i++) {
            FlyItemView flyItemView = new FlyItemView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            flyItemView.setLayoutParams(layoutParams);
            flyItemView.setVisibility(View.INVISIBLE);
            flyItemView.setOnFlyListener(this);
            flyQueue.add(flyItemView);
            addView(flyItemView);
        }
    }


    public void startAnimator(FlyItem flyItem) {
        // When the pool is empty, the item is not shown and the state does not change.
        FlyItemView view = flyQueue.poll();
        if (view != null) {
            mCurrentMovings.add(view);
            // Example: a 1080 px lane with textMax 2 gives a line of 1080 - 540 = 540, so the next
            // banner starts once this one's right edge is left of the middle.
            view.startAnimator(flyItem, getWidth(), animationDuration, getWidth() - getWidth() / textMax);
            state = STATE_BUSY;
        }
    }

    @Override
    public void onPassed(FlyItemView flyItemView) {
        // A provider must be set before any banner reaches its line; FlyManager sets itself as the
        // provider.
        FlyItem flyItem = flyItemProvider.provide();
        if (flyItem != null) {
            startAnimator(flyItem);
        } else {
            state = STATE_IDLE;
        }
    }

    @Override
    public void onAnimationEnd(FlyItemView itemView) {
        LivingLog.d("mingzhou-clear","animation onAnimationEnd callback");
        flyQueue.add(itemView);
        mCurrentMovings.remove(itemView);
    }

    public void setAnimationDuration(int time) {
        this.animationDuration = time;
    }

    public void setFlyItemProvider(FlyItemProvider flyItemProvider) {
        this.flyItemProvider = flyItemProvider;
    }

    public int getState() {
        return this.state;
    }


    public void setOnFlyItemClickListener(FlyItemView.OnFlyItemClickListener onFlyItemClickListener) {
        Iterator<FlyItemView> iterator = flyQueue.iterator();
        while (iterator.hasNext()) {
            FlyItemView view = iterator.next();
            view.setOnAnimItemClickListener(onFlyItemClickListener);
        }
    }

    /**
     * Returns every moving view to the pool and idles the lane. Each item view's clear stops it
     * from reporting onAnimationEnd, which would otherwise add it to the pool again.
     */
    public void clear(){
        for (FlyItemView itemView:mCurrentMovings) {
            flyQueue.add(itemView);
            itemView.clear();
        }
        mCurrentMovings.clear();
        this.state = STATE_IDLE;
    }

}
