/*
 * Plays one large gift animation at a time on top of the view. canAnim starts playback when the
 * view is idle. Gifts whose Android property names an EffectGiftView effect are handed to that
 * view; the rest show a picture that pops in with an overshoot, stays still, then fades out. Each
 * playback takes a new id from mPlayId, and finish callbacks compare against it, so a playback
 * cancelled by clearAnimation cannot end a newer one. When a playback finishes, the view goes idle
 * and, on a later message-loop pass, asks LoadNextBigGiftListener for the next gift.
 */
package com.bralefen.gift.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.animation.CompositeAnimListener;
import com.bralefen.animation.EffectGiftView;
import com.bralefen.animation.core.SimpleListener;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 大礼物（特效礼物）播放区，一次只播放一个：
 * 飞机、跑车、丘比特等工程特效交给EffectGiftView播放，其余特效礼物以大图放大、停留、淡出的方式播放。
 * 播放到停留处回调BigGiftPauseListener（直播端借此截图），播放完毕回调LoadNextBigGiftListener取下一个。
 */
public class BigGiftAnimView extends RelativeLayout {

    private static final String TAG = "gift-anim";

    /**
     * Picture timeline: 500 ms in, 2500 ms still, 500 ms out, 3.5 s in all.
     */
    private static final long PIC_IN_DURATION = 500;
    private static final long PIC_STAY_DURATION = 2500;
    private static final long PIC_OUT_DURATION = 500;

    public interface LoadNextBigGiftListener {
        void loadNextBig(BigGiftAnimView view);
    }

    public interface BigGiftPauseListener {
        void onBigGiftPause();
    }

    private EffectGiftView mEffectGiftView;
    private LoadNextBigGiftListener mLoadNextBigGiftListener;
    private BigGiftPauseListener mPauseListener;

    private View mPicLayout;
    private ImageView mPicView;
    private TextView mPicTitleView;
    private AnimatorSet mPicAnimator;

    /**
     * True from canAnim until the matching finish or a clearAnimation; it alone decides whether
     * canAnim accepts a new gift.
     */
    private boolean mIsAnimating = false;
    //每次播放的序号，清除后旧播放的结束回调不再生效
    private int mPlayId = 0;

    public BigGiftAnimView(Context context) {
        this(context, null);
    }

    public BigGiftAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigGiftAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The picture is a square three fifths of the screen width, for example 1080 * 3 / 5 = 648
        // px on a screen 1080 px wide.
        int picSize = context.getResources().getDisplayMetrics().widthPixels * 3 / 5;

        RelativeLayout picLayout = new RelativeLayout(context);
        // Stays hidden until a picture animation starts; the effect path never shows it.
        picLayout.setVisibility(INVISIBLE);
        LayoutParams layoutLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutLp.addRule(CENTER_IN_PARENT);
        addView(picLayout, layoutLp);

        mPicView = new ImageView(context);
        // A generated id is needed so the title can be placed BELOW the image.
        mPicView.setId(View.generateViewId());
        mPicView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams picLp = new LayoutParams(picSize, picSize);
        picLp.addRule(CENTER_HORIZONTAL);
        picLayout.addView(mPicView, picLp);

        mPicTitleView = new TextView(context);
        mPicTitleView.setTextColor(Color.WHITE);
        mPicTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mPicTitleView.setShadowLayer(2, 1, 1, 0x80000000);
        mPicTitleView.setSingleLine(true);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(BELOW, mPicView.getId());
        titleLp.addRule(CENTER_HORIZONTAL);
        titleLp.topMargin = DisplayUtils.dip2px(8);
        picLayout.addView(mPicTitleView, titleLp);

        mPicLayout = picLayout;
    }

    public void setEffectGiftView(EffectGiftView effectGiftView) {
        mEffectGiftView = effectGiftView;
    }

    public void setLoadNextBigGiftListener(LoadNextBigGiftListener loadNextBigGiftListener) {
        mLoadNextBigGiftListener = loadNextBigGiftListener;
    }

    public void setPauseListener(BigGiftPauseListener pauseListener) {
        mPauseListener = pauseListener;
    }

    /**
     * 空闲时立即开始播放这个大礼物并返回true；正在播放时返回false，由调用方排队
     */
    public boolean canAnim(ChatBean chatBean) {
        // A null message, or one without gift info, is refused with false just as a busy view is,
        // so callers cannot tell these cases apart from the return value.
        if (mIsAnimating || chatBean == null || chatBean.giftInfo == null) {
            return false;
        }
        // The view is marked busy before starting, so any nested call made during startAnim is
        // refused.
        mIsAnimating = true;
        startAnim(chatBean);
        return true;
    }

    private void startAnim(ChatBean chatBean) {
        // The id is captured for the callbacks below; any later start or clearAnimation moves
        // mPlayId on and makes them stale.
        final int playId = ++mPlayId;
        GiftBean giftInfo = chatBean.giftInfo;
        String title = buildTitle(chatBean.sender, giftInfo);
        EffectGiftView.EffectType type = getEffectType(giftInfo);
        LivingLog.d(TAG, "big gift start: " + giftInfo.giftname + ", type:" + type);
        // Falls back to the picture animation when no effect matches or no EffectGiftView was set.
        // The pause listener and the title also go to the effect view.
        if (type != null && mEffectGiftView != null) {
            mEffectGiftView.startAnim(type, new CompositeAnimListener() {
                @Override
                public void onCompositeAnimFinish() {
                    onAnimFinish(playId);
                }
            }, mPauseListener, title);
        } else {
            startPicAnim(playId, getAnimPic(giftInfo), title);
        }
    }

    private void startPicAnim(final int playId, String url, String title) {
        // Clears the previous gift's image so it does not show while the new one loads. With an
        // empty URL the picture stays blank and only the title animates.
        mPicView.setImageDrawable(null);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, mPicView, BitmapUtils.getGifImageOptions());
        }
        mPicTitleView.setText(title);
        // These starting values match the first frame of the in-animation.
        mPicLayout.setAlpha(0);
        mPicLayout.setScaleX(0.3f);
        mPicLayout.setScaleY(0.3f);

        AnimatorSet picIn = new AnimatorSet();
        picIn.playTogether(ObjectAnimator.ofFloat(mPicLayout, "alpha", 0, 1),
                ObjectAnimator.ofFloat(mPicLayout, "scaleX", 0.3f, 1),
                ObjectAnimator.ofFloat(mPicLayout, "scaleY", 0.3f, 1));
        picIn.setInterpolator(new OvershootInterpolator());
        picIn.setDuration(PIC_IN_DURATION);

        // An animator from 0 to 1 that changes nothing on screen; it only holds the picture still
        // for PIC_STAY_DURATION between the in and out steps.
        ValueAnimator stay = ValueAnimator.ofFloat(0, 1);
        stay.setDuration(PIC_STAY_DURATION);
        stay.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Fires once the picture is fully in; the id check skips the callback for a
                // playback that has already been cleared.
                if (mPauseListener != null && playId == mPlayId) {
                    mPauseListener.onBigGiftPause();
                }
            }
        });

        ObjectAnimator picOut = ObjectAnimator.ofFloat(mPicLayout, "alpha", 1, 0);
        picOut.setDuration(PIC_OUT_DURATION);

        mPicAnimator = new AnimatorSet();
        mPicAnimator.playSequentially(picIn, stay, picOut);
        mPicAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPicLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mPicLayout.setVisibility(INVISIBLE);
                onAnimFinish(playId);
            }
        });
        mPicAnimator.start();
    }

    private void onAnimFinish(int playId) {
        // Ignores stale ids and repeated finishes, so the next gift is requested at most once per
        // playback.
        if (playId != mPlayId || !mIsAnimating) {
            return;
        }
        mIsAnimating = false;
        LivingLog.d(TAG, "big gift finish, load next");
        // Posted so the request runs after the current animation callback returns. The idle check
        // skips it if another gift was started in the meantime.
        post(new Runnable() {
            @Override
            public void run() {
                if (!mIsAnimating && mLoadNextBigGiftListener != null) {
                    mLoadNextBigGiftListener.loadNextBig(BigGiftAnimView.this);
                }
            }
        });
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // Bumping the id turns every callback of the playback being cleared, including the effect
        // view's finish callback, into a no-op.
        mPlayId++;
        mIsAnimating = false;
        if (mPicAnimator != null) {
            mPicAnimator.cancel();
            mPicAnimator = null;
        }
        mPicLayout.setVisibility(INVISIBLE);
        if (mEffectGiftView != null) {
            mEffectGiftView.stopAnim();
            mEffectGiftView.clearAnimation();
        }
    }

    private static String buildTitle(AuchorBean sender, GiftBean giftInfo) {
        // A missing sender or gift name leaves that part empty; the fixed separator is kept in
        // every case.
        String name = sender == null ? "" : sender.getVerifiedName();
        String giftName = giftInfo.giftname == null ? "" : giftInfo.giftname;
        return name + " 送出 " + giftName;
    }

    /**
     * 礼物的android属性，送礼消息里在relativeInfo中，礼物列表里在giftInfo中
     */
    private static GiftPropertyAndroid getPropertyAndroid(GiftBean giftInfo) {
        GiftPropertyBean property = null;
        // When both are set, the property inside relativeInfo wins over the gift's own property.
        if (giftInfo.relativeInfo != null && giftInfo.relativeInfo.property != null) {
            property = giftInfo.relativeInfo.property;
        } else if (giftInfo.property != null) {
            property = giftInfo.property;
        }
        return property == null ? null : property.property_android;
    }

    /**
     * 带工程特效的礼物按giftIdentity（plane、car、flower）对应到EffectGiftView的特效，没有对应的返回null
     */
    static EffectGiftView.EffectType getEffectType(GiftBean giftInfo) {
        GiftPropertyAndroid propertyAndroid = getPropertyAndroid(giftInfo);
        if (propertyAndroid == null || TextUtils.isEmpty(propertyAndroid.giftIdentity)) {
            return null;
        }
        for (EffectGiftView.EffectType type : EffectGiftView.EffectType.values()) {
            // Compares each constant's name with the trimmed identity, ignoring case; the first
            // match wins.
            if (type.name().equalsIgnoreCase(propertyAndroid.giftIdentity.trim())) {
                return type;
            }
        }
        return null;
    }

    private static String getAnimPic(GiftBean giftInfo) {
        GiftPropertyAndroid propertyAndroid = getPropertyAndroid(giftInfo);
        // The Android property's picture comes first; otherwise the gift's own animation picture
        // is used.
        if (propertyAndroid != null && !TextUtils.isEmpty(propertyAndroid.pic)) {
            return propertyAndroid.pic;
        }
        return giftInfo.getAnimPic();
    }
}
