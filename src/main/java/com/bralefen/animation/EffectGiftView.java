/*
 * Shows one full-screen gift effect at a time. startAnim picks or reuses a BaseAnim for the
 * requested EffectType, hands it the listeners and the title, and starts it once this layout has
 * been laid out. Layout readiness is kept in mIsLayout: onLayout sets it, and building a new
 * effect clears it. Until it is set, the start is put off through delayed handler messages that
 * retry a bounded number of times. The view's size is read on the first startAnim and reused for
 * every effect built afterwards.
 */
package com.bralefen.animation;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.bralefen.base.WeakHandler;
import com.bralefen.gift.view.BigGiftAnimView;
import com.bralefen.plugin.R;
import com.bralefen.utils.LivingLog;

public class EffectGiftView extends RelativeLayout implements WeakHandler.IHandler {

    private static final String TAG = "wzt-anim";

    //BASE_WIDTH的意义：在BASE_WIDTH=750，未经缩放的情况下，动画效果符合设计意图，以此为基准进行缩放
    private static final float BASE_WIDTH = 750;

    private static final int START_ANIM = 100;
    private static final int START_DELAY = 200;

    private WeakHandler mHandler;
    private float mScale;
    private boolean mIsLayout = false;
    private BaseAnim mAnim;
    private BigGiftAnimView.BigGiftPauseListener pauseListener;
    private int mRetryCount = 0;

    /**
     * -1 means the size has not been read yet. startAnim reads width and height only while this is
     * negative, so the first reading is kept for later effects.
     */
    private int mWidth = -1;
    private int mHeight;
    private float mTitlePadding;


    public enum EffectType {
        PLANE, CAR, FLOWER
    }

    public EffectGiftView(Context context) {
        this(context, null);
    }

    public EffectGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new WeakHandler(this);
        init(context);
    }

    private void init(Context context) {
        //缩放比例
        mScale = context.getResources().getDisplayMetrics().widthPixels / BASE_WIDTH;
        mTitlePadding = context.getResources().getDimensionPixelSize(R.dimen.effect_title_total_padding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, "onLayout, changed:" + changed + ", r:" + r + ", b:" + b);
        mIsLayout = true;
    }

    public void startAnim(EffectType type, CompositeAnimListener compositeAnimListener, BigGiftAnimView.BigGiftPauseListener pauseListener, String title) {
        if (type == null) {
            return;
        }
        if (mWidth < 0) {
            mWidth = this.getWidth();
            mHeight = this.getHeight();
            LivingLog.d("jialiwei-hj", "startAnim: " + mWidth + "," + mHeight);
        }
        // An existing effect of the same type is reused as is. A different type first removes all
        // child views, because each effect inflates its own views into this layout.
        if (mAnim != null) {
            if (type != mAnim.getType()) {
                removeAllViews();
                mAnim = createAnim(type);
            }
        } else {
            mAnim = createAnim(type);
        }

        if (mAnim != null) {
            mAnim.setCompositeAnimListener(compositeAnimListener);
            mAnim.setPauseListener(pauseListener);
            mAnim.updateTitle(title, mTitlePadding);
        } else {
            return;
        }

        // Each start resets the retry budget that handleMessage spends.
        mRetryCount = 0;
        Log.d(TAG, "startAnim, mIsLayout:" + mIsLayout);
        if (mIsLayout) {
            mAnim.start();
        } else {
            // Not laid out yet, for example right after createAnim inflated new views, so the
            // first attempt waits START_DELAY ms.
            mHandler.sendEmptyMessageDelayed(START_ANIM, START_DELAY);
        }
    }

    public void stopAnim() {
        if (null != mAnim) {
            mAnim.stop();
        }
    }

    private BaseAnim createAnim(EffectType type) {
        BaseAnim anim = null;
        switch (type) {
            case CAR:
                anim = new CarAnim(mScale, mWidth, mHeight);
                break;
            case FLOWER:
                anim = new FlowerAnim(mScale, mWidth, mHeight);
                break;
            case PLANE:
                anim = new PlanAnim(mScale, mWidth, mHeight);
                break;
            default:
                break;
        }

        if (null != anim) {
            // The views that init is about to inflate have had no layout pass yet, so the start
            // must wait for the next onLayout.
            mIsLayout = false;
            anim.init(getContext(), this);
        }

        return anim;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case START_ANIM:
                Log.d(TAG, "handleMessage, mIsLayout:" + mIsLayout + ", mRetryCount:" + mRetryCount);
                if (mIsLayout) {
                    mAnim.start();
                } else {
                    // Retries every 100 ms while mRetryCount is 0 to 5, so at most six retries
                    // follow the first 200 ms wait. After that no further attempt is made and this
                    // effect does not start.
                    if (mRetryCount <= 5) {
                        mRetryCount++;
                        mHandler.sendEmptyMessageDelayed(START_ANIM, 100);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (null != mAnim) {
            mAnim.clearAnimation();
        }
    }
}
