/*
 * Drives one lane of the left-side combo gift bar as a small state machine: idle, entering,
 * hitting, waiting and leaving. putInAnimQueue adds hit counts to the combo being shown,
 * staratAnimIfNecessary starts or resumes playback, and each finished animation chains into the
 * next step. After the last queued hit, the lane waits STAY_DURATION, then slides up and fades
 * out, resets, and takes the next combo from the waiting list it shares with the other lane. Red
 * packets go through the same flow but show an amount instead of a hit count.
 */
package com.bralefen.gift.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.animation.core.SimpleListener;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.gift.GiftManager;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 左侧的连送礼物条（头像、昵称、礼物图标、xN连击数）。
 * 一条通道同一时间只展示一个“送礼人+连送ID+礼物”的组合，连击数逐个跳动；
 * 一段时间没有新的连击后移出，再从共享的等待队列里取下一个组合。
 * 红包以礼物的形式到达（giftid为redpacket），用RedPacketView显示金额。
 */
public class LeftGiftAnimView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "gift-anim";

    private static final String GIFT_ID_RED_PACKET = "redpacket";

    /**
     * Timeline per combo: 300 ms slide in, 300 ms per hit, 3 s wait, 300 ms leave. Three hits take
     * about 0.3 + 0.9 + 3 + 0.3 = 4.5 s.
     */
    private static final long ENTER_DURATION = 300;
    private static final long HIT_DURATION = 300;
    private static final long STAY_DURATION = 3000;
    private static final long LEAVE_DURATION = 300;

    /**
     * In the entering, hitting and leaving states an animation is running, and its end listener
     * moves the lane on by itself.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ENTERING = 1;
    private static final int STATE_HITTING = 2;
    private static final int STATE_WAITING = 3;
    private static final int STATE_LEAVING = 4;

    public interface OnAnimItemClickListener {
        void onAvatarViewClick(View avatarView, AuchorBean sender);
    }

    private GoldBorderRoundedImageView avatarView;
    private TextView userNameView;
    private TextView contentView;
    private ImageView giftIconView;
    private RedPacketView redPacketView;
    private TextView hitsView;

    private OnAnimItemClickListener onAnimItemClickListener;

    /**
     * 两条通道共享的等待播放的小礼物
     */
    private List<GiftManager.SimpleGiftInfo> simpleGiftInfos;
    /**
     * 当前通道正在展示的组合，连击数在它的队列里
     */
    private GiftManager.SimpleGiftInfo currentGift;

    private int state = STATE_IDLE;
    /**
     * Set to false by visible(false); no playback starts while it is false.
     */
    private boolean visible = true;
    private Animator runningAnimator;

    /**
     * Posted when the hits run out. It is removed again if a new hit arrives during the wait or
     * the lane resets.
     */
    private Runnable leaveRunnable = new Runnable() {
        @Override
        public void run() {
            startLeave();
        }
    };

    public LeftGiftAnimView(Context context) {
        super(context);
        init(context);
    }

    public LeftGiftAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftGiftAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View root = inflate(context, R.layout.left_gift_anim_view, this);
        avatarView = (GoldBorderRoundedImageView) root.findViewById(R.id.left_gift_avatar);
        userNameView = (TextView) root.findViewById(R.id.left_gift_username);
        contentView = (TextView) root.findViewById(R.id.left_gift_content);
        giftIconView = (ImageView) root.findViewById(R.id.left_gift_icon);
        redPacketView = (RedPacketView) root.findViewById(R.id.left_gift_redpacket);
        hitsView = (TextView) root.findViewById(R.id.left_gift_hits);
        avatarView.setOnClickListener(this);
        setVisibility(INVISIBLE);
    }

    public void setOnAnimItemClickListener(OnAnimItemClickListener onAnimItemClickListener) {
        this.onAnimItemClickListener = onAnimItemClickListener;
    }

    public void setSimpleGiftInfo(List<GiftManager.SimpleGiftInfo> simpleGiftInfos) {
        this.simpleGiftInfos = simpleGiftInfos;
    }

    /**
     * 通道空闲，或正在展示同一组合（且还没开始移出）时可以接收这条礼物
     */
    public boolean canAnim(ChatBean chatBean) {
        // An idle lane accepts any gift.
        if (currentGift == null) {
            return true;
        }
        // A leaving lane refuses even a matching gift, so no hits are added to a combo that is
        // being removed.
        return state != STATE_LEAVING && currentGift.isMatch(chatBean);
    }

    public void putInAnimQueue(ChatBean chatBean) {
        if (chatBean == null || chatBean.giftInfo == null) {
            return;
        }
        // The first message fixes the combo's sender and gift, and later ones only add hits, so
        // canAnim must be checked first or hits land on the wrong combo.
        if (currentGift == null) {
            currentGift = new GiftManager.SimpleGiftInfo(chatBean.sender, chatBean.giftInfo);
        }
        // A gift with no relative info counts as one hit; otherwise repeatNum is passed to addHits
        // unchanged.
        int repeatNum = chatBean.giftInfo.relativeInfo == null ? 1 : chatBean.giftInfo.relativeInfo.repeatNum;
        currentGift.addHits(repeatNum);
    }

    public void staratAnimIfNecessary() {
        // Nothing starts while the lane is hidden. visible(true) does not restart playback by
        // itself, so a later call to this method is needed.
        if (!visible) {
            return;
        }
        // With no current combo this takes the next waiting one; if there is none either, the lane
        // stays idle.
        if (currentGift == null && !pollWaitingGift()) {
            return;
        }
        switch (state) {
            case STATE_IDLE:
                startEnter();
                break;
            case STATE_WAITING:
                // During the waiting pause a new hit cancels the pending leave and plays at once.
                removeCallbacks(leaveRunnable);
                playNextHit();
                break;
            default:
                //入场、连击、移出的动画结束后会自己取下一个
                break;
        }
    }

    private boolean pollWaitingGift() {
        if (simpleGiftInfos == null || simpleGiftInfos.isEmpty()) {
            return false;
        }
        currentGift = simpleGiftInfos.remove(0);
        LivingLog.d(TAG, "poll waiting gift: " + currentGift);
        return true;
    }

    private void startEnter() {
        state = STATE_ENTERING;
        bindView(currentGift);
        hitsView.setVisibility(INVISIBLE);
        setTranslationY(0);
        setAlpha(1);
        setVisibility(VISIBLE);
        // Slides in from its own width to the left, or from a full screen width when getWidth() is
        // still 0 before the first layout.
        float fromX = getWidth() > 0 ? -getWidth() : -getResources().getDisplayMetrics().widthPixels;
        ObjectAnimator enter = ObjectAnimator.ofFloat(this, "translationX", fromX, 0);
        enter.setDuration(ENTER_DURATION);
        enter.setInterpolator(new DecelerateInterpolator());
        enter.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playNextHit();
            }
        });
        startAnimator(enter);
    }

    private void playNextHit() {
        // A null hit, whether from an empty queue or no combo, starts the waiting pause that ends
        // in leaveRunnable.
        Integer hit = currentGift == null ? null : currentGift.poll();
        if (hit == null) {
            state = STATE_WAITING;
            postDelayed(leaveRunnable, STAY_DURATION);
            return;
        }
        state = STATE_HITTING;
        if (isRedPacket(currentGift.giftInfo)) {
            hitsView.setVisibility(INVISIBLE);
        } else {
            hitsView.setVisibility(VISIBLE);
            // Shows at least x1, so a hit value of 0 or less still reads x1.
            hitsView.setText("x" + Math.max(hit, 1));
        }
        AnimatorSet hitAnimator = new AnimatorSet();
        // Each hit pops the number from 1.8 times its size back to normal.
        hitAnimator.playTogether(ObjectAnimator.ofFloat(hitsView, "scaleX", 1.8f, 1f),
                ObjectAnimator.ofFloat(hitsView, "scaleY", 1.8f, 1f));
        hitAnimator.setDuration(HIT_DURATION);
        hitAnimator.setInterpolator(new OvershootInterpolator());
        hitAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains straight to the next queued hit, so hits added during this animation play
                // one after another.
                playNextHit();
            }
        });
        startAnimator(hitAnimator);
    }

    private void startLeave() {
        state = STATE_LEAVING;
        AnimatorSet leave = new AnimatorSet();
        // Moves up by its own height while fading to transparent.
        leave.playTogether(ObjectAnimator.ofFloat(this, "translationY", 0, -getHeight()),
                ObjectAnimator.ofFloat(this, "alpha", 1f, 0f));
        leave.setDuration(LEAVE_DURATION);
        leave.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // reset clears the current combo and returns to idle before staratAnimIfNecessary
                // looks for the next waiting one.
                reset();
                staratAnimIfNecessary();
            }
        });
        startAnimator(leave);
    }

    private void startAnimator(Animator animator) {
        // Only the latest animator is kept, so reset has it to cancel.
        runningAnimator = animator;
        animator.start();
    }

    private void bindView(GiftManager.SimpleGiftInfo giftInfo) {
        AuchorBean sender = giftInfo.sender;
        GiftBean gift = giftInfo.giftInfo;
        if (sender != null) {
            ImageLoader.getInstance().displayImage(sender.avatar, avatarView, BitmapUtils.getHeaderImageOptions());
            avatarView.setVerified(sender.getVerifiedType(), sender.level);
            userNameView.setText(sender.getVerifiedName());
        } else {
            avatarView.setImageDrawable(null);
            userNameView.setText("");
        }
        if (isRedPacket(gift)) {
            contentView.setText("发了一个红包");
            giftIconView.setVisibility(INVISIBLE);
            redPacketView.setVisibility(VISIBLE);
            // The amount is truncated to an int for display.
            redPacketView.setAmount((int) gift.amount);
        } else {
            contentView.setText("送了一个" + (gift.giftname == null ? "" : gift.giftname));
            redPacketView.setVisibility(GONE);
            giftIconView.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(gift.icon, giftIconView, BitmapUtils.getGifImageOptions());
        }
    }

    private static boolean isRedPacket(GiftBean gift) {
        return gift != null && GIFT_ID_RED_PACKET.equals(gift.giftid);
    }

    /**
     * 停止动画，回到空闲状态
     */
    private void reset() {
        removeCallbacks(leaveRunnable);
        if (runningAnimator != null) {
            // Listeners are removed before cancel, because a cancelled animator still reports its
            // end and would otherwise chain into the next step.
            runningAnimator.removeAllListeners();
            runningAnimator.cancel();
            runningAnimator = null;
        }
        currentGift = null;
        state = STATE_IDLE;
        // Hides the lane and puts translation and alpha back to their rest values for the next
        // enter.
        setVisibility(INVISIBLE);
        setTranslationX(0);
        setTranslationY(0);
        setAlpha(1);
    }

    /**
     * Drops the current combo and its queued hits; the shared waiting list is left as it is.
     */
    public void clear() {
        reset();
    }

    public void visible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            reset();
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the sender of the combo currently shown; clicks while the lane is idle are
        // ignored.
        if (v == avatarView && onAnimItemClickListener != null && currentGift != null) {
            onAnimItemClickListener.onAvatarViewClick(avatarView, currentGift.sender);
        }
    }
}
