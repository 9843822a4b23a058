/*
 * Plays a plane gift effect as one sequence: a title slides in from the right, a first plane grows
 * and climbs while crossing from off the left edge to past the right, a second plane glides in
 * from the right to the centre, holds, then accelerates out to the left, and the title slides out.
 * init sizes the two plane views, and start builds the animator tree once and replays it on later
 * calls. The first plane's final Y is kept in a field and reused as the second plane's height.
 * When the whole sequence ends, the planes are hidden, the running flag is cleared and the
 * composite listener is told.
 */
package com.bralefen.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.animation.core.FloatArrayEvaluator;
import com.bralefen.animation.core.SimpleListener;
import com.bralefen.plugin.R;
import com.bralefen.utils.DisplayUtils;

public class PlanAnim extends BaseAnim {
    private static final int START_ANIM = 100;
    private ImageView mPlane1;
    private ImageView mPlane2;

    /**
     * Integer.MIN_VALUE marks "not computed yet"; start() checks X against it before the first
     * run.
     */
    private float mPlaneStartX = Integer.MIN_VALUE;//飞机飞入场景的起点X坐标
    private float mPlaneStartY = Integer.MIN_VALUE;//飞机飞入场景的起点Y坐标
    /**
     * Written when the first plane's flight ends and read by the second plane on every frame.
     */
    private float mPlaneEndY;

    /**
     * Scale of the first plane as it enters; it grows to 1 by the end of step 1.
     */
    private float mPlane1StartScale = 0.35f;

    /**
     * 30dp in pixels, multiplied by the plane's current scale and subtracted from the plane's
     * centre when strip 1 progress is computed.
     */
    private int mStrip1ClipLeft;
    private int mScreenWidth = 0;

    /**
     * Design-size dimensions: the screen width divided by strip1Width scales the first plane, so
     * on a 1080 px screen the scale is 1.44 and plane 1 becomes 849 by 535 px after truncation.
     */
    private float strip1Width = 750f;
    private float strip1Height = 340f;
    private float strip2Height = 149f;
    private float plan1PicWidth = 590f;
    private float plan1PicHeight = 372f;
    private float plan2PicWidth = 420f;
    private float plan2PicHeight = 226f;

    /**
     * Length in ms of one strip period; step 2's strip progress is counted in these units.
     */
    private int stripPeriod = 300;

    /**
     * Step timings in ms; step 2's strip animator lasts step2_1Duration + step_2_2_StartDelay +
     * step_2_2_Duration = 3500 ms, so it ends with the second plane.
     */
    int step1duration = 4000;
    long strip1AlphaDuration = 500;
    /**
     * Strip 1 progress in hundredths of a percent of the screen width, updated only while the
     * computed edge is positive and not clamped, so it can pass 10000.
     */
    int strip1Percent = 0;
    long step2_1Duration = 1000;
    long strip2AlphaDuration = 500;
    int step_2_2_Duration = 2000;
    int step_2_2_StartDelay = 500;

    int strip2Percent = 0;

    public PlanAnim(float scale, int width, int height) {
        super(EffectGiftView.EffectType.PLANE, scale, width, height);
    }

    @Override
    public void init(Context context, ViewGroup containerView) {
        // With a parent given, inflate attaches the layout to containerView and returns that
        // parent, so the lookups below search the container.
        View rootView = View.inflate(context, R.layout.plane_anim_view, containerView);
        mPlane1 = (ImageView) rootView.findViewById(R.id.plane_1);
        mStrip1ClipLeft = DisplayUtils.dip2px(30);

        mScreenWidth = mWidth;

        // Plane 1 is sized from the screen width against the 750 px design width, while plane 2
        // below uses mScale instead.
        float scale = mScreenWidth / strip1Width;
        int plainWidth = (int) (plan1PicWidth * scale);
        int plainHeight = (int) (plan1PicHeight * scale);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlane1.getLayoutParams();
        // If the view has no layout params, it keeps the size given in the layout.
        if (lp != null) {
            lp.width = plainWidth;
            lp.height = plainHeight;
            mPlane1.setLayoutParams(lp);

        }

        mPlane2 = (ImageView) rootView.findViewById(R.id.plane_2);
        int plain2ViewWidth = (int) (plan2PicWidth * mScale);
        int plain2ViewHeight = (int) (plan2PicHeight * mScale);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mPlane2.getLayoutParams();
        if (lp2 != null) {
            lp2.width = plain2ViewWidth;
            lp2.height = plain2ViewHeight;
            mPlane2.setLayoutParams(lp2);
        }
        initTitleView(rootView);

    }

    @Override
    public void start() {
        // A second call while the sequence plays is ignored; the end listener clears the flag.
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;

        // Start coordinates depend on mPlane1.getWidth(), which stays 0 until the view is laid
        // out, so they are taken on the first start rather than in init.
        if (mPlaneStartX == Integer.MIN_VALUE) {
            initPlanstart();
        }
        // The animator tree is built once and replayed; widths and distances captured while
        // building stay fixed for later runs.
        if (animatorSet == null) {
            initAnimator();
        }
        animatorSet.start();

    }

    private void initPlanstart() {
        // Since scaling pivots on the view's centre by default, this puts the 0.35-scaled plane's
        // right edge at 0: for width 849, X is -573.075 and the right edge is -573.075 + 424.5 +
        // 148.575 = 0.
        mPlaneStartX = -mPlane1.getWidth() * (mPlane1StartScale + 1) / 2f;
        mPlaneStartY = mPlane1.getY();
    }

    private void initAnimator() {
        ValueAnimator titleInAnimator = buildTitleInAnimator();
        AnimatorSet animatorStep1 = buildStep1Animator();
        AnimatorSet animatorStep2 = buildStep2Animator();
        ValueAnimator titleOutAnimator = buildTitleOutAnimator();

        animatorSet = new AnimatorSet();
        // Order is title in, plane 1 flight, plane 2 flight, title out; each part waits for the
        // previous one to finish.
        animatorSet.playSequentially(titleInAnimator, animatorStep1, animatorStep2, titleOutAnimator);
        animatorSet.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsRunning = false;
                mPlane1.setVisibility(View.INVISIBLE);
                mPlane2.setVisibility(View.INVISIBLE);
                if (mCompositeAnimListener != null) {
                    mCompositeAnimListener.onCompositeAnimFinish();
                }
            }


        });
    }

    private ValueAnimator buildTitleInAnimator() {
        // Slides from the right edge to the centred position in 200 ms; with width 1080 and a 400
        // px title, X goes from 1080 to 340.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mWidth, (mWidth - mTitleWidth) / 2f);
        valueAnimator.setDuration(200);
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
                // Placing the title at its start position before showing it stops it from
                // appearing for a frame at its old position.
                if (mTitleView != null) {
                    mTitleView.setX(mWidth);
                    mTitleView.setY(mTitleTop);
                    mTitleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        return valueAnimator;
    }


    private ValueAnimator buildTitleOutAnimator() {
        // Slides from the centred position to -mTitleWidth, fully off the left edge, and hides the
        // title when done.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat((mWidth - mTitleWidth) / 2f, -mTitleWidth);

        valueAnimator.setDuration(200);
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

    private AnimatorSet buildStep1Animator() {
        AnimatorSet animatorset1 = new AnimatorSet();

        AnimatorSet animatorStepMove = new AnimatorSet();
        ValueAnimator animator_1_plan = buildAnimation_1_plan();

        ValueAnimator animator_1_strip = buildAnimation_1_strip();
        // Plane 1's flight and strip 1 progress share step1duration, so they start and end
        // together before the strip fades.
        animatorStepMove.playTogether(animator_1_plan, animator_1_strip);

        ValueAnimator animator_1_alpha = buildStrip1AlphaAnimation();

        animatorset1.playSequentially(animatorStepMove, animator_1_alpha);
        return animatorset1;
    }

    private AnimatorSet buildStep2Animator() {
        AnimatorSet animatorSetp2planMove = new AnimatorSet();
        ValueAnimator animator_2_1_plan = buildAnimation_2_1_plan();
        ValueAnimator animator_2_2_plan = buildAnimation_2_2_plan();
        // The glide in and the glide out run one after the other, while the strip animator runs
        // beside both for the same 3500 ms.
        animatorSetp2planMove.playSequentially(animator_2_1_plan, animator_2_2_plan);

        AnimatorSet animatorSet2Move = new AnimatorSet();
        ValueAnimator animator_2_strip = buildAnimation_2_strip();
        animatorSet2Move.playTogether(animatorSetp2planMove, animator_2_strip);

        ValueAnimator animator_2_alpha = buildAnimation2Alpha();
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playSequentially(animatorSet2Move, animator_2_alpha);
        return animatorSet2;
    }

    private ValueAnimator buildAnimation2Alpha() {
        // Runs from 1 to 0 over strip2AlphaDuration as the last part of step 2.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setDuration(strip2AlphaDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float i = (Float) animation.getAnimatedValue();
            }
        });
        valueAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        return valueAnimator;
    }


    private ValueAnimator buildStrip1AlphaAnimation() {
        // Runs from 1 to 0 over strip1AlphaDuration after plane 1's flight, before step 2 begins.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setDuration(strip1AlphaDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float i = (Float) animation.getAnimatedValue();
            }
        });
        valueAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        return valueAnimator;
    }


    private ValueAnimator buildAnimation_1_strip() {
        // Spans the same step1duration as plane 1's flight.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(step1duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {


            }
        });
        return valueAnimator;
    }

    private ValueAnimator buildAnimation_2_strip() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        final long duration = step2_1Duration + step_2_2_StartDelay + step_2_2_Duration;
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                 // Period index of the elapsed time: at fraction 0.5, 0.5 * 3500 / 300 gives 5.
                 int i = (int) (animation.getAnimatedFraction() * duration / stripPeriod);
            }
        });
        valueAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        return valueAnimator;
    }

    private ValueAnimator buildAnimation_2_2_plan() {
        // Both halves use integer division; with plane 2 600 px wide on a 1080 px screen, dx is
        // 300 + 540 = 840.
        final float dx = (mPlane2.getWidth() / 2) + mScreenWidth / 2;
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, dx);
        valueAnimator.setDuration(step_2_2_Duration);
        valueAnimator.setStartDelay(step_2_2_StartDelay);
        // After a 500 ms hold at the centre, the factor 2 makes the exit start slowly and speed
        // up.
        valueAnimator.setInterpolator(new AccelerateInterpolator(2.0f));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cdx = (float) valueAnimator.getAnimatedValue();
                // Continues from where step 2_1 stopped: X goes from 1080 - 840 = 240 down to 240
                // - 840 = -600, one plane width off the left edge.
                float x = mScreenWidth - dx - cdx;
                mPlane2.setX(x);
            }
        });



        valueAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPlane2.setVisibility(View.INVISIBLE);
            }
        });
        return valueAnimator;
    }

    private ValueAnimator buildAnimation_2_1_plan() {
        // Moving X from the screen width to screenWidth - dx leaves the plane's centre at the
        // screen centre, 240 + 300 = 540 in the example above.
        final float dx = (mPlane2.getWidth()/2) + mScreenWidth / 2;
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, dx);
        valueAnimator.setDuration(step2_1Duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cdx = (float) animation.getAnimatedValue();
                // Y is read at each frame, not when the animator is built, because mPlaneEndY is
                // only set when step 1 ends.
                mPlane2.setY(mPlaneEndY);
                mPlane2.setX(mScreenWidth-cdx);
            }
        });
        valueAnimator.addListener(new SimpleListener() {
            // The flag belongs to this listener, which is built once with the reused animator set,
            // so onBigGiftPause fires on the first run only.
            boolean isPause = false;
            @Override
            public void onAnimationStart(Animator animation) {
                mPlane2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(pauseListener != null && isPause == false){
                    pauseListener.onBigGiftPause();
                    isPause = true;
                }
            }
        });
        return valueAnimator;
    }

    private ValueAnimator buildAnimation_1_plan() {
        final int planeWidth = mPlane1.getWidth();
        // Each array holds scale, X offset and Y offset from the start point; the end moves the
        // plane one screen plus one plane width right and lifts it by a fifth of that.
        final float[] start = {mPlane1StartScale, 0, 0};
        // For a 1080 px screen and an 849 px plane the end is scale 1, dx 1929 and dy -385.8,
        // leaving X at 1355.9, past the right edge.
        final float[] end = {1, mScreenWidth + planeWidth, (float) (-0.2 * (mScreenWidth + planeWidth))};
        final ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatArrayEvaluator(), start, end);
        valueAnimator.setDuration(step1duration);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float[] animationValue = (float[]) animation.getAnimatedValue();
                //设置动画的中心点位置在飞机的中心点上
                float x = mPlaneStartX + animationValue[1];
                float y = mPlaneStartY + animationValue[2];
                mPlane1.setScaleX(animationValue[0]);
                mPlane1.setScaleY(animationValue[0]);
                mPlane1.setX(x);
                mPlane1.setY(y);
                // planeWidth / 2 + x is the plane's centre; at the start, -573.075 + 424 is
                // negative and the percent keeps its value, while at the end the edge passes the
                // screen width.
                float stripEdge = planeWidth / 2 + x - mStrip1ClipLeft * animationValue[0];
                if (stripEdge > 0) {
                    strip1Percent = (int) ((stripEdge / mScreenWidth) * 10000f);
                }
            }
        });
        valueAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPlane1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Saved before hiding so the second plane flies at the height where the first one
                // left.
                mPlaneEndY = mPlane1.getY();
                mPlane1.setVisibility(View.INVISIBLE);

            }
        });
        return valueAnimator;
    }


    @Override
    public void stop() {

    }
}
