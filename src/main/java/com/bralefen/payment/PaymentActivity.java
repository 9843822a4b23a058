/*
 * Runs the recharge screen. PaymentHelper fetches the pack list and wallet balance; the user picks
 * a pack or a custom amount and a channel (1 Alipay, 2 WeChat), and the helper returns charge info
 * that is sent to Alipay's PayTask, the iPay SDK or the Heepay activity. Every success path goes
 * to paySuccess, which polls the wallet until the balance rises above the amount recorded before
 * payment. It then posts a ChargeResult and finishes. mLoadPayInfoSuccess tells the first balance
 * load apart from this polling.
 */
package com.bralefen.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.BlackProgressDialog;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.payment.bean.WXCdo;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.payment.view.ChargeTypeView;
import com.bralefen.payment.view.ChargeView;
import com.bralefen.plugin.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.wallet.WalletManager;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.junnet.heepay.ui.activity.WelcomeActivity;
import com.qihoo.utils.NetworkUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 充值
 */
public class PaymentActivity extends BaseFragmentActivity implements
		WeakHandler.IHandler, PaymentHelper.PaymentListener, View.OnClickListener,
		ChargePackView.ChargePackOnCheckListener, ChargeTypeView.ChargeTypeOnCheckListener,
		ChargeView.ValueChangeListener
{
	private static final String TAG = "hj-payment";

	private static final String PAY_TYPE_PREF = "pay_type_pref";
	/**
	 * Message code for the Alipay result, which the background pay thread posts back through the
	 * handler.
	 */
	private static final int SDK_ALI_PAY_FLAG = 1001;

	private TopBarView topBarView;
	private TextView walletView;
	/**
	 * Five slots, one per charge_pack_N view in the layout; onGetChargePackSuccess fills them in
	 * list order.
	 */
	private ChargePackView chargePackViews[] = new ChargePackView[5];
	private ChargePackView selectChargePackView;
	private ChargeView chargeView;
	private ChargeTypeView chargeTypeWX,chargeTypeAli;

	private BlackProgressDialog progressDialog;
	private PaymentHelper paymentHelper;

	/**
	 * Overwritten in initView by the saved preference, so this default only counts before that
	 * point.
	 */
	private int chargeType = 2;//1-支付宝，2-微信

	private CustomDialog mDialogPayFailed = null;
	private WeakHandler handler = new WeakHandler(this);

	/**
	 * With addAndGet(1) < 7, up to six delayed re-queries run after the first one; the seventh
	 * balance response that shows no increase brings up the failure dialog, about 12 seconds after
	 * polling starts.
	 */
	private static final int RETRY_COUNT =  7;
	private static final int GET_WALLET_RETRY_FLAG =  1501;
	private static final int GET_WALLET_RETRY_DELAY = 1000*2;
	/**
	 * Amount of the current order, set from charge_info; used only for the success toast and
	 * ChargeResult.amount.
	 */
	private long mVirtualValue;
	/**
	 * Balance recorded just before a payment starts; polling counts any balance above it as
	 * success.
	 */
	private long mLastVirtualValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_new);
		int screenType = 1;
		FenteNix.init(this, screenType, iPay_appId);
		initView();
		paymentHelper = new PaymentHelper(this);
		if(NetworkUtils.isNetworkConnected(this)){
			showProgress();
			paymentHelper.getChargePackList();//充值场景
		}else{
			ToastUtils.showToast(this, "网络连接异常");
			if(selectChargePackView != null){
				selectChargePackView.setChecked(false);
				selectChargePackView = null;
			}
		}
		
		// Set before any network result, so the caller receives RESULT_OK however the screen ends.
		setResult(Activity.RESULT_OK);
		// Marks the next wallet response as the first display load, not a poll after payment.
		mLoadPayInfoSuccess.set(false);
		getWallet();
	}

	/**
	 * Wires every view to this activity, marks the first pack as selected by default and restores
	 * the last payment channel.
	 */
	private void initView(){
		topBarView = (TopBarView) findViewById(R.id.payment_top_bar);
		topBarView.mCenter.setText("我的花椒豆");
		topBarView.mRight.setText("充值记录");
		topBarView.mRight.setTextColor(Color.WHITE);
		topBarView.mRight.setOnClickListener(this);
		walletView = (TextView) findViewById(R.id.payment_total_tv);

		// Shows the cached balance right away; getWallet in onCreate refreshes it later.
		setTotalWallet(WalletManager.getBalance(UserUtils.getUserId()));
		chargePackViews[0] = (ChargePackView) findViewById(R.id.charge_pack_0);
		chargePackViews[1] = (ChargePackView) findViewById(R.id.charge_pack_1);
		chargePackViews[2] = (ChargePackView) findViewById(R.id.charge_pack_2);
		chargePackViews[3] = (ChargePackView) findViewById(R.id.charge_pack_3);
		chargePackViews[4] = (ChargePackView) findViewById(R.id.charge_pack_4);
		for (int i = 0; i < 5; i++) 
		{
			chargePackViews[i].setOnCheckListener(this);
		}

		chargePackViews[0].setChecked(true);
		selectChargePackView = chargePackViews[0];
		chargeView = (ChargeView) findViewById(R.id.custom_charge_view);
		chargeView.setValueChangeListener(this);
		
		chargeTypeWX = (ChargeTypeView)findViewById(R.id.charge_type_wx);
		chargeTypeAli = (ChargeTypeView)findViewById(R.id.charge_type_ali);
		chargeTypeWX.setOnCheckListener(this);
		chargeTypeWX.setType(2);
		chargeTypeAli.setOnCheckListener(this);
		chargeTypeAli.setType(1);
		
		// Any stored value other than 1 or 2 leaves both channel views unchecked while chargeType
		// keeps that value.
		chargeType = PreferenceManager.getInt(PAY_TYPE_PREF, 2);
		if(chargeType == 2){
			chargeTypeWX.check(true);
		}else if(chargeType == 1){
			chargeTypeAli.check(true);
		}
		
		findViewById(R.id.charge_submit_btn).setOnClickListener(this);
		findViewById(R.id.charge_huajiaobi_btn).setOnClickListener(this);
	}

	public void setTotalWallet(long wallet){ 
		if(isDestroy || walletView == null){
			return;
		}
		walletView.setText(String.valueOf(wallet));
	}

	public void getWallet(){
		if(isDestroy || paymentHelper == null){
			return;
		}

		paymentHelper.getWallet();
	}
	
	@Override
	public void onGetWalletSuccess(long wallet){

		if(!mLoadPayInfoSuccess.get())
		{
			setTotalWallet(wallet);			
			mLoadPayInfoSuccess.set(true);
		}
		else
		{
			if(isDestroy){
				return;
			}
			// mPaySuccess stops a late response from reporting success twice once the screen is
			// finishing.
			if(!mPaySuccess.get()){
				if(mLastVirtualValue < wallet  ){
					hideProgress();
					mPaySuccess.set(true);
					ToastUtils.showToast(this, "已成功充值" +mVirtualValue+ "个花椒豆");
					ChargeResult result = new ChargeResult();
					result.success = true;
					result.amount = mVirtualValue;
					setTotalWallet(wallet);
					EventBusManager.post(result);
					finish();
				}else{
					if(mPayRetryCount.addAndGet(1) < RETRY_COUNT){
						handler.sendEmptyMessageDelayed(GET_WALLET_RETRY_FLAG, GET_WALLET_RETRY_DELAY);
					}else{
						hideProgress();
						showPayResultFailedDialog();
					}
				}
			}else{
				hideProgress();
			}
		}
	}

	@Override
	public void onGetWalletFailed(){
		// On the first load a failure is only recorded. During polling a failed request uses up a
		// retry, just like an unchanged balance.
		hideProgress();
		if(!mLoadPayInfoSuccess.get())
		{
			mLoadPayInfoSuccess.set(true);			
		}
		else
		{
			if(isDestroy){
				return;
			}
			if(mPayRetryCount.addAndGet(1) < RETRY_COUNT){
				handler.sendEmptyMessageDelayed(GET_WALLET_RETRY_FLAG, GET_WALLET_RETRY_DELAY);
			}else{
				hideProgress();
				showPayResultFailedDialog();
			}
		}
	}

	@Override
	public void onGetChargePackSuccess(ChargePackBean chargePackBean){
		if(chargePackBean != null && chargePackBean.pack_list != null){
			List<ChargePackItem> packItems = chargePackBean.pack_list;
			int size = packItems.size();
			if(size > 4){
				for (int i = 0; i < 5; i++) {
					chargePackViews[i].setValue(packItems.get(i));
				}
			}else if(size < 5){
				for (int i = 0; i < size; i++) {
					chargePackViews[i].setValue(packItems.get(i));
				}
				for (int i = size; i < 5; i++) {
					chargePackViews[i].setVisibility(View.INVISIBLE);//隐藏但保留位置
				}
			}
		}
		hideProgress();
	}

	@Override
	public void onGetChargePackFailed(){
		LivingLog.d(TAG, "getChargePackFailed...");
		// Clears the default selection so that submit falls back to the custom amount.
		if(selectChargePackView != null){
			selectChargePackView.setChecked(false);
			selectChargePackView = null;
		}
		hideProgress();
	}

	@Override
	public void onGetChargeInfoSuccess(final ChargeBean chargeBean, int type)
	{
		hideProgress();
		if(chargeBean != null && chargeBean.charge_info != null)
		{
			mVirtualValue = chargeBean.charge_info.getAmountValue();
		}
		// Records the baseline balance before any payment UI opens, so the later poll can detect
		// the increase.
		getCurrentAmount();
		if(type == 2)
		{
			WXCdo wxCdo;

				if(chargeBean.hbxt_info != null && chargeBean.hbxt_info.res != null
						&& !TextUtils.isEmpty(chargeBean.hbxt_info.res.cdo))
				{
					try 
					{
						Gson gson = new Gson();
						// If the parsed WXCdo matches neither channel, nothing starts and no
						// message appears.
						wxCdo = gson.fromJson(chargeBean.hbxt_info.res.cdo, WXCdo.class);
						if(wxCdo == null){
							ToastUtils.showToast(this, "获取支付信息失败");
						}else if(wxCdo.isIPay()){//ipay渠道
							LivingLog.d(TAG, "start ipay wx");
							startiPay(wxCdo.bank_trade_code);
						}else if(wxCdo.isHeepay()){//汇付宝渠道
							LivingLog.d(TAG, "start heepay wx");
							startHeePay(wxCdo);
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}

		}else if(type == 1 && chargeBean != null && chargeBean.hbxt_info != null
				&& chargeBean.hbxt_info.res != null && !TextUtils.isEmpty(chargeBean.hbxt_info.res.cdo))
		{
			// PayTask.pay blocks until the user finishes, so it runs off the main thread and the
			// result goes back to handleMessage as SDK_ALI_PAY_FLAG.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(PaymentActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(chargeBean.hbxt_info.res.cdo);

					LivingLog.d(TAG, "alipay-result:"+result);
					Message msg = new Message();
					msg.what = SDK_ALI_PAY_FLAG;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};
			
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	@Override
	public void onGetChargeInfoFailed(int errno, String msg){
		hideProgress();
		// Error 2104 always gets the fixed over-limit text; otherwise the server message is shown,
		// or a generic one when it is empty.
		ToastUtils.showToast(this, 
				errno == 2104? "支付金额超限" :(TextUtils.isEmpty(msg) ? "获取支付信息失败" : msg));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LivingLog.d(TAG, "heepay, resultCode:" + resultCode);
		switch(resultCode){
		case 28673:
		case 28689: 
			setWXPayResultInfo(data);
			break;
		}

	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.charge_submit_btn:
				if(!NetworkUtils.isNetworkConnected(this)){
					ToastUtils.showToast(PaymentActivity.this,
							"网络连接异常，请稍后重试");
					return;
				}
				// A selected pack with a value takes priority over the custom amount;
				// onPackChecked and onValueChanged keep the two choices exclusive.
				if(selectChargePackView != null && selectChargePackView.getValue() != null)
				{//选择了一项充值中心里的充值项
					if(paymentHelper != null){
						showProgress();
						paymentHelper.payChargePack(selectChargePackView.getValue(),chargeType);
					}
				}else{//选择了自定义
					if(chargeView.getChargeValue()>0){
						if(paymentHelper != null){
							showProgress();
							paymentHelper.payCharge(chargeView.getChargeValue(),chargeType);
						}
					}else{
						ToastUtils.showToast(this, "请输入充值数量");
						break;
					}
				}
				break;
			case R.id.top_bar_right_btn:
				if(!NetworkUtils.isNetworkConnected(this)){
					ToastUtils.showToast(PaymentActivity.this,
							"网络连接异常，请稍后重试");
					return;
				}
				Intent intent = new Intent(this, ActivityH5Inner.class);
				// Opens the recharge record page for the current user in the in-app browser, with
				// sharing turned off.
				intent.putExtra(ActivityH5Inner.EXTRA_URL, StringUtils.getChargeRecordUrl(UserUtils.getUserId()));
				intent.putExtra("share", false);
				startActivity(intent);
				break;
			case R.id.charge_huajiaobi_btn:
				if(!NetworkUtils.isNetworkConnected(this)){
					ToastUtils.showToast(PaymentActivity.this,
							"网络连接异常，请稍后重试");
					return;
				}
				Intent intentExchange = new Intent(this, ActivityH5Inner.class);
				intentExchange.putExtra(ActivityH5Inner.EXTRA_URL, StringUtils.getIncomeExchangeUrl());
				intentExchange.putExtra(ActivityH5Inner.EXTRA_RIGHT_TEXT, "购买记录");
				intentExchange.putExtra(ActivityH5Inner.EXTRA_RIGHT_URL, StringUtils.getIncomeExchangeRecordUrl());
				intentExchange.putExtra("share", false);
				startActivity(intentExchange);
				// Flags that the balance may change on the exchange page, so onResume reloads it
				// on return.
				mPayForBi = true;
				break;
		}
	}
	
	@Override
	public void onPackChecked(boolean checked,View v,int position,ChargePackItem item) {
		if(checked)
		{
			if(selectChargePackView != null)
				selectChargePackView.setChecked(false);
			selectChargePackView = (ChargePackView) v;
			if(chargeView != null){
				chargeView.showCursor(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(chargeView.getWindowToken(), 0);
			}
		}
		else
		{
			selectChargePackView = null;
		}
	}

	@Override
    public void onChargeTypeCheck(View v,int type) {
		// The choice is saved so the next visit preselects it; any type other than 2 unchecks the
		// WeChat view.
		chargeType = type;
		PreferenceManager.setInt(PAY_TYPE_PREF, type);
		if(type == 2){
			chargeTypeAli.check(false);
		}else{
			chargeTypeWX.check(false);
		}
    }


	@Override
	public void onValueChanged() {
		if(selectChargePackView != null){
			selectChargePackView.setChecked(false);
			selectChargePackView = null;
		}
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new BlackProgressDialog(this);
		}
		progressDialog.showProgressBar();
	}

	private void showProgress(String text) {
		if (progressDialog == null) {
			progressDialog = new BlackProgressDialog(this);
		}
		progressDialog.showProgressBar(text);
	}

	/**
	 * Skipped after destroy so the dialog is not touched once the window is gone.
	 */
	private void hideProgress() {
		if(isDestroy){
			return;
		}
		if (progressDialog != null) {
			progressDialog.hideProgressBar();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SDK_ALI_PAY_FLAG:
			handleAliPayResult(String.valueOf(msg.obj));
			break;
		case GET_WALLET_RETRY_FLAG:
			getWallet();
			break;
		default:;
		}	
	}

	/**
	 * 处理支付宝充值结果
	 */
	private void handleAliPayResult(String payResultStr){
		// PayResult parses the raw Alipay result string; only the resultStatus code decides the
		// branch.
		PayResult pay_result = new PayResult(payResultStr);
		String result_status = pay_result.getResultStatus();
		if (TextUtils.equals(result_status, "9000")) {//支付成功
			EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.SUCCESS);
			paySuccess();
		} else if (TextUtils.equals(result_status, "8000")) {//支付结果确认中
			EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.PROCESSING);
			ToastUtils.showToast(this, "充值结果确认中");
		} else if (TextUtils.equals(result_status, "6001")){//用户取消
			EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.CANCEL);
			ToastUtils.showToast(this, "用户取消充值");
		}else{
			EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.FAIL);
			ToastUtils.showToast(this, "充值失败");
		}
	}

	public String iPay_appId = "YOUR_IPAY_APP_ID"; // 应用id
	private int Heepay_agentId = 0;// 汇付宝商户号
	/**
	 * Codes 0 and 4 both start wallet polling, so the balance increase confirms the payment in
	 * either case.
	 */
	IPayResultCallback callback = new IPayResultCallback() {

		@Override
		public void onPayResult(int resultCode, String signvalue, String resultInfo) {
			LivingLog.d(TAG,"resultCode:"+resultCode + ", signvalue:"+ signvalue+ ", resultInfo:"+resultInfo);
			switch (resultCode) 
			{
				case 0://支付成功
					EventAgentWrapper.onPayment(PaymentActivity.this, Events.PaymentChannel.IPAY_WEIXIN,
							Events.PaymentStatus.SUCCESS);
					paySuccess();
					break;
				case 4://成功下单
					EventAgentWrapper.onPayment(PaymentActivity.this, Events.PaymentChannel.IPAY_WEIXIN,
							Events.PaymentStatus.PROCESSING);
					LivingLog.d(TAG,"成功下单");
					paySuccess();
					break;

				default:
					EventAgentWrapper.onPayment(PaymentActivity.this, Events.PaymentChannel.IPAY_WEIXIN,
							Events.PaymentStatus.FAIL);
					LivingLog.d(TAG, "充值失败");
					ToastUtils.showToast(PaymentActivity.this, TextUtils.isEmpty(resultInfo) ? "unkown error" : resultInfo);
					break;
			}
		}
	};
	
	private void startiPay(String transid){
		final int payMethod = 403;// 微信支付方式
		// The SDK takes a query-style string that joins the transaction id from WXCdo with the app
		// id.
		String param = "transid=" + transid + "&appid=" + iPay_appId;
		LivingLog.d(TAG, "startPay param:" + param+"\npayMethod:"+payMethod);
		FenteNix.startPay(this, param, callback, payMethod);
	}

	private AtomicBoolean mLoadPayInfoSuccess = new AtomicBoolean(false);
	private AtomicBoolean mPaySuccess = new AtomicBoolean(false);
	private boolean mPayForBi = false;

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs once after returning from the exchange page; clearing mLoadPayInfoSuccess makes
		// getWallet only refresh the shown balance, not poll.
		if(mPayForBi)
		{
			mPayForBi = false;
			mLoadPayInfoSuccess.set(false);
			getWallet();
		}
	}

	/**
	 * Starts balance polling with the progress text shown. The retry counter and success flag are
	 * reset so each payment gets the full number of retries.
	 */
	private void paySuccess() {
		showProgress("正在获取充值结果...");
		mPaySuccess.set(false);
		mPayRetryCount.set(0);
		getWallet();
	}

	private AtomicInteger mPayRetryCount = new AtomicInteger(0);
	

	/*----汇付宝支付-----*/
	private void startHeePay(WXCdo wxCdo) {
		// Passes the bank and inner trade codes from WXCdo and the agent id; the result comes back
		// in onActivityResult.
		Bundle bundle = new Bundle();
		bundle.putString("tid", wxCdo.bank_trade_code);
		bundle.putInt("aid", Heepay_agentId);
		bundle.putString("bn", wxCdo.inner_trade_code);
		
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 16384);
	}
	

	/**
	 * 汇付宝微信支付结果
	 */
	private void setWXPayResultInfo(Intent data) {
		// An empty result Intent is ignored, with no toast and no polling.
		if(data == null || data.getExtras() == null){
			return;
		}
		String resultCode = data.getExtras().getString("result_code");
		LivingLog.d("wzt-hj", "result_code:"+resultCode);
		if ("00".equals(resultCode))// 支付成功
		{
			EventAgentWrapper.onPayment(this, Events.PaymentChannel.HEEPAY_WEIXIN,Events.PaymentStatus.SUCCESS);
			paySuccess();
		} else if ("02".equals(resultCode)) //取消支付
		{
			EventAgentWrapper.onPayment(this, Events.PaymentChannel.HEEPAY_WEIXIN, Events.PaymentStatus.CANCEL);
			ToastUtils.showToast(this, "取消微信充值");
		} else //其他是支付结果未知时或支付失败
		{
			EventAgentWrapper.onPayment(this, Events.PaymentChannel.HEEPAY_WEIXIN, Events.PaymentStatus.FAIL);
			ToastUtils.showToast(this, "微信充值失败");
		}
	}

	private void getCurrentAmount()
	{
		String userId = UserUtils.getUserId();
		mLastVirtualValue = WalletManager.getBalance(userId);
	}

	/**
	 * Builds the dialog once and then shows it again if hidden; touching outside does not close
	 * it, and only OK closes both the dialog and the screen.
	 */
	public void showPayResultFailedDialog() {
		if(mDialogPayFailed == null){
			mDialogPayFailed = new CustomDialog(this,R.style.CustomDialog, R.layout.dialog_pay_failed);
			mDialogPayFailed.setCanceledOnTouchOutside(false);
			mDialogPayFailed.SetDismissListener(new CustomDialog.DismissListener() {

				@Override
				public void onClickCancel() {
				}

				@Override
				public void onCLickOk() {
					mDialogPayFailed.dismiss();
					finish();
				}

				@Override
				public void Trigger(Object o) {
				}
			});
			mDialogPayFailed.show();
		}else if(!mDialogPayFailed.isShowing()){
			mDialogPayFailed.show();
		}
	}
	
}
