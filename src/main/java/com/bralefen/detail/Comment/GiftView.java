/*
 * Shows a panel that slides up from the bottom, lets the signed-in user pick a gift or red packet
 * for a receiver, and sends gifts to the wallet service while keeping a local balance. The gift
 * list comes from GiftListManager and is cut into pages of ten for GiftPagerView. The pager calls
 * back into selectGift, reset and unSelectGift, which fill giftBurstsBean with the current gift,
 * repeat id, repeat count and last send time. Repeatable gifts sent within BURSTS_TIME of each
 * other form one burst, and the CountDownTimer's finish reports the total through
 * OnGiftCallBack.sendCountResult. Callers set the feed id, type and anchor uid before sends or red
 * packets work. After onDestroy, isContextFinished makes every async callback return early.
 */
package com.bralefen.detail.Comment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.engine.utils.HttpEncryptUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.redpacket.RedPacketManager;
import com.bralefen.redpacket.SendRedPacketResultBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ViewPagerDotIndicator;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Panel view that acts as the pager's selection and reset listener and handles its own clicks; it
 * is also registered on EventBus for charge and red packet results.
 */
public class GiftView extends RelativeLayout implements View.OnClickListener, GiftPagerView.GiftSelectCallBack, GiftPagerView.ResetSelectGiftCallBack
{
    /**
     * type chooses the recharge flow, which receivers may get red packets, and which uid goes into
     * generateRepeatId; TYPE_DETAIL is the default.
     */
    public static final int TYPE_DETAIL = 1;
    public static final int TYPE_LIVE = 2;

    /**
     * Burst window in milliseconds; a repeatable gift sent no more than 3000 ms after the previous
     * send joins the same burst, and the countdown timer runs for this long.
     */
    public static final int BURSTS_TIME = 3000;

    /**
     * Set to null by onDestroy; isContextFinished treats a null context as finished.
     */
    private Context mContext = null;

    /**
     * Set true by onDestroy and false again by init(Context); while true every async callback
     * returns without touching the view.
     */
    private boolean mDestroy = false;

    /**
     * 1 : detail
     * 2 : live
     */
    private int type = TYPE_DETAIL;

    private View mRechargeLayout;
    private TextView mAccountTv;
    private GiftPagerView mGiftPagerView;
    private ViewPagerDotIndicator mIndicator;
    private GiftBurstView mGiftBurstView;
    private TextView mSendTv;

    /**
     * Pages of gifts with at most ten per page, starting as two empty pages; updateDataList clears
     * and refills the inner lists in place and only ever adds pages.
     */
    private List<List<GiftBean>> list = null;

    /**
     * Balance shown in mAccountTv: first the cached value from WalletManager, then the server
     * value from getAccount, then lowered by the gift price after each successful send.
     */
    private AtomicLong mAccount = new AtomicLong(0);

    /**
     * In detail mode only this uid may receive a red packet, and it is also the second uid in
     * generateRepeatId.
     */
    private String mAnchorUid = "";
    /**
     * Set by show and showRedPacketPopup; beginSendGift reads its uid, so show must run before a
     * gift can be sent.
     */
    private AuchorBean mReceiverGiftAuchor;
    private String mFeedId;
    private int mWatchersCount;
    private RedPacketManager mRedPacketManager = null;

    private Http mHttp;

    private CustomDialog mDialogAccount = null;

    /**
     * Stops getGiftList from starting a second request; cleared on failure or when the context has
     * finished, but it stays true after a success, so later calls do nothing.
     */
    private boolean mIsGetList = false;

    /**
     * 获取礼物列表是否成功
     */
    private boolean getListSuccess = false;

    /**
     * Ensures the cached list is drawn at most once, and stops the failure toast once cached gifts
     * are on screen.
     */
    private boolean mUsedCached = false;

    /**
     * Shared burst state: the selected gift and its id, the current repeatId, how many sends the
     * burst holds, and when the last one went out.
     */
    private GiftBurstsBean giftBurstsBean = new GiftBurstsBean();

    /**
     * Countdown for the active burst; it is replaced on every repeatable send and set to null by
     * reset and when a different gift is chosen.
     */
    private CountDownTimer timer = null;

    /**
     * Host hooks: show and dismiss follow the panel animations, sendGiftSuccess fires once per
     * confirmed send, and sendCountResult fires once per finished burst, or at once for a gift
     * that cannot be repeated.
     */
    public interface OnGiftCallBack
    {
        void dismiss();

        void show();

        void sendGiftSuccess(ChatBean chatBean);

        /**
         * 连送的结果，最终发生的数量，repeatId，和最后一个发送的礼物的 chatBean
         * @param giftBean
         * @param repeatNum
         * @param repeatId
         * @param chatBean
         */
        void sendCountResult(GiftBean giftBean, int repeatNum, String repeatId, ChatBean chatBean);
    }

    private OnGiftCallBack mGiftCallBack = null;

    /**
     * While a finger is on the panel, this controller is told to stop scrolling and not to
     * intercept touches.
     */
    private ScrollController mScrollController = null;

    private ObjectAnimator mShowAnimation = null;
    private ObjectAnimator mHiddenAnimation = null;
    /**
     * Press feedback played on the send button or the burst circle.
     */
    private Animation mScaleAnim = null;

    public GiftView(Context context) {
        super(context);
        initView(context);
    }

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Only restores the context and clears mDestroy; the EventBus registration done in initView is
     * not repeated here.
     */
    public void init(Context context)
    {
        mContext = context;
        mDestroy = false;
    }

    /**
     * Inflates the layout, wires the listeners and animations, then starts the gift list fetch and
     * balance refresh at construction.
     */
    private void initView(Context context){
        mContext = context;
        setBackgroundResource(android.R.color.transparent);
        inflate(context, R.layout.layout_gift,this);
        mRechargeLayout = findViewById(R.id.layout_recharge);
        mAccountTv = (TextView) findViewById(R.id.tv_text_num);
        mGiftPagerView = (GiftPagerView) findViewById(R.id.gift_pager_view);
        mIndicator = (ViewPagerDotIndicator) findViewById(R.id.indicator);
        // Dot size is half the indicator height and spacing is twice it; the count starts at 0
        // until the pager reports its pages.
        mIndicator.setIndicatorShape(GiftUtils.getIndicatorHeight() / 2, GiftUtils.getIndicatorHeight() * 2);
        mIndicator.setCurrentIndexAndCount(0, 0);
        mSendTv = (TextView) findViewById(R.id.tv_send);
        // Send stays disabled until selectGift accepts a gift.
        mSendTv.setEnabled(false);
        mGiftBurstView = (GiftBurstView) findViewById(R.id.circle_burst_view);
        mGiftBurstView.setOnClickListener(this);
        mRechargeLayout.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
        list = new ArrayList<List<GiftBean>>(2);
        list.add(new ArrayList<GiftBean>());
        list.add(new ArrayList<GiftBean>());
        // Binds the two empty pages so the pager has data before any list arrives.
        mGiftPagerView.bundleData(list);
        mGiftPagerView.setGiftCallBack(this);
        mGiftPagerView.setResetSelectGiftCallBack(this);
        mGiftPagerView.setIndicatorSelectedCallback(mIndicatorSelectedCallback);
        // Clicks on the panel itself reach the default branch of onClick and close it.
        setOnClickListener(this);
        // The panel starts hidden; the show animator makes it visible.
        setVisibility(INVISIBLE);
        // Registering only when absent avoids a second registration; events arrive in the
        // onEventMainThread methods.
        if (!EventBusManager.isRegistered(this)) {
            EventBusManager.register(this);
        }

        initAnimation();

        mHttp = new Http();

        getGiftList();
        updateAccount();
    }

    /**
     * Returns true after onDestroy or with a null context; for an Activity it uses isDestroyed on
     * API 17 and up and isFinishing below that; any other context counts as live.
     */
    private boolean isContextFinished()
    {
        if (mDestroy || mContext == null)
        {
            return true;
        }

        if (mContext instanceof Activity)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return ((Activity)mContext).isDestroyed();
            } else {
                return ((Activity)mContext).isFinishing();
            }
        }

        return false;
    }

    /**
     * 显示送礼界面
     * @param auchor 获取礼物的人
     */
    public void show(AuchorBean auchor)
    {
        if (auchor == null || TextUtils.isEmpty(auchor.uid))
        {
            return;
        }

        if (isContextFinished())
        {
            return;
        }

        if (!UserUtils.isLogin())
        {
            Intent intent = new Intent(mContext, LoginAndRegisterActivity.class);
            mContext.startActivity(intent);
        }
        else
        {
            if (TextUtils.equals(UserUtils.getUserId(), auchor.uid))
            {
                ToastUtils.showToast(BaseApplication.getContext(), "不能给自己送礼物哦");
            }
            else
            {
                mReceiverGiftAuchor = auchor;
                // Retries the list fetch, which only starts again if the last attempt failed.
                if (!getListSuccess)
                {
                    getGiftList();
                }
                // Animates only when the panel is not yet visible, so calling show again while it
                // is open just switches the receiver.
                if (getVisibility() != VISIBLE)
                {
                    // Refreshes the balance each time the panel opens, from the cache first and
                    // then from the server.
                    updateAccount();
                    mShowAnimation.start();
                    if (mGiftCallBack != null)
                    {
                        mGiftCallBack.show();
                    }
                }
            }
        }
    }

    /**
     * Both translators move between the popup height and 0: showing takes 100 ms with deceleration
     * and hiding takes 50 ms. With CycleInterpolator(1), the press scale runs one sine cycle in
     * 150 ms, so the size goes 1.0 to 0.9, then about 1.1, then back to 1.0.
     */
    private void initAnimation()
    {
        mShowAnimation = ObjectAnimator.ofFloat(this, "translationY", new float[]{GiftUtils.getGiftPopupHeight(), 0});
        mShowAnimation.setDuration(100);
        mShowAnimation.setInterpolator(new DecelerateInterpolator());
        mShowAnimation.addListener(mShowListener);

        mHiddenAnimation = ObjectAnimator.ofFloat(this, "translationY", new float[]{0, GiftUtils.getGiftPopupHeight()});
        mHiddenAnimation.setDuration(50);
        mHiddenAnimation.addListener(mHiddenListener);

        mScaleAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnim.setInterpolator(new CycleInterpolator(1.0f));
        mScaleAnim.setDuration(150);
    }

    /**
     * Makes the panel visible when the slide-in starts so it is drawn while it moves; the end
     * handler sets it again only while the context is live.
     */
    private Animator.AnimatorListener mShowListener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationStart(Animator animation)
        {
            setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            if (!isContextFinished())
            {
                setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
    };

    /**
     * Keeps the panel visible during the slide-out. At the end, if the context is still live, it
     * hides the panel, clears the pager selection and tells the host it closed.
     */
    private Animator.AnimatorListener mHiddenListener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationStart(Animator animation)
        {
            setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            if (!isContextFinished())
            {
                setVisibility(INVISIBLE);

                if (mGiftPagerView != null)
                {
                    mGiftPagerView.reset();
                }

                if (mGiftCallBack != null)
                {
                    mGiftCallBack.dismiss();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
    };

    /**
     * Passes the pager's current page and page count to the dot indicator.
     */
    private GiftPagerView.IndicatorSelectedCallback mIndicatorSelectedCallback = new GiftPagerView.IndicatorSelectedCallback() {
        @Override
        public void select(int index, int pagerCount) {
            if (!isContextFinished() && mIndicator != null)
            {
                mIndicator.setCurrentIndexAndCount(index, pagerCount);
            }
        }
    };

    /**
     * Starts the hide animation only when the panel is not already INVISIBLE; the red packet
     * dialog is hidden in either case.
     */
    public void dismiss()
    {
        if (getVisibility() != INVISIBLE)
        {
            mHiddenAnimation.start();
        }
        if (mRedPacketManager != null)
        {
            mRedPacketManager.hiddenSendRedPacketDialog();
        }
    }

    public boolean isShowing()
    {
        return getVisibility() == VISIBLE;
    }

    /**
     * Called by the pager when the selection is reset, and after list refreshes. Calling onFinish
     * before cancel makes a running burst report its count and brings the send button back, which
     * cancel alone would not do; the burst state is cleared only after that report has used it.
     */
    @Override
    public void reset() {
        if (timer != null)
        {
            timer.onFinish();
            timer.cancel();
            timer = null;
        }
        giftBurstsBean.giftBean = null;
        giftBurstsBean.lastSendTime = 0;
        giftBurstsBean.giftid = "";
        giftBurstsBean.repeatCount = 0;
        giftBurstsBean.repeatId = "";
        mSendTv.setEnabled(false);
    }

    /**
     * A red packet opens its popup. A gift first needs a live context and a feed id, then enables
     * send. Any other kind shows an upgrade toast. A null bean is ignored.
     */
    @Override
    public void selectGift(GiftBean bean) {
        if (bean != null)
        {
            if (bean.isRedPacket())
            {
                showRedPacketPopup(mReceiverGiftAuchor);
            }
            else if (bean.isGift())
            {
                if (isContextFinished()) {
                    ToastUtils.showToast(BaseApplication.getContext(), "直播已结束，无法送礼物");
                    dismiss();
                    return;
                }
                if (TextUtils.isEmpty(mFeedId)) {
                    ToastUtils.showToast(BaseApplication.getContext(), "直播间信息获取失败，请稍后重试");
                    return;
                }
                mSendTv.setEnabled(true);

                // Choosing a different gift closes the old burst first. For example, after two
                // quick sends of gift B, choosing A runs B's onFinish, which reports B with count
                // 2, and only then switches the state to A with a new id and count 0. Choosing the
                // same gift again keeps the running burst.
                if (!TextUtils.equals(giftBurstsBean.giftid, bean.giftid))
                {
                    if (timer != null)
                    {
                        timer.onFinish();
                        timer.cancel();
                        timer = null;
                    }

                    giftBurstsBean.giftid = bean.giftid;
                    giftBurstsBean.giftBean = bean;
                    giftBurstsBean.repeatId = generateRepeatId();
                    giftBurstsBean.repeatCount = 0;
                    giftBurstsBean.lastSendTime = 0;
                }
            }
            else
            {
                ToastUtils.showToast(BaseApplication.getContext(), "暂不支持的礼物类型，请升级到最新版！");
            }
        }
    }

    /**
     * Only disables send; the burst state and its timer keep running.
     */
    @Override
    public void unSelectGift() {
        mSendTv.setEnabled(false);
    }

    /**
     * Needs a feed id and a FragmentActivity context, and builds a new RedPacketManager on each
     * call. Live mode lets any receiver get a packet; detail mode allows only the anchor uid and
     * logs a click event either way.
     */
    private void showRedPacketPopup(AuchorBean auchor)
    {
        if (TextUtils.isEmpty(mFeedId))
        {
            ToastUtils.showToast(BaseApplication.getContext(), "正在获取直播信息中，请稍后重试");
            return;
        }

        if (isContextFinished())
        {
            return;
        }

        if (mContext instanceof FragmentActivity)
        {
            mReceiverGiftAuchor = auchor;
            mRedPacketManager = new RedPacketManager((FragmentActivity)mContext, mFeedId);
            mRedPacketManager.setCurrentWatcherCount(mWatchersCount);
            // Red packet successes go to the host through the same sendGiftSuccess hook as gifts.
            mRedPacketManager.setSendGiftSuccessCallBack(new GiftListView.SendGiftSuccessCallBack() {
                @Override
                public void sendGiftSuccess(ChatBean chatBean) {
                    if (mGiftCallBack != null)
                    {
                        mGiftCallBack.sendGiftSuccess(chatBean);
                    }
                }
            });
            if (type == TYPE_LIVE)
            {
                mRedPacketManager.showSendRedPacketDialog(mReceiverGiftAuchor, type);
            }
            else
            {
                if (TextUtils.equals(mAnchorUid, mReceiverGiftAuchor.uid))
                {
                    mRedPacketManager.showSendRedPacketDialog(mReceiverGiftAuchor, type);
                }
                else
                {
                    ToastUtils.showToast(BaseApplication.getContext(), "亲，只能给主播送红包哦");
                }
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_readpacket_click");
            }
        }
    }

    public String generateRepeatId()
    {
        String uid;
        if (type == TYPE_LIVE)
        {
            uid = UserUtils.getUserId();
        }
        else
        {
            uid = mAnchorUid;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 4; i++)
        {
            stringBuilder.append((int)(Math.random() * 10));
        }

        return "@" + UserUtils.getUserId() + uid + mFeedId + System.currentTimeMillis() + stringBuilder.toString();
    }

    /**
     * The send button and the burst circle share one send path and differ only in their analytics
     * event; clicks on the panel itself and on any other view close it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.layout_recharge:
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_btn_click");
                doRecharge();
                break;
            case R.id.tv_send:
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_send_click");
                clickSendGiftEvent(v);
                break;
            case R.id.circle_burst_view:
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_send_burst_click");
                clickSendGiftEvent(v);
                break;
            case R.id.layout_root:
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    /**
     * Detail mode opens the payment screen directly; live mode asks first with a tip dialog; any
     * other type does nothing.
     */
    private void doRecharge()
    {
        if (type == TYPE_DETAIL) {
            Intent intent = new Intent(mContext, PaymentActivity.class);
            mContext.startActivity(intent);
        } else if (type == TYPE_LIVE) {
            showAuchorRechargeTipDialog();
        }
    }

    /**
     * A charge result from EventBus reloads the balance from the cache and then the server.
     */
    public void onEventMainThread(ChargeResult chargeResult) {
        updateAccount();
    }

    /**
     * A red packet send result closes the panel.
     */
    public void onEventMainThread(SendRedPacketResultBean result)
    {
        dismiss();
    }

    /**
     * Passes the count to an existing red packet manager; a manager built later gets it in
     * showRedPacketPopup.
     */
    public void setCurrentWatcherCount(int watcherCount)
    {
        mWatchersCount = watcherCount;
        if (mRedPacketManager != null)
        {
            mRedPacketManager.setCurrentWatcherCount(mWatchersCount);
        }
    }

    public void setFeedId(String feedid)
    {
        mFeedId = feedid;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setAnchorUid(String uid)
    {
        mAnchorUid = uid;
    }

    /**
     * Starts at most one list request at a time; the callback below can get a cached list, a
     * server list, or a failure.
     */
    private void getGiftList()
    {
        if (!mIsGetList)
        {
            mIsGetList = true;
            GiftListManager.getInstance().updateGiftList(new GiftListManager.GetListCallBack() {
                @Override
                public void success(List<GiftBean> giftBeanList, boolean isChanged) {
                    if (isContextFinished())
                    {
                        mIsGetList = false;
                        return;
                    }

                    // A null list changes nothing. An empty list marks the load as failed and
                    // clears any burst. A non-empty list marks success and points the selected
                    // gift at the new bean with the same id, or clears the burst if that id is
                    // gone.
                    if (giftBeanList != null)
                    {
                        if (giftBeanList.size() == 0)
                        {
                            getListSuccess = false;

                            reset();
                        }
                        else
                        {
                            getListSuccess = true;

                            if (!TextUtils.isEmpty(giftBurstsBean.giftid))
                            {
                                boolean isContianing = false;

                                for (GiftBean bean : giftBeanList)
                                {
                                    if (TextUtils.equals(giftBurstsBean.giftid, bean.giftid))
                                    {
                                        isContianing = true;
                                        giftBurstsBean.giftBean = bean;
                                        break;
                                    }
                                }

                                if (!isContianing)
                                {
                                    reset();
                                }
                            }
                        }

                        // Pages are redrawn only when the manager reports a change, which is also
                        // the only way an empty server list clears the shown pages.
                        if (isChanged)
                        {
                            updateDataList(giftBeanList);
                        }
                    }
                }

                @Override
                public void cached(List<GiftBean> giftBeanList) {
                    if (isContextFinished())
                    {
                        return;
                    }

                    // The cached list is drawn once and only when it is not empty; later cached
                    // calls are ignored.
                    if (!mUsedCached) {
                        if (giftBeanList != null && giftBeanList.size() != 0) {
                            mUsedCached = true;
                            updateDataList(giftBeanList);
                        }
                    }
                }

                @Override
                public void failed() {
                    if (isContextFinished())
                    {
                        return;
                    }

                    // Clearing the flag allows a retry from show. The error toast appears only
                    // while the panel is open and no cached list is on screen.
                    mIsGetList = false;
                    if (isShowing() && !mUsedCached) {
                        ToastUtils.showToast(BaseApplication.getContext(), GiftConstant.GIFT_LIST_GET_FAILED);
                    }
                }
            });
        }
    }

    /**
     * Draws the gift pages. An empty input empties every page. Otherwise the page count is the
     * size divided by ten, rounded up: 23 gifts give 2 plus 1 for the remaining 3, so three pages
     * with 10, 10 and 3 gifts, and pages are added when needed.
     */
    private void updateDataList(List<GiftBean> giftBeanList)
    {
        if (giftBeanList.size() == 0)
        {
            int listCount = list.size();
            for (int i = 0; i < listCount; i++)
            {
                List<GiftBean> giftBeans = list.get(i);
                if (giftBeans != null)
                {
                    giftBeans.clear();
                }
            }
            mGiftPagerView.bundleData(list);
        }
        else
        {
            int count = giftBeanList.size() / 10 + (giftBeanList.size() % 10 > 0 ? 1 : 0);

            if (count > list.size())
            {
                for (int i = list.size(); i < count; i++) {
                    list.add(new ArrayList<GiftBean>());
                }
            }

            for (int i = 0; i < count; i++)
            {
                List<GiftBean> beanList = new ArrayList<GiftBean>(10);
                int j = 0;
                while (j < 10 && i * 10 + j < giftBeanList.size()) {
                    beanList.add(giftBeanList.get(i * 10 + j));
                    j++;
                }

                list.get(i).clear();
                list.get(i).addAll(beanList);
            }

            mGiftPagerView.bundleData(list);
        }
    }

    /**
     * Cancels any running countdown and starts a fresh 3000 ms one with 100 ms ticks, so the burst
     * window always counts from the latest tap. During the countdown the burst circle replaces the
     * send button.
     */
    private void beginTimer()
    {
        if (timer != null)
        {
            timer.cancel();
        }
        timer = new CountDownTimer(BURSTS_TIME, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGiftBurstView.setVisibility(View.VISIBLE);
                // Shows the time left in tenths of a second; 2450 ms left shows "24".
                mGiftBurstView.setText(millisUntilFinished / 100 + "");
                mSendTv.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                mGiftBurstView.setVisibility(View.GONE);
                mSendTv.setVisibility(View.VISIBLE);

                // Reports a burst only if at least one send was counted; building the chat bean
                // here uses the current repeatId. Setting the count to zero afterwards stops a
                // second report when reset calls onFinish again.
                if (mGiftCallBack != null && giftBurstsBean.giftBean != null && giftBurstsBean.repeatCount >= 1)
                {
                    ChatBean chatBean = generateChatBean(giftBurstsBean.giftBean, giftBurstsBean.repeatCount);
                    mGiftCallBack.sendCountResult(giftBurstsBean.giftBean, giftBurstsBean.repeatCount, giftBurstsBean.repeatId, chatBean);
                    giftBurstsBean.repeatCount = 0;
                }
            }
        };
        mGiftBurstView.setVisibility(View.VISIBLE);
        // "30" is BURSTS_TIME divided by the 100 ms tick, which matches what the first tick shows.
        mGiftBurstView.setText("30");
        mSendTv.setVisibility(View.GONE);
        timer.start();
    }

    /**
     * Needs a feed id and a selected gift. Checks the local balance against the price before
     * sending, and opens the low-balance dialog when the balance is 0 or below the price.
     */
    private void clickSendGiftEvent(View view)
    {
        if (TextUtils.isEmpty(mFeedId)) {
            ToastUtils.showToast(BaseApplication.getContext(), "直播间信息获取失败，请稍后重试");
            return;
        }

        if (!TextUtils.isEmpty(giftBurstsBean.giftid) && giftBurstsBean.giftBean != null) {
            if (mAccount.get() == 0) {
                showNoEnoughBalanceDialog();
            } else if (giftBurstsBean.giftBean.getPrice() > mAccount.get()) {
                showNoEnoughBalanceDialog();
            }
            else
            {
                // For a repeatable gift only a tap on the burst circle plays the press animation;
                // for any other gift the tapped view plays it.
                if (giftBurstsBean.giftBean.isSupportRepeatSendGift())
                {
                    if (view.getId() == R.id.circle_burst_view)
                    {
                        view.clearAnimation();
                        view.startAnimation(mScaleAnim);
                    }
                }
                else
                {
                    view.clearAnimation();
                    view.startAnimation(mScaleAnim);
                }
                beginSendGift(giftBurstsBean.giftBean);
            }
        } else {
            ToastUtils.showToast(BaseApplication.getContext(), "请选中礼物");
        }
    }

    /**
     * Posts one gift send. dcsn is the sender id, the receiver id and the current time in ms
     * joined together. giftjson carries the gift's property data, plus repeatId and repeatNum for
     * repeatable gifts.
     */
    private void beginSendGift(final GiftBean giftBean)
    {
        HashMap<String, Object> parmas = new HashMap<String, Object>();
        parmas.put("sender", UserUtils.getUserId());
        parmas.put("receiver", mReceiverGiftAuchor.uid);
        parmas.put("feedid", mFeedId);
        parmas.put("giftid", giftBean.giftid);
        parmas.put("dcsn", UserUtils.getUserId() + mReceiverGiftAuchor.uid + System.currentTimeMillis());

        try
        {
            JSONObject property = new JSONObject();
            // repeatGift is always sent; the two effect flags are added only when they equal 1,
            // and the platform property blocks only when they are present.
            property.put("repeatGift", giftBurstsBean.giftBean.repeatGift());

            int effect = giftBurstsBean.giftBean.effectGift();
            if (effect == 1)
            {
                property.put("effectGift", effect);
            }
            int pngEffect = giftBurstsBean.giftBean.effectPngGift();
            if (pngEffect == 1)
            {
                property.put("effectPngGift", pngEffect);
            }

            GiftPropertyBean giftPropertyBean = giftBurstsBean.giftBean.property;
            if (giftPropertyBean != null)
            {
                GiftPropertyAndroid propertyAndroid = giftPropertyBean.property_android;
                if (propertyAndroid != null)
                {
                    property.put("property_android", propertyAndroid.toJSON());
                }

                GiftPropertyAndroid giftPropertyIos = giftPropertyBean.property_ios;
                if (giftPropertyIos != null)
                {
                    property.put("property_ios", giftPropertyIos.toJSON());
                }
            }

            JSONObject giftPropertyJsonObject = new JSONObject();
            // A gap of more than BURSTS_TIME since the last send starts a new burst with count 1
            // and a new id; otherwise the count grows. Taps at 0, 1200 and 2500 ms give counts 1,
            // 2 and 3, and a tap at 6000 ms starts over at 1. Because lastSendTime starts at 0,
            // the first tap always starts a burst.
            if (giftBurstsBean.giftBean.isSupportRepeatSendGift())
            {
                if (System.currentTimeMillis() - giftBurstsBean.lastSendTime > BURSTS_TIME)
                {
                    giftBurstsBean.repeatCount = 1;
                    giftBurstsBean.repeatId = generateRepeatId();
                }
                else
                {
                    giftBurstsBean.repeatCount++;
                }
                giftBurstsBean.lastSendTime = System.currentTimeMillis();

                giftPropertyJsonObject.put("repeatId", giftBurstsBean.repeatId);
                giftPropertyJsonObject.put("repeatNum", giftBurstsBean.repeatCount);
                // Each repeatable send restarts the countdown, so a burst ends 3000 ms after its
                // last tap.
                beginTimer();
            }
            giftPropertyJsonObject.put("property", property);
            parmas.put("giftjson", giftPropertyJsonObject.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Keeps this tap's count for the response, since later taps change the shared count before
        // the reply arrives.
        final int repeatCount = giftBurstsBean.repeatCount;

        if (mHttp == null)
        {
            mHttp = new Http();
        }

        mHttp.postEncrypt(HttpConstant.WALLET.SendGift, parmas, new HttpCallBack(){
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                if (isContextFinished())
                {
                    return;
                }
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_send_success");
                int errno = -1;
                String errmsg = "";

                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.data))
                {
                    // The response body is Base64 and AES encrypted; errno and errmsg are read
                    // from the decrypted JSON.
                    String respStr = HttpEncryptUtils.decryptWithBase64AndAES(responseInfo.data);
                    try {
                        LivingLog.d("ywl", respStr);
                        JSONObject jsonObject = new JSONObject(respStr);
                        errno = jsonObject.getInt("errno");
                        errmsg = jsonObject.getString("errmsg");
                        if (errno == 0) {
                            jsonObject.getJSONObject("data").optString("dcsn");
                            // On errno 0 the price comes off the local balance, which is shown and
                            // saved to WalletManager without waiting for a wallet refresh.
                            mAccount.set(mAccount.get() - giftBean.getPrice());

                            mAccountTv.setText(mAccount.get() + "");
                            WalletManager.saveBalance(UserUtils.getUserId(), mAccount.get());

                            // Only the first send of a burst, or a gift that cannot be repeated
                            // (its count stays 0), shows the success toast.
                            if (repeatCount <= 1)
                            {
                                ToastUtils.showToast(BaseApplication.getContext(), "礼物发送成功");
                            }

                            ChatBean chatBean = generateChatBean(giftBean, repeatCount);
                            if (mGiftCallBack != null) {
                                mGiftCallBack.sendGiftSuccess(chatBean);
                            }

                            // Gifts that cannot be repeated run no timer, so their count result, 1
                            // with an empty repeat id, is reported here at once.
                            if (!giftBean.isSupportRepeatSendGift())
                            {
                                if (mGiftCallBack != null) {
                                    mGiftCallBack.sendCountResult(giftBean, 1, "", chatBean);
                                }
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A non-zero errno or a parse failure goes through the failure path; errno stays
                // -1 if it was never read.
                onFailure(null, errmsg, errno);
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                if (isContextFinished())
                {
                    return;
                }
                // Takes back this send's count only if the same gift is still selected, so a burst
                // counts confirmed sends only.
                if (TextUtils.equals(giftBean.giftid, giftBurstsBean.giftid))
                {
                    giftBurstsBean.repeatCount--;
                }
                // Maps server error codes to the low-balance dialog or to toasts; for the level
                // error the server's message is used when it is not empty.
                if (errno == GiftConstant.GIFT_ERROR_CODE_NO_ENOUGH_MONEY?true:false){
                    showNoEnoughBalanceDialog();
                }else if (errno == GiftConstant.GIFT_ERROR_CODE_SAFETY_BLOCK){
                    ToastUtils.showToast(BaseApplication.getContext(), GiftConstant.GIFT_ERROR_MSG_SAFETY_BLOCK);
                }else if (errno == GiftConstant.GIFT_ERROR_CODE_LOCK) {
                    ToastUtils.showToast(BaseApplication.getContext(), GiftConstant.GIFT_ERROR_MSG_LOCK);
                }else if (errno == GiftConstant.GIFT_ERROR_LEVEL_LOW) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), GiftConstant.GIFT_ERROR_MSG_COMMON);
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), msg);
                    }
                }else {
                    ToastUtils.showToast(BaseApplication.getContext(), GiftConstant.GIFT_ERROR_MSG_COMMON);
                }
            }
        });
    }

    /**
     * Shows the cached balance at once, only when it is not negative, and then asks the server for
     * the current value.
     */
    private void updateAccount(){
        mAccount.set(WalletManager.getBalance(UserUtils.getUserId()));
        if (mAccount.get() >= 0 && mAccountTv != null)
        {
            mAccountTv.setText(mAccount.get() + "");
        }
        getAccount();
    }

    private void getAccount()
    {
        if (mHttp == null)
        {
            mHttp = new Http();
        }
        // A server reply replaces the balance and saves balance and income under the uid it
        // returns; failures are ignored and the cached value stays.
        mHttp.get(HttpConstant.WALLET.GetWallet, null, new HttpCallBack<WalletBean>(WalletBean.class) {
            @Override
            public void onSuccess(ResponseInfo<WalletBean> info) {
                if (isContextFinished())
                {
                    return;
                }
                WalletBean result = info.result;
                if (result != null)
                {
                    if (result.account != null){
                        mAccount.set(result.account.balance);
                        if (mAccountTv != null)
                        {
                            mAccountTv.setText(mAccount.get()+"");
                        }
                        WalletManager.saveBalance(result.account.uid, mAccount.get());
                        WalletManager.saveIncome(result.account.uid, result.account.income);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {

            }
        });
    }

    /**
     * Builds the chat message for a gift from the current user to mReceiverGiftAuchor. It uses the
     * result of giftBean.copyBean() as giftInfo and sets a fresh relativeInfo on it. balance is
     * mAccount at the time of the call, so after a send it already has the price taken off.
     */
    private ChatBean generateChatBean(GiftBean giftBean, int repeatCount)
    {
        ChatBean chat = new ChatBean();
        chat.type = 30;
        chat.sender = AuchorBean.createFromUser();
        chat.anchorBean = chat.sender;
        chat.receiver = mReceiverGiftAuchor;
        chat.giftInfo = giftBean.copyBean();
        chat.balance = mAccount.get();
        chat.giftInfo.relativeInfo = new GiftRelativeInfo();
        chat.giftInfo.relativeInfo.property = chat.giftInfo.property;
        // Repeat data goes in only for repeatable gifts: the current burst id and the given count.
        if (chat.giftInfo.isSupportRepeatSendGift())
        {
            chat.giftInfo.relativeInfo.repeatId = giftBurstsBean.repeatId;
            chat.giftInfo.relativeInfo.repeatNum = repeatCount;
        }
        return chat;
    }

    /**
     * The dialog is built once and reused, so the show event is logged only the first time; OK
     * leads to the recharge flow for the current type.
     */
    public void showNoEnoughBalanceDialog()
    {
        if (mDialogAccount == null)
        {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
            mDialogAccount = new CustomDialog(mContext, R.style.CustomDialog, R.layout.dialog_no_enough_balance);
            mDialogAccount.setCanceledOnTouchOutside(false);
            mDialogAccount.SetDismissListener(new CustomDialog.DismissListener() {
                @Override
                public void onClickCancel() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_cancel_click");
                }

                @Override
                public void onCLickOk() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_recharge_click");
                    doRecharge();
                }

                @Override
                public void Trigger(Object o) {
                }
            });
            mDialogAccount.show();
        } else {
            if (!mDialogAccount.isShowing()) {
                mDialogAccount.show();
            }
        }
    }

    /**
     * Builds a new tip dialog on each call; OK opens the payment screen only while the context is
     * live.
     */
    public void showAuchorRechargeTipDialog()
    {
        CustomDialog dialog = new CustomDialog(mContext, R.style.CustomDialog, R.layout.dialog_auchor_recharge_tip);
        dialog.SetDismissListener(new CustomDialog.DismissListener() {
            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                if (!isContextFinished())
                {
                    Intent intent = new Intent(mContext, PaymentActivity.class);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void Trigger(Object o) {

            }
        });
        dialog.show();
    }

    /**
     * Tears down the panel. dismiss runs first, while the context is still set. The hide animation
     * finishes after mDestroy is true, so its end work is skipped. Clearing the feed id makes
     * later send and red packet attempts stop at their feed id checks.
     */
    public void onDestroy()
    {
        dismiss();
        if (EventBusManager.isRegistered(this)) {
            EventBusManager.unregister(this);
        }
        if (mRedPacketManager != null)
        {
            mRedPacketManager = null;
        }
        mFeedId = "";
        mDestroy = true;
        mContext = null;
    }

    public void setOnGiftCallBack(OnGiftCallBack callBack)
    {
        mGiftCallBack = callBack;
    }

    public void setScrollController(ScrollController scrollController)
    {
        mScrollController = scrollController;
    }

    /**
     * A touch down inside the panel stops the controller from scrolling and from intercepting; up
     * turns both back on. Move keeps interception blocked, and cancel only lifts the interception
     * block without turning scrolling back on. Events are then passed on as normal.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (mScrollController != null)
        {
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mScrollController.setCanScroll(false);
                    mScrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    mScrollController.setCanScroll(true);
                    mScrollController.requestDisallowInterceptTouchEvent(false);
                    break;

                case MotionEvent.ACTION_MOVE:
                    mScrollController.requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mScrollController.requestDisallowInterceptTouchEvent(false);
                    break;
            }

        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Keeps the parent from intercepting in the same way as dispatchTouchEvent but leaves
     * scrolling alone; it always returns the default result, so the panel does not take touches
     * from its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mScrollController != null)
        {
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mScrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    mScrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mScrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mScrollController.requestDisallowInterceptTouchEvent(false);
                    break;
            }

        }
        return super.onInterceptTouchEvent(ev);
    }
}
