/*
 * Sizes the inflated car and wheels from design units in init. Each start rebuilds the five steps
 * (title in, drive in, stay, drive out, title out) as one sequential AnimatorSet, because the
 * title width can differ between runs. While mIsRunning is set, start is refused. The stay step
 * notifies pauseListener. The set's end listener hides the car and title, clears mIsRunning and
 * calls mCompositeAnimListener.
 */
package com.bralefen.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.bralefen.animation.core.SimpleListener;
import com.bralefen.plugin.R;

/**
 * 跑车特效：标题移入，跑车从右侧驶入屏幕中央并停留（此时回调截图），再向左驶出，标题移出
 */
public class CarAnim extends BaseAnim {
    private View mCar;
    private View mWheelFront;
    private View mWheelBack;

    //设计稿（宽750）中的尺寸
    private float carWidth = 600f;
    private float carHeight = 300f;
    private float wheelSize = 110f;
    private float wheelFrontMargin = 88f;
    private float wheelBackMargin = 72f;
    /**
     * The car's top edge as a fraction of canvas height: 0.45 * 1920 = 864px.
     */
    private float carTopPercent = 0.45f;

    /**
     * Pixel sizes computed in init and reused when the animators are built.
     */
    private int mCarWidthScaled;
    private int mCarHeightScaled;
    private int mWheelSizeScaled;

    /**
     * Step durations in ms; one full run lasts 200 + 1500 + 1500 + 1200 + 200 = 4600ms.
     */
    private long titleDuration = 200;
    private long driveInDuration = 1500;
    private long stayDuration = 1500;
    private long driveOutDuration = 1200;

    public CarAnim(float scale, int width, int height) {
        super(EffectGiftView.EffectType.CAR, scale, width, height);
    }

    @Override
    public void init(Context context, ViewGroup container) {
        // Because a container is passed, the layout is attached to it and the container itself is
        // returned. The views are therefore found in the container, and the title bar is added to
        // it.
        View rootView = View.inflate(context, R.layout.car_anim_view, container);
        mCar = rootView.findViewById(R.id.car_anim_car);
        mWheelFront = rootView.findViewById(R.id.car_anim_wheel_front);
        mWheelBack = rootView.findViewById(R.id.car_anim_wheel_back);

        mCarWidthScaled = (int) (carWidth * mScale);
        mCarHeightScaled = (int) (carHeight * mScale);
        mWheelSizeScaled = (int) (wheelSize * mScale);
        updateLayoutParams(mCar, mCarWidthScaled, mCarHeightScaled);
        updateLayoutParams(mWheelFront, mWheelSizeScaled, mWheelSizeScaled);
        updateLayoutParams(mWheelBack, mWheelSizeScaled, mWheelSizeScaled);
        // The cast needs each wheel's parent in car_anim_view to be a RelativeLayout. The front
        // wheel is placed by its left margin, and the back wheel by its right margin.
        RelativeLayout.LayoutParams frontLp = (RelativeLayout.LayoutParams) mWheelFront.getLayoutParams();
        frontLp.leftMargin = (int) (wheelFrontMargin * mScale);
        mWheelFront.setLayoutParams(frontLp);
        RelativeLayout.LayoutParams backLp = (RelativeLayout.LayoutParams) mWheelBack.getLayoutParams();
        backLp.rightMargin = (int) (wheelBackMargin * mScale);
        mWheelBack.setLayoutParams(backLp);

        initTitleView(rootView);
    }

    @Override
    public void start() {
        // A second start while playing is ignored. mIsRunning is cleared only by the end listener
        // or by clearAnimation.
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
        //标题宽度随每次的标题变化，所以每次重新组合动画
        initAnimator();
        animatorSet.start();
    }

    private void initAnimator() {
        // With width 1080 and a car 864px wide, the car enters at x 1080 just off the right edge,
        // stops at (1080 - 864) / 2 = 108, and leaves at -864, fully past the left edge.
        float carY = mHeight * carTopPercent;
        float startX = mWidth;
        float stayX = (mWidth - mCarWidthScaled) / 2f;
        float endX = -mCarWidthScaled;

        ValueAnimator titleIn = buildTitleAnimator(mWidth, (mWidth - mTitleWidth) / 2f, true);
        ValueAnimator driveIn = buildDriveAnimator(startX, stayX, carY, driveInDuration);
        driveIn.setInterpolator(new DecelerateInterpolator());
        driveIn.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The car becomes visible only when the drive-in starts, after the title has slid
                // in.
                mCar.setVisibility(View.VISIBLE);
            }
        });
        ValueAnimator stay = ValueAnimator.ofFloat(0, 1);
        stay.setDuration(stayDuration);
        stay.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Fires once, when the car has just stopped in the centre.
                if (pauseListener != null) {
                    pauseListener.onBigGiftPause();
                }
            }
        });
        ValueAnimator driveOut = buildDriveAnimator(stayX, endX, carY, driveOutDuration);
        driveOut.setInterpolator(new AccelerateInterpolator());
        ValueAnimator titleOut = buildTitleAnimator((mWidth - mTitleWidth) / 2f, -mTitleWidth, false);

        animatorSet = new AnimatorSet();
        // In sequential play, each step's start listener runs only after the previous step has
        // ended.
        animatorSet.playSequentially(titleIn, driveIn, stay, driveOut, titleOut);
        animatorSet.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs after a cancel, so stop and clearAnimation still hide the views
                // and report completion.
                mIsRunning = false;
                mCar.setVisibility(View.INVISIBLE);
                if (mTitleView != null) {
                    mTitleView.setVisibility(View.INVISIBLE);
                }
                if (mCompositeAnimListener != null) {
                    mCompositeAnimListener.onCompositeAnimFinish();
                }
            }
        });
    }

    /**
     * 车身水平移动，车轮按行驶距离转动
     */
    private ValueAnimator buildDriveAnimator(final float fromX, float toX, final float y, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromX, toX);
        valueAnimator.setDuration(duration);
        // One wheel turn covers pi times the wheel diameter. The guard below skips rotation when
        // the scaled wheel size is 0.
        final float wheelPerimeter = (float) (Math.PI * mWheelSizeScaled);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (Float) animation.getAnimatedValue();
                mCar.setX(x);
                mCar.setY(y);
                if (wheelPerimeter > 0) {
                    // Rotation is measured from this step's own fromX, so it restarts at 0 for
                    // each step, and moving left gives negative angles. Example: a 158px wheel has
                    // a perimeter of about 496px, so a 972px drive-in turns it about -705 degrees,
                    // almost two turns.
                    float rotation = (x - fromX) / wheelPerimeter * 360f;
                    mWheelFront.setRotation(rotation);
                    mWheelBack.setRotation(rotation);
                }
            }
        });
        return valueAnimator;
    }

    private ValueAnimator buildTitleAnimator(float fromX, float toX, final boolean in) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromX, toX);
        valueAnimator.setDuration(titleDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (Float) animation.getAnimatedValue();
                if (mTitleView != null) {
                    mTitleView.setX(x);
                    mTitleView.setY(mTitleTop);
                }
            }
        });
        valueAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The slide-in shows the title at its start and only the slide-out hides it at its
                // end, so the title stays visible through all the car steps.
                if (in && mTitleView != null) {
                    mTitleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!in && mTitleView != null) {
                    mTitleView.setVisibility(View.INVISIBLE);
                }
            }
        });
        return valueAnimator;
    }

    @Override
    public void stop() {
        // Cancelling triggers the end listener, which clears mIsRunning and notifies the composite
        // listener.
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.cancel();
        }
    }
}
