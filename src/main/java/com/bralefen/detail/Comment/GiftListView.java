/*
 * Runs the popup gift picker for a feed or live room. It loads the gift catalog and the user's
 * wallet balance over HTTP, splits the gifts into pages of ten for a GiftPagerView, and posts a
 * send request for the selected gift to a chosen receiver. Picking a gift in the pager fills a
 * shared burst state (gift, repeat id, repeat count, last send time). beginSendGift and a
 * three-second CountDownTimer read and update that state, so taps inside the window are reported
 * as one combo through the burst callback when the timer ends. The popup is built either two
 * seconds after construction through the handler or on the first showPopup, and every network
 * callback stops once onDestroy sets mDestroy. Red packets go to RedPacketManager, and a separate
 * request caches the id and amount of the first fly-screen entry.
 */
package com.bralefen.detail.Comment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.engine.utils.EncryptBean;
import com.engine.utils.HttpEncryptUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.wallet.WalletBean;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListView implements View.OnClickListener, GiftPagerView.GiftSelectCallBack, GiftPagerView.ResetSelectGiftCallBack, PopupWindow.OnDismissListener {


	/**
	 * Length in milliseconds of one combo window. It sets both the countdown shown on the burst
	 * button and the gap after which beginSendGift starts a new repeat id.
	 */
	public static final int BURSTS_TIME = 3 * 1000;

	public final static int TYPE_DETAIL=1;
	public final static int TYPE_LIVE=2;
	/**
	 * Either TYPE_DETAIL or TYPE_LIVE. It decides which uid goes into repeat ids, who may receive
	 * red packets, and whether recharge opens the payment screen directly or shows a tip dialog
	 * first.
	 */
	private int type;

	/**
	 * Delay in milliseconds before the handler builds the popup in advance.
	 */
	private static final int DURATION = 2000;
	public interface SendGiftSuccessCallBack{
		void sendGiftSuccess(ChatBean chatBean);
	}

	public interface DialogShowCallBack{
		void show();
		void dismiss();
	}

	public interface GiftBurstSendCountCallback{
		void sendCountResult(GiftBean gift, int sendCount, String repeatId, ChatBean chatBean);
	}

	private static Object lock = new Object();



	/**
	 * Pages of at most ten gifts each. It starts with two empty pages so the pager can be bound
	 * before the catalog arrives, and getGiftList grows it when more pages are needed.
	 */
	private List<List<GiftBean>> list = null;
	private static final int MSG_WHAT_BUILD_VIEW_LATER=100;
	private GiftPagerView mGiftPagerView = null;
	private ViewPagerDotIndicator mIndicator = null;
	private int mWatchersCount;
	private boolean mDestroy = false;
	/**
	 * Wallet balance as last read from the cache or the server. Sends are checked against it and a
	 * successful send lowers it by the gift price.
	 */
	private AtomicLong mAccount = new AtomicLong(0);
	private String mAnchorUid = "";
	private RedPacketManager mRedPacketManager = null;
	private SendGiftSuccessCallBack mSendGiftSuccessCallBack=null;
	private DialogShowCallBack mDialogShowCallBack=null;
	private GiftBurstSendCountCallback mGiftBurstSendCountCallback=null;
	private CustomDialog mDialogAccount=null;
	/**
	 * True while a gift-list request is in flight, so that the constructor, the handler and
	 * showPopup do not start a second request.
	 */
	private boolean mIsGetList=false;
	/**
	 * Set only at the end of initPopupWindow. Until then the pager, text views and burst view are
	 * null and must not be touched.
	 */
	private boolean mViewInited=false;
	/**
	 * Whether the loaded list has been handed to the pager since loading finished, so it is bound
	 * only once.
	 */
	private boolean mListAdded=false;
	/**
	 * Set once a gift-list response with errno 0 has been parsed. It also makes updateAccount
	 * refetch the balance when the cached one is zero.
	 */
	private boolean getListSuccess=false;


	private FragmentActivity mContext;
	private Http mHttp;
    private String mFeedId;
	private View mRechargeLayout;
	private TextView mAccountTv;
	private GiftBurstView mGiftBurstView;
	private TextView mSendTv;
	private PopupWindow mPopupWindow;
	private View mPopupView;
	private AuchorBean mReceiverGiftAuchor;

	/**
	 * Burst state for the selected gift: its id and bean, the repeat id shared by one combo, the
	 * number of successful sends in that combo, and the time of the last send. selectGift,
	 * beginSendGift, the timer and reset all read and write it.
	 */
	private GiftBurstsBean giftBurstsBean = new GiftBurstsBean();
	private CountDownTimer timer = null;


	/**
	 * Handles the delayed build request queued by the constructor. Messages are ignored after
	 * onDestroy.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!mDestroy) {
				switch (msg.what) {
					case MSG_WHAT_BUILD_VIEW_LATER:
						// Removes any further queued copies so the build runs once even if the
						// message was sent twice.
						mHandler.removeMessages(MSG_WHAT_BUILD_VIEW_LATER);
						// Skips the work when showPopup has already built the popup. Otherwise it
						// builds it, binds the list if one is loaded, or starts loading if no
						// request is running.
						if (mPopupWindow == null) {
							initPopupWindow();
							LivingLog.d("ywl" , "预先初始化对话框");
							if (getListSuccess) {
								if (!mListAdded && list != null) {
									LivingLog.d("ywl" , "预先显示礼物窗");
									mGiftPagerView.bundleData(list);
									mListAdded = true;
								}
							}else if (false == mIsGetList) {
								getAccount();
								getGiftList();
							}
						}
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Mirrors the pager's current page and page count onto the dot indicator while the view is
	 * alive.
	 */
	private GiftPagerView.IndicatorSelectedCallback mIndicatorSelectedCallback =new GiftPagerView.IndicatorSelectedCallback() {
		@Override
		public void select(int position, int totalSize) {
			if (!mDestroy&& mIndicator!=null) {
				mIndicator.setCurrentIndexAndCount(position,totalSize);
			}
		}
	};

	/**
	 * Called by GiftPagerView when its selection is reset. Calling onFinish before cancel flushes
	 * a running combo to the burst callback, because a cancelled CountDownTimer does not call
	 * onFinish itself. The burst state is then cleared so the next selection starts a new combo.
	 */
	@Override
	public void reset() {

		if (timer != null) {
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
	 * Also hands the callback to RedPacketManager, so red-packet sends are reported to the same
	 * listener as gift sends.
	 */
	public void setSendGiftSuccessCallBack(SendGiftSuccessCallBack sendGiftSuccessCallBack) {
		mSendGiftSuccessCallBack = sendGiftSuccessCallBack;
		mRedPacketManager.setSendGiftSuccessCallBack(sendGiftSuccessCallBack);
	}

	public void setDialogShowCallBack(DialogShowCallBack dialogShowCallBack) {
		mDialogShowCallBack = dialogShowCallBack;
	}

	public void setGiftBurstSendCountCallback(GiftBurstSendCountCallback giftBurstSendCountCallback) {
		mGiftBurstSendCountCallback = giftBurstSendCountCallback;
	}



    public GiftListView(FragmentActivity context,String feedid){
		this(context,feedid,TYPE_DETAIL);
	}



	/**
	 * Makes two empty placeholder pages, starts the gift and fly-screen preload when logged in
	 * with a feed id, fetches the balance, and queues the delayed popup build.
	 */
	public GiftListView(FragmentActivity context,String feedid,int type){
		mContext = context;
		mFeedId=feedid;
		mHttp=new Http();
		this.type=type;
		mRedPacketManager = new RedPacketManager(context,mFeedId);
		list = new ArrayList<List<GiftBean>>(2);
		list.add(new ArrayList<GiftBean>());
		list.add(new ArrayList<GiftBean>());
		preLoadGiftList();
		getAccount();
		//delay 创建popupwindow
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_BUILD_VIEW_LATER,DURATION);
	}

	public void setFeedId(String feedId){
		mFeedId = feedId;
	}

	public void setAnchorUid(String anchorUid) {
		mAnchorUid=anchorUid;
	}

	/**
	 * Keeps the watcher count and forwards it to RedPacketManager, which exists until onDestroy
	 * clears it.
	 */
	public void setCurrentWatcherCount(int count) {
		mWatchersCount=count;
		if (mRedPacketManager != null) {
			mRedPacketManager.setCurrentWatcherCount(mWatchersCount);
		}
	}



	/**
	 * Does nothing unless the receiver has a uid. It sends logged-out users to the login screen
	 * and refuses to send a gift to oneself. A second call while the popup is showing closes it,
	 * so the method also works as a toggle.
	 */
	public  void showPopup(AuchorBean auchor) {
		if (auchor != null && !TextUtils.isEmpty(auchor.uid)) {
			if (!UserUtils.isLogin()) {
				Intent intent = new Intent(mContext, LoginAndRegisterActivity.class);
				mContext.startActivity(intent);
				return;
			} else if (TextUtils.equals(UserUtils.getUserId(), auchor.uid)) {
				ToastUtils.showToast(BaseApplication.getContext(), "不能给自己送礼物哦");
				return;
			}
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				hiddenPopup();
				return;
			}

			mReceiverGiftAuchor = auchor;
			// The popup is built and shown only when a feed id is known, because sending needs it.
			// The list is loaded now if no earlier load succeeded, or bound if it loaded before
			// the view existed.
			if (!TextUtils.isEmpty(mFeedId)) {
				if (mPopupWindow == null) {
					initPopupWindow();
				}
				mPopupWindow.showAtLocation(mPopupView, Gravity.BOTTOM, 0, 0);

				if (!getListSuccess) {
					getAccount();
					getGiftList();
				}else if (!mListAdded && list != null) {
					mGiftPagerView.bundleData(list);
					mListAdded = true;
				}

				updateAccount();

			}
			if (type == TYPE_DETAIL) {
			}else if (type == TYPE_LIVE) {
			}

			if(mDialogShowCallBack != null){
				mDialogShowCallBack.show();
			}


		}
	}

	/**
	 * In live rooms any receiver may get a red packet. In detail mode only the uid set by
	 * setAnchorUid may receive one, and anyone else gets a toast. The click event is logged only
	 * in detail mode.
	 */
	public void showRedPacketPopup(AuchorBean auchor) {
		mReceiverGiftAuchor = auchor;
		if (type == TYPE_LIVE) {
			mRedPacketManager.showSendRedPacketDialog(mReceiverGiftAuchor,type);
		}else {
			if(TextUtils.equals(mAnchorUid,mReceiverGiftAuchor.uid)){
				mRedPacketManager.showSendRedPacketDialog(mReceiverGiftAuchor,type);
			}else{
				ToastUtils.showToast(BaseApplication.getContext(), "亲，只能给主播送红包哦");
			}
			EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_readpacket_click");
		}
	}


	/**
	 * Pager selection callback. A red-packet item opens the red-packet dialog for the current
	 * receiver. A gift enables sending once the room is still alive and has a feed id. Any other
	 * item type gets an unsupported-type toast.
	 */
	@Override
	public void selectGift(GiftBean bean) {
		if(bean!=null){
			if(bean.isRedPacket()){
				showRedPacketPopup(mReceiverGiftAuchor);
			}else if(bean.isGift()){
				if (mDestroy) {
					ToastUtils.showToast(BaseApplication.getContext(), "直播已结束，无法送礼物");
					hiddenPopup();
					return;
				}

				if (TextUtils.isEmpty(mFeedId)) {
					ToastUtils.showToast(BaseApplication.getContext(), "直播间信息获取失败，请稍后重试");
					return;
				}
				mSendTv.setEnabled(true);
				// Picking the same gift again keeps the running combo. A different gift first
				// flushes the old combo through timer.onFinish and then starts a new one with a
				// fresh repeat id and a count and last-send time of zero.
				if (!TextUtils.equals(giftBurstsBean.giftid,bean.giftid)) {

					if (timer != null) {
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
			}else {
				ToastUtils.showToast(BaseApplication.getContext(), "暂不支持的礼物类型，请升级到最新版！");
			}
		}
	}

	@Override
	public void unSelectGift(){
		mSendTv.setEnabled(false);
	}

	public String generateRepeatId() {
		String anchor;
		if (type == TYPE_LIVE) {
			anchor=UserUtils.getUserId();
		}else {
			anchor=mAnchorUid;
		}

		StringBuilder ran = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			ran.append((int) (Math.random() * 10));
		}
		return "@" + UserUtils.getUserId() + anchor + mFeedId + System.currentTimeMillis() + ran.toString();
	}

	/**
	 * Handles the tap that dismisses the popup, the recharge button, and the two send buttons,
	 * which share one path and differ only in the logged event.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.layout_root:
				hiddenPopup();
				break;
			case R.id.layout_recharge:
				EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_btn_click");
				doRecharge();
				break;
			case R.id.tv_send:
			case R.id.circle_burst_view:
				if (id == R.id.circle_burst_view) {
					EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_send_burst_click");
				}else {
					EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_send_click");
				}
				if (TextUtils.isEmpty(giftBurstsBean.giftid)) {
					ToastUtils.showToast(BaseApplication.getContext(), "请选中礼物");
					return;
				}
				// Shows the low-balance dialog instead of sending when the local balance is zero
				// or below the gift price. The server can still refuse a send, which onFailure
				// handles.
				if (mAccount.get() == 0) {
					showNoEnoughBalanceDialog();
				}else if (giftBurstsBean.giftBean.getPrice() > mAccount.get()) {
					showNoEnoughBalanceDialog();
				}else {
					beginSendGift(giftBurstsBean.giftBean);
				}
				break;
		}
	}

	private void doRecharge() {
		if(type == TYPE_DETAIL){
			Intent intent = new Intent(mContext, PaymentActivity.class);
			mContext.startActivity(intent);
		}else if(type == TYPE_LIVE){
			showAuchorRechargeTipDialog();
		}
	}

	/**
	 * Closes the red-packet dialog along with the gift popup. It is safe to call before the popup
	 * exists.
	 */
	public void hiddenPopup() {
		if(mRedPacketManager != null){
			mRedPacketManager.hiddenSendRedPacketDialog();
		}
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Inflates the full-screen popup with a transparent background, so a tap on layout_root
	 * outside the panel dismisses it. It wires the send, burst and recharge clicks to onClick and
	 * binds the current pages, even if they are still empty. It registers on the event bus so
	 * recharge results and red-packet results reach the onEventMainThread handlers.
	 */
	private void initPopupWindow() {
		LivingLog.d("ywl" , "初始化对话框");
		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.popup_gift_new_version, null);

		mPopupWindow = new PopupWindow(mPopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		mPopupWindow.setAnimationStyle(R.style.DataSheetAnimationFastest);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);

		mRechargeLayout = mPopupView.findViewById(R.id.layout_recharge);
		mAccountTv = (TextView) mPopupView.findViewById(R.id.tv_text_num);

		mGiftPagerView = (GiftPagerView) mPopupView.findViewById(R.id.gift_pager_view);
		mIndicator = (ViewPagerDotIndicator) mPopupView.findViewById(R.id.indicator);
		mIndicator.setIndicatorShape(GiftUtils.getIndicatorHeight()/2,GiftUtils.getIndicatorHeight() * 2);
		mIndicator.setCurrentIndexAndCount(0,0);

		mSendTv = (TextView) mPopupView.findViewById(R.id.tv_send);
		mSendTv.setEnabled(false);

		mGiftBurstView = (GiftBurstView) mPopupView.findViewById(R.id.circle_burst_view);
		mGiftBurstView.setOnClickListener(this);
		mRechargeLayout.setOnClickListener(this);
		mSendTv.setOnClickListener(this);

		mGiftPagerView.bundleData(list);

		mGiftPagerView.setGiftCallBack(this);
		mGiftPagerView.setResetSelectGiftCallBack(this);
		mGiftPagerView.setIndicatorSelectedCallback(mIndicatorSelectedCallback);
		mPopupView.findViewById(R.id.layout_root).setOnClickListener(this);
		mPopupWindow.setOnDismissListener(this);
		if (!EventBusManager.isRegistered(this)) {
			EventBusManager.register(this);
		}

		mViewInited = true;
	}

	/**
	 * On dismiss, clears the pager selection and tells the host the dialog has closed.
	 */
	@Override
	public void onDismiss() {

		if (mGiftPagerView != null) {
			mGiftPagerView.reset();
		}

		if(mDialogShowCallBack != null){
			mDialogShowCallBack.dismiss();
		}

	}

	/**
	 * After a recharge, reloads the balance into the popup if it has been built.
	 */
	public void onEventMainThread(ChargeResult result) {
		if (mPopupWindow != null) {
			updateAccount();
		}
	}

	/**
	 * A finished red-packet send closes the gift popup.
	 */
	public void onEventMainThread(SendRedPacketResultBean result) {
		hiddenPopup();
	}


	/**
	 * Preloading needs a login and a feed id. Otherwise the list is fetched later by the handler
	 * or showPopup.
	 */
	private void preLoadGiftList() {
		if (UserUtils.isLogin() && !TextUtils.isEmpty(mFeedId)) {
			getGiftList();
			getFlyList();
		}
	}


	/**
	 * Asks for the whole catalog in one request. The length parameter is the largest int value,
	 * and start 0 begins at the first gift. The mIsGetList flag blocks a second request and is
	 * cleared on every outcome, so a later call can retry.
	 */
	private void getGiftList() {
		if (!mIsGetList) {
			mIsGetList = true;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("platform", "1");
			map.put("start", "0");
			map.put("length", "2147483647");
			map.put("version", "1");
			mHttp.postEncrypt(HttpConstant.WALLET.GetGiftList, map, new HttpCallBack() {
				@Override
				public void onSuccess(ResponseInfo responseInfo) {
					if (mDestroy) {
						mIsGetList = false;
						return;
					}

					if (responseInfo != null && !TextUtils.isEmpty(responseInfo.data)) {

					LivingLog.d("ywl", "responseInfo.data=" + responseInfo.data);


					GiftListBean listBean = new EncryptBean<GiftListBean>().parseString(responseInfo.data, GiftListBean.class);
					if (listBean != null && listBean.errno == 0) {
						if (listBean.gift_list != null &&  listBean.gift_list.size() > 0) {

							LivingLog.d("ywl", listBean.gift_list.toString());


							List<GiftBean> giftBeanList = listBean.gift_list;

							// ten gifts per page
							int nums = giftBeanList.size()/10 + (giftBeanList.size()%10 >0?1:0);

							// Adds empty pages beyond the two placeholders so that list.get(i)
							// below exists for every page.
							if (nums > list.size()) {
								for (int i = list.size(); i < nums; i ++) {
									list.add(new ArrayList<GiftBean>());
								}
							}

							for (int i = 0; i < nums; i++) {
								List<GiftBean> giftBeans = new ArrayList<GiftBean>(10);
								for (int j = 0; j < 10; j++) {
									if (i*10 + j < giftBeanList.size()) {
										giftBeans.add(giftBeanList.get( i*10 + j));
									}else {
										break;
									}
								}

								list.get(i).addAll(giftBeans);
							}


							// If the popup is not built yet, binding is left to the handler or
							// showPopup, which check mListAdded.
							if (mViewInited) {
								mGiftPagerView.bundleData(list);
								mListAdded = true;
							}


						}


						// Success is recorded even when the catalog is empty, so an empty reply
						// with errno 0 is not fetched again.
						getListSuccess = true;

					}

					}

					mIsGetList = false;

				}

				@Override
				public void onFailure(HttpException error, String msg, int errno) {
					if (mDestroy) {
						return;
					}

					mIsGetList = false;

					if (mViewInited) {
					}

				}
			});
		}


	}


	/**
	 * Restarts the three-second combo countdown on every burst send. While it runs, the burst view
	 * replaces the send button. onFinish restores the send button and, if any send succeeded in
	 * the combo, reports the total count once through the burst callback and zeroes it.
	 */
	private void beginTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTimer(BURSTS_TIME, 100) {

			public void onTick(long millisUntilFinished) {
				mGiftBurstView.setVisibility(View.VISIBLE);
				// Shows the remaining time in tenths of a second. For example, 2450 ms left
				// displays "24".
				mGiftBurstView.setText(millisUntilFinished / 100 + "");
				mSendTv.setVisibility(View.GONE);
			}

			public void onFinish() {
				mGiftBurstView.setVisibility(View.GONE);
				mSendTv.setVisibility(View.VISIBLE);
				if (mGiftBurstSendCountCallback != null && giftBurstsBean.giftBean != null && giftBurstsBean.repeatCount >= 1) {
					ChatBean chatBean = generateChatBean(giftBurstsBean.giftBean, giftBurstsBean.repeatCount);
					mGiftBurstSendCountCallback.sendCountResult(giftBurstsBean.giftBean, giftBurstsBean.repeatCount, giftBurstsBean.repeatId, chatBean);
					giftBurstsBean.repeatCount = 0;
				}
			}
		};

		mGiftBurstView.setVisibility(View.VISIBLE);
		// Starting value that matches BURSTS_TIME, since 3000 ms / 100 = 30, shown before the
		// first tick arrives.
		mGiftBurstView.setText(30+"");
		mSendTv.setVisibility(View.GONE);

		timer.start();
	}

	/**
	 * Posts one send of the selected gift. The giftjson field carries the gift's display
	 * properties and, for gifts that support repeat sends, the combo id and position. A dcsn of
	 * sender, receiver and current millis goes with each request.
	 */
	private void beginSendGift(final GiftBean giftBean) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sender", UserUtils.getUserId());
		map.put("receiver", mReceiverGiftAuchor.uid);
		map.put("feedid", mFeedId);
		map.put("giftid", giftBean.giftid);
		map.put("dcsn", UserUtils.getUserId() + mReceiverGiftAuchor.uid + System.currentTimeMillis());

		try {
			JSONObject property = new JSONObject();

			//如果是连发礼物
			property.put("repeatGift",giftBurstsBean.giftBean.repeatGift());
			//礼物动画属性
			int effectGift=giftBurstsBean.giftBean.effectGift();
			if(effectGift==1){
				property.put("effectGift",effectGift);
			}
			//礼物动画属性
			int effectPngGift=giftBurstsBean.giftBean.effectPngGift();
			if(effectPngGift==1){
				property.put("effectPngGift",effectPngGift);
			}
			//礼物属性
			GiftPropertyBean giftProperty = giftBurstsBean.giftBean.property;
			if (giftProperty != null) {
				GiftPropertyAndroid android = giftProperty.property_android;
				if (android != null) {
					property.put("property_android", android.toJSON());
				}
				GiftPropertyAndroid ios = giftProperty.property_ios;
				if (ios != null) {
					property.put("property_ios", ios.toJSON());
				}
			}


			JSONObject repeat = new JSONObject();

			// Combo grouping. A send more than BURSTS_TIME after the previous one starts a new id
			// with count 1, and anything sooner adds one. Sends at 0, 1000 and 5000 ms give counts
			// 1 and 2, then a new id with count 1, because 5000 - 1000 > 3000. The first send
			// always starts a new id because lastSendTime is 0.
			if(giftBurstsBean.giftBean.isSupportRepeatSendGift()){

				long currentTime=System.currentTimeMillis();
				if (currentTime - giftBurstsBean.lastSendTime > BURSTS_TIME) {//如果大于3s,生成新的id
					giftBurstsBean.repeatCount = 1;
					giftBurstsBean.repeatId = generateRepeatId();
				}else {
					giftBurstsBean.repeatCount += 1;
				}

				giftBurstsBean.lastSendTime = System.currentTimeMillis();

				repeat.put("repeatId", giftBurstsBean.repeatId);
				repeat.put("repeatNum", giftBurstsBean.repeatCount);

				beginTimer();
			}

			repeat.put("property",property);
			//赋值
			map.put("giftjson", repeat.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Captures the count for this request, because later taps change the shared count before
		// the response arrives.
		final int repeatCount=giftBurstsBean.repeatCount;

		mHttp.postEncrypt(HttpConstant.WALLET.SendGift, map, new HttpCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				if (mDestroy) {
					return;
				}
				EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_send_success");
				int errno = -1;
				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.data)) {

					LivingLog.d("ywl", responseInfo.data);

					String desEncryptedData = HttpEncryptUtils.decryptWithBase64AndAES(responseInfo.data);
					try {
						LivingLog.d("ywl", desEncryptedData);
						JSONObject obj = new JSONObject(desEncryptedData);
						errno = obj.getInt("errno");
						if (errno == 0) {
							JSONObject data=obj.getJSONObject("data");
							String repeatDcsn = data.optString("dcsn");

							// Lowers the local balance by the price instead of refetching it, and
							// stores the result in the wallet cache that updateAccount reads.
							mAccount.set(mAccount.get() - giftBean.getPrice());
							mAccountTv.setText(mAccount.get() + "");

							WalletManager.saveBalance(UserUtils.getUserId(), mAccount.get());

							// The success toast appears only for the first send of a combo, or for
							// gifts without combos whose count stays 0, so rapid repeats do not
							// stack toasts.
							if (repeatCount <= 1) {
								ToastUtils.showToast(BaseApplication.getContext(), "礼物发送成功");
							}

							ChatBean chatBean=generateChatBean(giftBean, repeatCount);

							if(mSendGiftSuccessCallBack != null){
								mSendGiftSuccessCallBack.sendGiftSuccess(chatBean);
							}

							// Gifts without combos are reported to the burst callback right away
							// with a count of 1. Combo gifts are reported once by the timer's
							// onFinish.
							if(!giftBean.isSupportRepeatSendGift() && mGiftBurstSendCountCallback != null){
								mGiftBurstSendCountCallback.sendCountResult(giftBean,1,"",chatBean);
							}
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				onFailure(null, null, errno);

			}

			@Override
			public void onFailure(HttpException error, String msg, int errno) {
				if (mDestroy) {
					return;
				}
				if (!TextUtils.isEmpty(msg)) {
					LivingLog.d("ywl", msg);
				}

				// Takes the failed send back out of the combo count, but only if the user has not
				// since switched gifts, so the count reported at the end of the combo covers
				// successful sends only.
				if (TextUtils.equals(giftBean.giftid,giftBurstsBean.giftid)) {
					giftBurstsBean.repeatCount--;
				}
				LivingLog.d("ywl", errno + "");
				if (errno == GiftConstant.GIFT_ERROR_CODE_NO_ENOUGH_MONEY) {
					showNoEnoughBalanceDialog();
				} else if (errno == GiftConstant.GIFT_ERROR_CODE_SAFETY_BLOCK) {
					ToastUtils.showToast(BaseApplication.getContext(), GiftConstant.GIFT_ERROR_MSG_SAFETY_BLOCK);
				}else if (errno == GiftConstant.GIFT_ERROR_CODE_LOCK) {
					ToastUtils.showToast(BaseApplication.getContext(), GiftConstant.GIFT_ERROR_MSG_LOCK);
				} else {
					ToastUtils.showToast(BaseApplication.getContext(), GiftConstant.GIFT_ERROR_MSG_COMMON);
				}
			}
		});

	}


	/**
	 * Reads the cached balance first. A zero or missing cached value triggers a server fetch only
	 * after the gift list has loaded, because the constructor and the handler already ask for the
	 * balance before that.
	 */
	private void updateAccount() {
		mAccount.set(WalletManager.getBalance(UserUtils.getUserId()));
		if (mAccount.get() > 0) {
			mAccountTv.setText(mAccount.get() + "");
		}else {
			if (getListSuccess) {
				getAccount();
			}
		}
	}


	/**
	 * Fetches the wallet and, on success, stores the balance and income under the uid the server
	 * returned. It updates the label only if the popup exists. Failures are ignored and the last
	 * known balance stays.
	 */
	private void getAccount() {
		mHttp.get(HttpConstant.WALLET.GetWallet, null, new HttpCallBack<WalletBean>(WalletBean.class) {
			@Override
			public void onSuccess(ResponseInfo<WalletBean> responseInfo) {
				if (mDestroy) {
					return;
				}

				WalletBean bean = responseInfo.result;
				if (bean != null && bean.account != null) {
					mAccount.set(bean.account.balance);

					if (mAccountTv != null) {
						mAccountTv.setText(mAccount.get() + "");
					}

					WalletManager.saveBalance(bean.account.uid, mAccount.get());

					WalletManager.saveIncome(bean.account.uid, bean.account.income);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg, int errno) {
			}
		});
	}



	/**
	 * Builds the chat message used to show a sent gift. The gift is copied so the relative info
	 * attached here does not touch the catalog entry. For combo gifts it carries the current combo
	 * id and the given count, and the sender's balance after the send.
	 */
	private ChatBean generateChatBean(GiftBean giftBean,int sendGiftCount) {
		ChatBean chatBean=new ChatBean();
		chatBean.type = 30;
		chatBean.sender = AuchorBean.createFromUser();
		chatBean.anchorBean = chatBean.sender;
		chatBean.receiver = mReceiverGiftAuchor;
		chatBean.giftInfo = giftBean.copyBean();
		chatBean.balance = mAccount.get();

		GiftBean gift=chatBean.giftInfo;
		gift.relativeInfo=new GiftRelativeInfo();
		gift.relativeInfo.property = gift.property;

		if(gift.isSupportRepeatSendGift()){
			gift.relativeInfo.repeatId = giftBurstsBean.repeatId;
			gift.relativeInfo.repeatNum = sendGiftCount;
		}
		return chatBean;
	}



	/**
	 * Creates the low-balance dialog on first use and reuses it afterwards, showing it only if it
	 * is not already visible. Its confirm button follows the same recharge path as the popup's
	 * recharge button.
	 */
	public void showNoEnoughBalanceDialog() {
		if (mDialogAccount == null) {
			EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
			mDialogAccount = new CustomDialog(mContext, R.style.CustomDialog,R.layout.dialog_no_enough_balance);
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
		}else {
			if (mDialogAccount.isShowing() == false) {
				mDialogAccount.show();
			}
		}
	}

	/**
	 * Live-mode recharge prompt. A new dialog is made on every call, and confirming opens the
	 * payment screen.
	 */
	public void showAuchorRechargeTipDialog() {
		CustomDialog dialog = new CustomDialog(mContext, R.style.CustomDialog,R.layout.dialog_auchor_recharge_tip);
		dialog.SetDismissListener(new CustomDialog.DismissListener() {
			@Override
			public void onClickCancel() {

			}

			@Override
			public void onCLickOk() {
				Intent intent = new Intent(mContext, PaymentActivity.class);
				mContext.startActivity(intent);
			}

			@Override
			public void Trigger(Object o) {

			}
		});
		dialog.show();
	}


	/**
	 * After this call every pending HTTP callback and handler message returns early because
	 * mDestroy is set. The popup is closed, the event-bus registration is removed, and the
	 * red-packet manager and context are dropped, so the instance should not be reused.
	 */
	public void onDestroy() {
		mDestroy = true;
		isFlyReady=false;
		hiddenPopup();
		if (EventBusManager.isRegistered(this)) {
			EventBusManager.unregister(this);
		}
		if(mRedPacketManager != null){
			mRedPacketManager = null;
		}

		mContext = null;
	}


//===========飞屏==============

	private String flyid="";
	private int amount=0;
	private boolean isFlyReady=false;

	/**
	 * Returns the cached fly-screen id and starts a fetch if none has been cached yet. The fetch
	 * is asynchronous, so the first call still returns an empty string.
	 */
	public String getFlyid(){
		if(!isFlyReady){
			getFlyList();
		}
		return flyid;
	}

	/**
	 * Same as getFlyid for the price. It returns 0 until a fetch has stored an entry.
	 */
	public int getFlyAmount(){
		if(!isFlyReady){
			getFlyList();
		}
		return amount;
	}


	/**
	 * Loads the fly-screen options. The id and amount of the first entry are cached and isFlyReady
	 * is set. An empty list leaves the flag false, so the next getter call tries again.
	 */
	private void getFlyList() {
		if(mHttp == null){
			mHttp=new Http();
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("platform", "1");
		map.put("start", "0");
		map.put("length", "10");

		mHttp.postEncrypt(HttpConstant.WALLET.FlyComment, map, new HttpCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				if (mDestroy) {
					return;
				}
				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.data)) {

					String desEncryptedData = HttpEncryptUtils
							.decryptWithBase64AndAES(responseInfo.data);
					try {
						if (!TextUtils.isEmpty(desEncryptedData)) {

							JSONObject jsonObj = new JSONObject(desEncryptedData);

							if(jsonObj!=null && jsonObj.has("data")){
								JSONObject data=jsonObj.optJSONObject("data");
								int totalNum=data.optInt("totalnum");

								if(data.has("flyscreen_list")){
									JSONArray jsonArray = data.optJSONArray("flyscreen_list");
									// only the first entry is used
									for(int i=0;i<jsonArray.length();i++){
										JSONObject jsonObject = jsonArray.optJSONObject(i);
										flyid=jsonObject.optString("flyid");
										amount=jsonObject.optInt("amount");
										isFlyReady=true;
										break;
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg, int errno) {
				if (mDestroy) {
					return;
				}
				if (!TextUtils.isEmpty(msg)) {
					LivingLog.d("ywl", msg);
				}
			}
		});
	}


	/**
	 * Returns the last gift on the last page, or null when there are no pages or the last page is
	 * empty, as with the two placeholder pages before the catalog loads.
	 */
	public GiftBean getLast() {
		if (list != null && list.size() > 0) {
			int listCount = list.size();

			List<GiftBean> lastGroup = list.get(listCount - 1);
			if (lastGroup != null && lastGroup.size() > 0) {
				return lastGroup.get(lastGroup.size()-1);
			}
		}

		return null;
	}



	/**
	 * The receiver chosen by the most recent showPopup or showRedPacketPopup call, or null before
	 * either is called.
	 */
	public AuchorBean getReceiver() {
		return mReceiverGiftAuchor;
	}








}
