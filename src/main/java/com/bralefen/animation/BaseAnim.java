/*
 * Base for gift effects built from views and animators: it holds the design-to-pixel scale, the
 * canvas size and the title bar. A subclass's init creates the bar through initTitleView;
 * updateTitle then sets its text and width, and the subclass's start builds and plays animatorSet.
 * mIsRunning, animatorSet and both listeners are shared with subclasses, which use them to refuse
 * restarts and to report completion.
 */
package com.bralefen.animation;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.gift.view.BigGiftAnimView;

/**
 * 代码实现的大礼物特效的基类：保存缩放比例和画布尺寸，负责标题条（谁送了什么），
 * 子类在init里加入自己的视图，在start里组合并播放animatorSet，结束时回调mCompositeAnimListener
 */
public abstract class BaseAnim {

    //标题条在设计稿（宽750）中的顶部位置及字号
    private static final float TITLE_TOP = 200;
    private static final float TITLE_TEXT_SIZE = 30;
    private static final float TITLE_HEIGHT = 64;

    private EffectGiftView.EffectType mType;

    /**
     * Multiplies every design-unit size; with scale 1.44 the 64-unit title height becomes 92px.
     */
    protected float mScale;
    protected int mWidth;
    protected int mHeight;

    /**
     * Title bar width in pixels, set by updateTitle and used by subclasses to centre the bar and
     * to move it fully off screen.
     */
    protected float mTitleWidth;
    protected float mTitleTop;
    protected View mTitleView;

    protected boolean mIsRunning = false;
    protected AnimatorSet animatorSet;
    protected CompositeAnimListener mCompositeAnimListener;
    protected BigGiftAnimView.BigGiftPauseListener pauseListener;

    public BaseAnim(EffectGiftView.EffectType type, float scale, int width, int height) {
        mType = type;
        mScale = scale;
        mWidth = width;
        mHeight = height;
        // Computed once here as 200 design units times scale, which is 288px at scale 1.44.
        mTitleTop = TITLE_TOP * scale;
    }

    public abstract void init(Context context, ViewGroup container);

    public abstract void start();

    public abstract void stop();

    public EffectGiftView.EffectType getType() {
        return mType;
    }

    public void setCompositeAnimListener(CompositeAnimListener compositeAnimListener) {
        mCompositeAnimListener = compositeAnimListener;
    }

    public void setPauseListener(BigGiftAnimView.BigGiftPauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    /**
     * 设置标题文字，并按文字宽度加左右留白（padding为两侧之和）算出标题条宽度
     */
    public void updateTitle(String title, float padding) {
        // Does nothing until initTitleView has created the TextView.
        if (!(mTitleView instanceof TextView)) {
            return;
        }
        TextView titleView = (TextView) mTitleView;
        String text = title == null ? "" : title;
        titleView.setText(text);
        // padding is the total for both sides. Padding 40 gives 20px left and right, and text
        // measuring 180px gives a bar 220px wide, rounded up for the layout width.
        int sidePadding = (int) (padding / 2);
        titleView.setPadding(sidePadding, 0, sidePadding, 0);
        mTitleWidth = titleView.getPaint().measureText(text) + padding;
        ViewGroup.LayoutParams lp = titleView.getLayoutParams();
        if (lp != null) {
            lp.width = (int) Math.ceil(mTitleWidth);
            titleView.setLayoutParams(lp);
        }
        // Left invisible; the subclass's slide-in animation shows it.
        titleView.setVisibility(View.INVISIBLE);
    }

    /**
     * 在特效的根视图里加入标题条，初始不可见，由子类的动画负责移入移出
     */
    protected void initTitleView(View root) {
        // A root that is not a ViewGroup gets no title and mTitleView stays null; subclass title
        // code checks for this.
        if (!(root instanceof ViewGroup)) {
            return;
        }
        Context context = root.getContext();
        TextView titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE * mScale);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x80000000);
        // A corner radius of half the height turns the half-transparent black background into a
        // pill.
        background.setCornerRadius(TITLE_HEIGHT * mScale / 2);
        titleView.setBackgroundDrawable(background);
        titleView.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (TITLE_HEIGHT * mScale));
        ((ViewGroup) root).addView(titleView, lp);
        mTitleView = titleView;
    }

    /**
     * Only existing layout params are changed; a view whose params are null keeps its size.
     */
    protected void updateLayoutParams(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /**
     * 立即结束正在播放的特效
     */
    public void clearAnimation() {
        // Cancelling a started AnimatorSet also runs its end listeners, so a subclass's end
        // listener still resets its views and reports completion.
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.cancel();
        }
        mIsRunning = false;
        if (mTitleView != null) {
            mTitleView.setVisibility(View.INVISIBLE);
        }
    }
}
