/*
 * Plays the FLOWER gift effect. A figure enters from the left along a curve and swings back to the
 * left edge. An arrow then flies from it into a fading heart, smoke bursts there, and a flower
 * bounces in, holds, and fades out with the title. init inflates the layout into the parent and
 * sizes each view from its design size times mScale. start works out positions from the host width
 * and height, builds one animator per element, and plays them all together in one AnimatorSet,
 * with each animator placed on the shared timeline by its start delay. When the set ends, the
 * running flag is cleared and the composite listener is notified.
 */
package com.bralefen.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.bralefen.animation.core.FloatArrayEvaluator;
import com.bralefen.animation.core.SimpleListener;
import com.bralefen.plugin.R;

public class FlowerAnim extends BaseAnim {
    private static final String TAG = "FlowerAnim";
    View qiubite, arrow, heart, smoke,flower;
    ValueAnimator qiubiteToRight, qiubiteToLeft, heartAppear, arrowFly, smokeAnim, flowerAppear,flowerDisappear;
    /**
     * Design sizes and margins in pixels at the 750-wide base. init multiplies each by mScale and
     * truncates to int.
     */
    int qiubieteWidth = 298;
    int qiubiteHeight = 387;

    float qiubiteStartX,qiubiteStartY;
    float qiubiteRightEndX,qiubiteRightEndY;
    /**
     * Left end X stays 0, so the return swing ends at the left edge. The Y default is replaced in
     * initAnimator before any path is built.
     */
    float qiubiteLeftEndX = 0, qiubiteLeftEndY = -1;

    private float heartY;

    float heartCenterX, heartCenterY;

    int arrowWidth = 177;
    int arrowHeight = 122;
    int arrowMarginTop = 157;
    int arrowMarginLeft = 166;

    int heartWidth = 381;
    int heartHeight = 302;

    int smokeWidth = 539;
    int smokeHeight = 533;
    float smokeScaleStart = 0.6f, smokeScaleEnd = 1.4f;

    int flowerWidth = 706;
    int flowerHeight = 548;

    /**
     * The curved moves count from 0 to this value and turn each count into an equal step of
     * distance along their path.
     */
    private final int INTERPOLATION_NUM = 10000;

    /**
     * Times in ms on the shared timeline of animatorSet, whose children all begin at 0. The title
     * slides in for 200 ms, so the rightward move runs 200–700 and the leftward one 700–1700.
     * After that come the arrow (1900–2000), heart (1000–2500), smoke (2000–3000), flower bounce
     * (2500–3500), and the flower and title fade (5000–6000).
     */
    private long qiubiteToRightDuration = 500;
    private long qiubiteToLeftDuration = 1000;
    private long heartAppearStartDelay = 1000;
    private long heartAlphaInEndTime = 1500;
    private long heartDisplayEnd = 2000;
    private long heartAlphaOutEnd = 2500;
    private long heartAnimationEndTime = heartAlphaOutEnd;

    private long smokeAnimStartDelay = 2000;
    private long smokeAnimDuration = 1000;

    private long arrowStartDelay = 1900;
    private long arrowDuration = 100;

    private long flowerAppearDuration = 1000;
    private long flowerStartDelay = 2500;

    private long flowerDisappearDuration = 1000;
    private long flowerDisappearStartDelay = 5000;

    int qiubiteScaledWidth, qiubiteScaleHeight, arrowWidthScaled, arrowHeightScaled,arrowMarginTopScaled,arrowMarginLeftScaled,heartWidthScaled,heartHeightScaled,
    smokeWidthScaled,smokeHeightScaled,flowerWidthScaled,flowerHeightScaled;

    public FlowerAnim(float scale, int width, int height) {
        super(EffectGiftView.EffectType.FLOWER, scale,width,height);
    }

    @Override
    public void init(Context context, ViewGroup parent) {
        RelativeLayout rootView = (RelativeLayout) View.inflate(context, R.layout.flower_anim, parent);
        qiubite = rootView.findViewById(R.id.qiubite);
        // With mScale 1.44 this gives 298 × 1.44 = 429.12, truncated to 429.
        qiubiteScaledWidth = (int) (qiubieteWidth * mScale);
        qiubiteScaleHeight = (int) (qiubiteHeight * mScale);
        updateLayoutParams(qiubite, qiubiteScaledWidth, qiubiteScaleHeight);
        // An X of -429 puts the figure's right edge at 0, just off screen.
        qiubiteStartX = 0 - qiubiteScaledWidth; //从屏幕左侧进入
        qiubiteStartY = 0;
        qiubite.setX(qiubiteStartX);
        qiubite.setY(qiubiteStartY);

        arrow = rootView.findViewById(R.id.arrow);
        arrowWidthScaled = (int) (arrowWidth * mScale);
        arrowHeightScaled = (int) (arrowHeight * mScale);
        updateLayoutParams(arrow, arrowWidthScaled, arrowHeightScaled);


        // The scaled margins are also kept in fields, so the move listeners can add them to the
        // figure's position on each frame.
        RelativeLayout.LayoutParams arrowLp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        arrowLp.topMargin = arrowMarginTopScaled = (int) (arrowMarginTop * mScale);
        arrowLp.leftMargin = arrowMarginLeftScaled = (int) (arrowMarginLeft * mScale);
        arrow.setX(qiubiteStartX + arrowMarginLeftScaled);
        arrow.setY(qiubiteStartY + arrowMarginTopScaled);

        heart = rootView.findViewById(R.id.heart);
        heartWidthScaled = (int) (heartWidth * mScale);
        heartHeightScaled = (int) (heartHeight * mScale);
        updateLayoutParams(heart, heartWidthScaled, heartHeightScaled);

        smoke = rootView.findViewById(R.id.smoke);
        smokeWidthScaled = (int) (smokeWidth * mScale);
        smokeHeightScaled = (int) (smokeHeight * mScale);
        updateLayoutParams(smoke, smokeWidthScaled, smokeHeightScaled);

        flower = rootView.findViewById(R.id.flower);
        flowerWidthScaled = (int) (flowerWidth * mScale);
        flowerHeightScaled = (int) (flowerHeight * mScale);
        updateLayoutParams(flower, flowerWidthScaled, flowerHeightScaled);
        initTitleView(rootView);
    }

    private void initAnimator() {

        // Positions depend on the host size, so they are computed on start rather than in init.
        // With a 1080-wide host and mScale 1.44, the figure starts at X -429 and ends the
        // rightward move at (651, 648), and the heart top is at 848.
        float dx = mWidth;
        float dy = 0.6f * mWidth;

        qiubiteRightEndX = qiubiteStartX + dx;
        qiubiteRightEndY =  qiubiteStartY + dy;
        // The bottom of the left swing sits 200 px above the point where the figure's scaled
        // height would reach the host's bottom.
        qiubiteLeftEndY = mHeight - qiubiteHeight * mScale - 200;
        heartY=qiubiteRightEndY + 200;
        heart.setY(heartY);

        // The center is taken half a heart width left of the host's right edge, using integer
        // halves. With the example numbers the heart is 548 × 434, so the center is (1080 − 274,
        // 848 + 217) = (806, 1065).
        heartCenterX = mWidth - heartWidthScaled / 2;
        heartCenterY = heartY + heartHeightScaled / 2;

        // Centers the smoke on the heart. Its 776 × 767 scaled size puts it at (806 − 388, 1065 −
        // 383) = (418, 682).
        smoke.setY(heartCenterY - smokeHeightScaled / 2);
        smoke.setX(heartCenterX - smokeWidthScaled / 2);

        // Each builder reads the positions computed above, and initArrrowFly also needs
        // qiubiteLeftEndY and the heart center, so these calls must come after them.
        initQiubiteToRight();
        initHeartAppear();
        initQiubiteToLeft();
        initArrrowFly();
        initSmokeAnim();
        initFlowerAnim();

    }

    private void initQiubiteToRight() {
        Path path = new Path();
        path.moveTo(qiubiteStartX, qiubiteStartY);//贝塞尔曲线起始点
        // The control point lies halfway across to the end X and 100 px above the start, so the
        // curve rises first and then drops to the end point.
        float[] toRightArc = {qiubiteRightEndX * 0.5f, qiubiteStartY - 100};
        float[] toRightEnd = {qiubiteRightEndX, qiubiteRightEndY};
        path.quadTo(toRightArc[0], toRightArc[1], toRightEnd[0], toRightEnd[1]);
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        // For a path 2000 px long, each step is 0.2 px, so a count of 5000 lands 1000 px along the
        // curve, halfway.
        final float stepLength = pathMeasure.getLength() / INTERPOLATION_NUM;
        qiubiteToRight = ValueAnimator.ofInt(0, INTERPOLATION_NUM);
        qiubiteToRight.setDuration(qiubiteToRightDuration);
        // The count maps to distance linearly, so the interpolator alone sets the speed along the
        // curve: here the figure slows as it arrives.
        qiubiteToRight.setInterpolator(new DecelerateInterpolator());
        qiubiteToRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int segment = (int) animation.getAnimatedValue();
                float currentLength = segment * stepLength;
                float[] currentXY = new float[2];
                pathMeasure.getPosTan(currentLength, currentXY, null);
                float x = currentXY[0];
                float y = currentXY[1];
                qiubite.setX(x);
                qiubite.setY(y);
                // The arrow keeps its margin offset from the figure, so the two move as one until
                // arrowFly takes the arrow over.
                arrow.setX(arrowMarginLeftScaled + x);
                arrow.setY(arrowMarginTopScaled + y);
            }
        });
        qiubiteToRight.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                qiubite.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initHeartAppear() {
        // The int keyframes mark the heart's timeline. The animated value runs from 1000 to 2500
        // over the 1500 ms duration, and the listener reads it as a point on that timeline.
        heartAppear = ValueAnimator.ofInt((int) heartAppearStartDelay, (int) heartAlphaInEndTime, (int) heartDisplayEnd, (int) heartAlphaOutEnd);
        heartAppear.setDuration(heartAnimationEndTime - heartAppearStartDelay);
        heartAppear.setStartDelay(heartAppearStartDelay);
        heartAppear.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animationValue = (int) animation.getAnimatedValue();
                float alpha = 0;
                // Fades in over 1000–1500, holds until 2000, then fades out. For example, 1250
                // gives (1250 − 1000) / 500 = 0.5 and 2250 gives 1 − 250 / 500 = 0.5.
                if (animationValue < heartAlphaInEndTime) {
                    alpha = (float) ((animationValue - heartAppearStartDelay + 0.0) / (heartAlphaInEndTime - heartAppearStartDelay));
                } else if (animationValue < heartDisplayEnd) {
                    alpha = 1;
                } else if (animationValue < heartAlphaOutEnd) {
                    alpha = 1 - (float) ((animationValue - heartDisplayEnd + 0.0) / (heartAlphaOutEnd - heartDisplayEnd));
                }

                heart.setAlpha(alpha);

            }
        });

        heartAppear.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                heart.setVisibility(View.VISIBLE);
                // Starts at alpha 0, so the heart does not show at its previous alpha before the
                // first update.
                heart.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                heart.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void initQiubiteToLeft() {
        // Begins exactly where the rightward move ended, so the figure does not jump between the
        // two moves.
        float[] qiubiteLeftAnimStart = {qiubiteRightEndX, qiubiteRightEndY};
        float[] qiubiteLeftAnimEnd = {qiubiteLeftEndX,qiubiteLeftEndY};
        Path path = new Path();
        path.moveTo(qiubiteLeftAnimStart[0], qiubiteLeftAnimStart[1]);
        float[] toLeftArc = {qiubiteLeftAnimStart[0] - 100, qiubiteLeftAnimStart[0] + (qiubiteLeftAnimEnd[1] - qiubiteLeftAnimStart[0]) * 0.8f};
        float[] toLeftEnd = {qiubiteLeftEndX,qiubiteLeftEndY};
        path.quadTo(toLeftArc[0], toLeftArc[1], toLeftEnd[0], toLeftEnd[1]);


        final PathMeasure pathMeasure = new PathMeasure(path, false);
        final float stepLength = pathMeasure.getLength() / INTERPOLATION_NUM;
        qiubiteToLeft = ValueAnimator.ofInt(0, INTERPOLATION_NUM);
        qiubiteToLeft.setDuration(qiubiteToLeftDuration);
        // Accelerates, so the figure speeds up toward the left edge.
        qiubiteToLeft.setInterpolator(new AccelerateInterpolator());
        qiubiteToLeft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int segment = (int) animation.getAnimatedValue();
                float currentLength = segment * stepLength;
                float[] currentXY = new float[2];
                pathMeasure.getPosTan(currentLength, currentXY, null);
                float x = currentXY[0];
                float y = currentXY[1];
                qiubite.setX(x);
                qiubite.setY(y);
                arrow.setX(arrowMarginLeftScaled + x);
                arrow.setY(arrowMarginTopScaled + y);
            }
        });

    }

    private void initArrrowFly() {
        // Starts where the leftward move leaves the arrow, with the figure at X 0 and
        // qiubiteLeftEndY. It ends with the arrow's right edge at the heart center. With the
        // example numbers the arrow is 254 wide, so the end is (806 − 254, 1065) = (552, 1065).
        float[] arrowStart = {arrowMarginLeftScaled,qiubiteLeftEndY+arrowMarginTopScaled};
        float[] arrowEnd = {heartCenterX - arrowWidthScaled,heartCenterY};
        arrowFly = ValueAnimator.ofObject(new FloatArrayEvaluator(), arrowStart, arrowEnd);
        // A factor of 2 makes the acceleration steeper over the 100 ms flight.
        arrowFly.setInterpolator(new AccelerateInterpolator(2));
        arrowFly.setDuration(arrowDuration);
        arrowFly.setStartDelay(arrowStartDelay);
        arrowFly.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float[] animationValue = (float[]) animation.getAnimatedValue();
                arrow.setX(animationValue[0]);
                arrow.setY(animationValue[1]);
            }
        });

        arrowFly.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                arrow.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void initSmokeAnim() {
        // The listener reads index 0 as alpha and index 1 as scale. The smoke fades from 1.0 to
        // 0.2 while growing from 0.6 to 1.4.
        float smokeAnimStart[]={1.0f,smokeScaleStart};
        float smokeAnimEnd[]={0.2f,smokeScaleEnd};
        smokeAnim = ValueAnimator.ofObject(new FloatArrayEvaluator(), smokeAnimStart, smokeAnimEnd);
        smokeAnim.setInterpolator(new AccelerateInterpolator());
        smokeAnim.setStartDelay(smokeAnimStartDelay);
        smokeAnim.setDuration(smokeAnimDuration);
        smokeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float[] animationValue = (float[]) animation.getAnimatedValue();
                smoke.setAlpha(animationValue[0]);
                smoke.setScaleX(animationValue[1]);
                smoke.setScaleY(animationValue[1]);
            }
        });

        smokeAnim.addListener(new SimpleListener(){
            @Override
            public void onAnimationStart(Animator animation) {
                smoke.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                smoke.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void initFlowerAnim(){
        initFlowerAppear();
        initFlowerDisappear();
    }

    private void initFlowerAppear() {
        flowerAppear = ValueAnimator.ofFloat(0,1);
        flowerAppear.setDuration(flowerAppearDuration);
        flowerAppear.setStartDelay(flowerStartDelay);
        // The scale grows from 0 to 1 and bounces as it settles at full size.
        flowerAppear.setInterpolator(new BounceInterpolator());
        flowerAppear.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animationValue = (float) animation.getAnimatedValue();
                flower.setScaleX(animationValue);
                flower.setScaleY(animationValue);
            }
        });

        flowerAppear.addListener(new SimpleListener(){
            // Belongs to this one listener instance, and start builds new animators on each run,
            // so the pause callback fires at most once per start.
            boolean isPause = false;
            @Override
            public void onAnimationStart(Animator animation) {
                flower.setVisibility(View.VISIBLE);
                flower.setAlpha(1);
                // From 2500 ms the flower replaces the figure and the smoke on screen. smokeAnim's
                // own end callback later sets the smoke INVISIBLE again.
                smoke.setVisibility(View.INVISIBLE);
                qiubite.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(pauseListener != null && !isPause){
                    pauseListener.onBigGiftPause();
                    isPause=true;
                }
            }
        });

    }

    private void initFlowerDisappear() {
        // The pivot is set to the scaled center before the set starts, so the bounce in
        // flowerAppear scales around the flower's middle.
        flower.setPivotY(flowerHeightScaled/2);
        flower.setPivotX(flowerWidthScaled/2);
        flowerDisappear = ObjectAnimator.ofFloat(flower,"alpha",1,0);
        flowerDisappear.setStartDelay(flowerDisappearStartDelay);
        flowerDisappear.setDuration(flowerDisappearDuration);
        flowerDisappear.addListener(new SimpleListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                flower.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void combineAnimator() {
        ValueAnimator titleInAnimator = buildTitleInAnimator();
        ValueAnimator titleOutAnimator = buildTitleOutAnimator();

        AnimatorSet animationMove = new AnimatorSet();
        // The title slide, the rightward move and the leftward move run one after another, giving
        // the 200, 700 and 1700 ms marks.
        animationMove.playSequentially(titleInAnimator, qiubiteToRight, qiubiteToLeft);
        animatorSet = new AnimatorSet();
        // All children start together and rely on their own delays. The set ends when the last of
        // them ends, here the fades at 6000 ms.
        animatorSet.playTogether(animationMove, heartAppear, arrowFly, smokeAnim, flowerAppear, flowerDisappear,titleOutAnimator);
        animatorSet.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsRunning = false;
                if (mCompositeAnimListener != null) {
                    mCompositeAnimListener.onCompositeAnimFinish();
                }

            }
        });
    }

    private ValueAnimator buildTitleInAnimator() {
        // Slides from X = mWidth, just past the right edge, to the centered X. With a 1080 host
        // and a 400-wide title, that is (1080 − 400) / 2 = 340.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mWidth, (mWidth-mTitleWidth)/2f);
        valueAnimator.setDuration(200);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                if (mTitleView != null) {
                    mTitleView.setX(x);
                    mTitleView.setY(mTitleTop);
                }
            }
        });
        valueAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mTitleView != null) {
                    mTitleView.setVisibility(View.VISIBLE);
                    mTitleView.setAlpha(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        return valueAnimator;
    }

    private ValueAnimator buildTitleOutAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1,0);
        // Uses the flower fade's delay and duration, so the title fades out together with the
        // flower.
        valueAnimator.setStartDelay(flowerDisappearStartDelay);
        valueAnimator.setDuration(flowerDisappearDuration);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                if (mTitleView != null) {
                    mTitleView.setAlpha(x);
                }
            }
        });
        valueAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mTitleView != null) {
                    mTitleView.setVisibility(View.INVISIBLE);
                }
            }
        });
        return valueAnimator;
    }

    @Override
    public void start() {
        // A start while the set is running is ignored. The end listener clears the flag, and each
        // new start rebuilds every animator from the current host size.
        if (!mIsRunning) {
            mIsRunning = true;
            initAnimator();
            combineAnimator();
            animatorSet.start();
        }
    }

    @Override
    public void stop() {

    }
}
