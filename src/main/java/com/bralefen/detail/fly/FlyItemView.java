/*
 * Shows one FlyItem as a banner of avatar, optional name and message text, sliding it from the
 * container's right edge to just past its left edge. startAnimator fills the views, measures the
 * new width and builds a fresh ValueAnimator whose length follows the travel distance. During the
 * slide the update listener moves the view and reports onPassed once, when its right edge crosses
 * the given line. onAnimationEnd is reported when the slide finishes, and clear detaches both
 * listeners and hides the view for reuse.
 */
package com.bralefen.detail.fly;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FlyItemView  extends RelativeLayout implements View.OnClickListener{

    private GoldBorderRoundedImageView avatarView;
    private TextView userNameView;
    private TextView flyValueView;
    public ValueAnimator animator;
    private onFlyListener onFlyListener;

    private ImageView flyTopStarImageView;
    private ImageView flyRightStarImageView;


    public FlyItem flyItem;

    /**
     * Guards onPassed so it fires at most once per slide; it is reset on each start and in clear.
     */
    boolean passed = false;
    private String myUid;

    public FlyItemView(Context context) {
        super(context);
        myUid = UserUtils.getUserId();
        init(context);

    }

    public FlyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myUid = UserUtils.getUserId();
        init(context);
    }

    public FlyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        myUid = UserUtils.getUserId();
        init(context);
    }

    private void init(Context context) {
        View root = inflate(context, R.layout.fly_anim_view, this);
        avatarView = (GoldBorderRoundedImageView) root.findViewById(R.id.fly_anim_avatar);
        userNameView = (TextView) root.findViewById(R.id.fly_anim_username);
        flyValueView = (TextView) root.findViewById(R.id.fly_anim_value);

        flyTopStarImageView = (ImageView) root.findViewById(R.id.fly_anim_top_star_iv);
        flyRightStarImageView = (ImageView) root.findViewById(R.id.fly_anim_right_star_iv);
        setOnClickListener(this);

    }

    /**
     * Content is set before measuring because initAnimator takes the end point from the measured
     * width of the new text.
     */
    public void startAnimator(FlyItem flyItem, int containerWidth, int duration, int lineFraction) {
        setVisibility(VISIBLE);
        passed = false;

        this.flyItem = flyItem;
        updateView(flyItem);
        measure(MeasureSpec.UNSPECIFIED, 0);
        initAnimator(containerWidth, duration, lineFraction);
        animator.start();
    }

    private void updateView(FlyItem flyItem) {
        LivingLog.d("alexchen",flyItem.toString());
        AuchorBean sender = flyItem.sender;
        boolean isMe = false;
        if (sender != null) {

            if(flyItem.type == FlyItem.TYPE_LEVEL_UP){
                avatarView.setImageResource(R.drawable.logo180);
                avatarView.setVerified(2, Integer.MAX_VALUE);
                userNameView.setVisibility(GONE);
                flyTopStarImageView.setVisibility(VISIBLE);
                flyRightStarImageView.setVisibility(VISIBLE);

            }else{
                flyTopStarImageView.setVisibility(GONE);
                flyRightStarImageView.setVisibility(GONE);
                ImageLoader.getInstance().displayImage(sender.avatar, avatarView, BitmapUtils.getHeaderImageOptions());
                avatarView.setVerified(sender.getVerifiedType(), sender.level);
                userNameView.setText(sender.getVerifiedName());
                userNameView.setVisibility(VISIBLE);
            }

            if (!TextUtils.isEmpty(sender.uid) && sender.uid.equals(myUid)) {
                isMe = true;
            }
        }

        // The selected state marks the current user's own messages, so the text view can style
        // them differently.
        flyValueView.setSelected(isMe);

        // Level-up text is built from three coloured pieces (greeting, sender name, new level)
        // instead of using flyItem.text.
        if(flyItem.type == FlyItem.TYPE_LEVEL_UP){
           String leftText = "撒花！恭喜";
            String middleText = sender.getVerifiedName();
            String rightText = "升级到" + sender.level + "级！";;

            SpannableStringBuilder spannableStringBuilder = getSpannableStringBuilder(BaseApplication.getContext(), true, newTextLevelUp, newLevelUpColor, leftText, middleText, rightText);
            flyValueView.setText(spannableStringBuilder);
        } else{
            flyValueView.setText(flyItem.text);
        }
    }

    /**
     * Animates x from containerWidth down to minus the measured width, so the banner starts fully
     * off the right edge and ends fully off the left.
     */
    public void initAnimator(final int containerWidth, int duration, final int lineFraction) {
        LivingLog.d("FlyItem","initAnimator");
        final int start = containerWidth;
        int end = 0 -getMeasuredWidth();

        // Example: a 1080 px container and a 200 px banner give start 1080 and end -200, so 1280
        // px of travel; if that converts to 640 dp, real is 640 * 1000 / 40 = 16000 ms.
        int delta = DisplayUtils.px2dip(start - end);
        // moves at 40 dp per second
        int real = (int) (delta * 1000 / 40.0);
        LivingLog.d("FlyItem","initAnimator: end " + end + ", duration:" + duration+ ", real:" + real);
        animator = ValueAnimator.ofObject(new FloatEvaluator(), start, end);
        animator.setDuration(real);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                FlyItemView.this.setX(x);
                // lineFraction is an x position in the container; once this banner's tail is left
                // of it, there is room for the next banner to start behind it.
                float right = x + FlyItemView.this.getWidth();
                if (right < lineFraction && !passed) {
                    LivingLog.d("FlyItem","animation passed");
                    passed = true;
                    if (onFlyListener != null) {
                        onFlyListener.onPassed(FlyItemView.this);
                    }
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Fires when x reaches the end value; FlyView uses it to return this view to its idle
            // pool.
            @Override
            public void onAnimationEnd(Animator animation) {
                LivingLog.d("FlyItem","animation onAnimationEnd");
                if (onFlyListener!=null)
                onFlyListener.onAnimationEnd(FlyItemView.this);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded only when a listener is set and an item has been shown.
        if (onFlyItemClickListener != null) {
            if (flyItem != null) {
                onFlyItemClickListener.onFlyItemAvatarClick(this);
            }
        }
    }

    public void setOnFlyListener(FlyItemView.onFlyListener onFlyListener) {
        this.onFlyListener = onFlyListener;
    }

    /**
     * Implemented by FlyView: onPassed starts the next item, onAnimationEnd recycles this view.
     */
    public interface onFlyListener {
        void onPassed(FlyItemView itemView);
        void onAnimationEnd(FlyItemView itemView);
    }

    private OnFlyItemClickListener onFlyItemClickListener;

    public void setOnAnimItemClickListener(OnFlyItemClickListener onAnimItemClickListener) {
        this.onFlyItemClickListener = onAnimItemClickListener;
    }

    public interface OnFlyItemClickListener {
        void onFlyItemAvatarClick(FlyItemView item);
    }

    /**
     * Must follow at least one startAnimator, because animator is created there. Removing the
     * listeners stops the animator from moving the view or reporting onAnimationEnd, which would
     * put the view back into FlyView's pool a second time.
     */
    public void clear() {
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        setVisibility(INVISIBLE);
        passed = false;
    }

    String newTextLevelUp = "%s %s %s";
    private int[] newLevelUpColor = {
            R.color.chat_yellow,
            R.color.alpha80_white,
            R.color.chat_yellow};
    StringBuffer stringBuffer = new StringBuffer();
    /**
     * Joins objects with no separators and colours each piece with the colour resource at the same
     * index, so resColorId must be at least as long as objects. Example: pieces of length 5, 3 and
     * 6 get spans [0,5), [5,8) and [8,14).
     */
    public SpannableStringBuilder getSpannableStringBuilder(Context context, boolean withStyle, String resStr, int[] resColorId, String... objects) {
        int objectsLength = objects.length;
        int currLen = 0;
        // The buffer is a shared field, so it is emptied before each build.
        stringBuffer.delete(0, stringBuffer.length());
        for (int i = 0; i < objectsLength; i++) {
            stringBuffer.append(objects[i]);
        }
        SpannableStringBuilder processSpanStr = new SpannableStringBuilder(stringBuffer.toString());
        for (int i = 0; i < objectsLength; i++) {
            // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at a piece's end take that piece's
            // colour.
            processSpanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(resColorId[i])), currLen, currLen + objects[i].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            currLen += objects[i].length();
        }
        return processSpanStr;
    }
}
