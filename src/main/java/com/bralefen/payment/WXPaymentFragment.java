/*
 * Shows the charge screen: on view creation it requests the charge pack list through
 * WXPaymentHelper and adds one AliPaymentItem per pack, while a filtered EditText turns a typed
 * amount into a coin preview at rate 10. Tapping a pack or the other-pay button shows a progress
 * dialog and requests charge info; the reply's cdo JSON is parsed into WXCdo and handed either to
 * the imported pay SDK's startPay or to WelcomeActivity for a result. Both result paths end in
 * paySuccess, which adds mVirtualValue to the cached balance, posts a ChargeResult and finishes
 * the activity. mVirtualValue is shared: typing, the charge-info reply and failures all overwrite
 * it, and paySuccess credits whatever it holds.
 */
package com.bralefen.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralefen.base.BaseFragment;
import com.bralefen.dialog.BlackProgressDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.payment.bean.WXCdo;
import com.bralefen.payment.view.AliPaymentItem;
import com.bralefen.plugin.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.junnet.heepay.ui.activity.WelcomeActivity;

import java.util.List;

public class WXPaymentFragment extends BaseFragment implements WXPaymentHelper.WXPaymentListener,
		View.OnClickListener,AliPaymentItem.BuiltInPaymentClickListener {
    private BlackProgressDialog progressDialog;
    
	private WXPaymentHelper mPaymentHelper;
	
	private TextView mVirtualView;
	private EditText mRMBEt;
	private LinearLayout mBuiltInPaymentLayout;
	
	/**
	 * Coin count that paySuccess credits: first the typed preview, then the server amount once
	 * charge info arrives, and 0 after a failure.
	 */
	private long mVirtualValue;
	/**
	 * Parsed input amount, 0 when the field is empty; only a positive value lets the other-pay
	 * button send a request.
	 */
	private float mRMBValue;
	
	private LinearLayout aliPaymentLoadingView;
	private LinearLayout aliPaymentNetworkErrorView;
	private ScrollView aliPaymentListView;
	
	private float rate = 10;// 1RMB兑换10个虚拟币
	
	private final static String TAG = "wzt-hj";
	public String iPay_appId = "YOUR_IPAY_APP_ID";
	private int Heepay_agentId = 0; // Heepay agent id placeholder
	
	/**
	 * Always supplies an empty argument Bundle.
	 */
	public static WXPaymentFragment newInstance() {
		Bundle args = new Bundle();
		WXPaymentFragment fragment = new WXPaymentFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int screenType = 1;
		// The SDK is initialised here so that startiPay can later call startPay; screenType 1 is
		// passed through as is.
		FenteNix.init(getActivity(), screenType, iPay_appId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);	
	    return inflater.inflate(R.layout.wei_xin_payment_layout, container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		// Created after initView, so the listener callbacks that touch the loading, list and error
		// views find them assigned.
		mPaymentHelper = new WXPaymentHelper(this);
		mPaymentHelper.getChargePackList();
	}
	
	private void initView(View view){
		mBuiltInPaymentLayout = (LinearLayout) view.findViewById(R.id.ali_payment_built_in_layout);
		mRMBEt = (EditText)view.findViewById(R.id.payment_input_rmb_value);
		mVirtualView = (TextView)view.findViewById(R.id.payment_virtual_value);
		mRMBEt.addTextChangedListener(mRMBWatcher);
		mRMBEt.setFilters(new InputFilter[]{mRMBFilter});
		
		aliPaymentNetworkErrorView = (LinearLayout) view.findViewById(R.id.ali_payment_network_error_view);
		aliPaymentNetworkErrorView.setOnClickListener(this);
		aliPaymentLoadingView = (LinearLayout) view.findViewById(R.id.ali_payment_loading_view);
		aliPaymentListView = (ScrollView) view.findViewById(R.id.ali_payment_list_view);
		
		view.findViewById(R.id.payment_other_pay_btn).setOnClickListener(this);
	}
	
	private TextWatcher mRMBWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String rmb = s.toString();
			try {
				if (!TextUtils.isEmpty(rmb)) {
					// Typing "12.5" gives 12.5 × 10 = 125 coins after the cast to long; input such
					// as "." alone throws, is caught, and leaves the previous values in place.
					mRMBValue = Float.parseFloat(rmb);
					mVirtualValue = (long) (mRMBValue * rate);
					mVirtualView.setText(""+mVirtualValue);
				} else {
					mRMBValue = 0;
					mVirtualValue = 0;
					mVirtualView.setText("0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
    private static final int DECIMAL_DIGITS = 1;
    

    //人民币输入框过滤器
    private InputFilter mRMBFilter = new InputFilter() {
        // Checks the field's text before the change, not after: with a dot present, any fraction
        // digit already there rejects further input, so "12." accepts one more digit to become
        // "12.5" and then nothing more.
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // Returning null accepts the change as it is.
            if ("".equals(source.toString())) {// 删除等特殊字符，直接返回
                return null;
            }
            String dValue = dest.toString();
            String[] splitArray = dValue.split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                int diff = dotValue.length() + 1 - DECIMAL_DIGITS;
                if (diff > 0) {
                    // Returning an empty string drops the inserted text.
                    return "";
                }
            }
            // Applied to the old length, so "123456" still accepts a seventh character and
            // "1234567" then rejects everything.
            if(dValue.length()>6){
            	return "";
            }
            return null;
        }
    };
    
	/**
	 * Items are appended in server order; a destroyed fragment ignores the result.
	 */
	@Override
	public void onGetChargePackSuccess(ChargePackBean chargePackBean){
		LivingLog.d(TAG, "chargepack:" + chargePackBean);
		if (!isDestoryed()) {
			showList();
			List<ChargePackItem> packItems = chargePackBean.pack_list;
			if (packItems != null) {
				for (ChargePackItem item : packItems) {
					addBuiltInItem(item);
				}
			}
		}
	}
	
	private void addBuiltInItem(ChargePackItem aliPaymentItemBean) {
		// Without a context the pack is silently skipped.
		if (mContext != null) {
			AliPaymentItem paymentItem = new AliPaymentItem(mContext);
			paymentItem.setValue(aliPaymentItemBean);
			paymentItem.setBuiltInListener(this);
			mBuiltInPaymentLayout.addView(paymentItem);
		}
	}
	
	@Override
	public void onGetChargePackFailed() {
		if (!isDestoryed()) {
			showError();
			// Only the coin count is reset; a typed mRMBValue survives.
			mVirtualValue = 0;
		}
	}
	
	/**
	 * The server's amount replaces the typed preview so paySuccess credits what was actually
	 * ordered.
	 */
	@Override
	public void onGetChargeInfoSuccess(ChargeBean chargeBean) {
		hideProgress();
		if(chargeBean != null && chargeBean.charge_info != null){
			mVirtualValue = chargeBean.charge_info.getAmountValue();
		}
		if(chargeBean.hbxt_info != null && chargeBean.hbxt_info.res != null && !TextUtils.isEmpty(chargeBean.hbxt_info.res.cdo)){
			try{
				Gson gson = new Gson();
				WXCdo cdo = gson.fromJson(chargeBean.hbxt_info.res.cdo, WXCdo.class);
				if(cdo == null){
					ToastUtils.showToast(getActivity(), "获取支付信息失败");
				}else{
					// A cdo that matches neither channel only hides the progress dialog; JSON
					// errors are caught and printed.
					if(cdo.isIPay()){
						LivingLog.d(TAG, "start ipay wx");
						startiPay(cdo.bank_trade_code);
					}else if(cdo.isHeepay()){
						LivingLog.d(TAG, "start heepay wx");
						startHeePay(cdo);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGetChargeInfoFailed(){
		// Zeroed so a later paySuccess cannot credit a stale preview.
		mVirtualValue = 0;
		hideProgress();
		ToastUtils.showToast(getActivity(), "获取支付信息失败");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Retry from the error view returns to the loading state and refetches the pack list.
		case R.id.ali_payment_network_error_view:
			if (mPaymentHelper != null) {
				showLoading();
				mPaymentHelper.getChargePackList();
			}
			break;
		case R.id.payment_other_pay_btn:
			if (mRMBValue > 0) {
				if (mPaymentHelper != null) {
					showProgress();
					mPaymentHelper.payCharge(mRMBValue);
				}
			} else {
				ToastUtils.showToast(getActivity(), "请输入充值金额");
			}
			break;
		default:
			break;
		}
	}
	
	private void showLoading(){
		aliPaymentLoadingView.setVisibility(View.VISIBLE);
		aliPaymentListView.setVisibility(View.GONE);
		aliPaymentNetworkErrorView.setVisibility(View.GONE);
	}
	
	private void showList(){
		aliPaymentLoadingView.setVisibility(View.GONE);
		aliPaymentListView.setVisibility(View.VISIBLE);
		aliPaymentNetworkErrorView.setVisibility(View.GONE);
	}
	
	private void showError(){
		aliPaymentLoadingView.setVisibility(View.GONE);
		aliPaymentListView.setVisibility(View.GONE);
		aliPaymentNetworkErrorView.setVisibility(View.VISIBLE);
	}
	
    private void showProgress() {
        // Created once and reused for every request.
        if (progressDialog == null) {
            progressDialog = new BlackProgressDialog(getActivity());
        }
        progressDialog.showProgressBar();
    }
    
    private void hideProgress() {
    	// After destruction the dialog is left alone.
    	if (!isDestoryed() && progressDialog != null) {
			progressDialog.hideProgressBar();
		}
    }

	@Override
	public void onBuiltInClick(ChargePackItem chargePackItem,AliPaymentItem paymentItem) {
		LivingLog.d(TAG, "onAliBuiltInClick, rmbValue:" + chargePackItem.rmb + ", virturalValue:" + chargePackItem.amount);
		if (mPaymentHelper != null) {
			showProgress();
			mPaymentHelper.payChargePack(chargePackItem);
		}
	}
	
	/**
	 * Result code 0 and code 4 both credit the wallet, differing only in the status sent to
	 * statistics; every other code shows resultInfo, or a fixed text when it is empty.
	 */
	IPayResultCallback callback = new IPayResultCallback() {
		public void onPayResult(int resultCode, String signvalue,String resultInfo) {
			LivingLog.d(TAG, "resultCode:"+resultCode + ", signvalue:" +signvalue + ", resultInfo:" + resultInfo);  
			switch (resultCode) {
			case 0:
				EventAgentWrapper.onPayment(getActivity(), Events.PaymentChannel.IPAY_WEIXIN, Events.PaymentStatus.SUCCESS);
				paySuccess();
				break;
			case 4:
				EventAgentWrapper.onPayment(getActivity(), Events.PaymentChannel.IPAY_WEIXIN, Events.PaymentStatus.PROCESSING);
				LivingLog.d(TAG,"成功下单");
				paySuccess();
				break;
			default:
				EventAgentWrapper.onPayment(getActivity(), Events.PaymentChannel.IPAY_WEIXIN, Events.PaymentStatus.FAIL);
				LivingLog.d(TAG,"充值失败");
				ToastUtils.showToast(getActivity(),
						TextUtils.isEmpty(resultInfo) ? "unkown error"
								: resultInfo);
				break;
			}
		}
	};
	
	/**
	 * Builds "transid=<code>&appid=<id>" for startPay; payMethod 403 is passed through unchanged.
	 */
	private void startiPay(String transid){
		int payMethod = 403;
		String param = "transid=" + transid + "&appid=" + iPay_appId;
		LivingLog.d(TAG, "startPay param:" + param + "\npayMethod:" + payMethod);
		FenteNix.startPay(getActivity(), param, callback, payMethod);
	}
	
	/**
	 * Reads the current user's cached balance and adds mVirtualValue, so 200 cached plus 125 saves
	 * and shows 325. The cast requires the host to be a PaymentActivity; the ChargeResult is
	 * posted before the activity finishes.
	 */
	private void paySuccess(){
		ToastUtils.showToast(getActivity(), "已成功充值"+mVirtualValue+"个花椒豆");
		ChargeResult result = new ChargeResult();
		result.success = true;
		result.amount = mVirtualValue;
		String userId = UserUtils.getUserId();
		long currentValue = WalletManager.getBalance(userId) + mVirtualValue;
		WalletManager.saveBalance(userId, currentValue);
		((PaymentActivity) getActivity()).setTotalWallet(currentValue);
		EventBusManager.post(result);
		getActivity().finish();
	}
	
	/**
	 * tid carries the bank trade code and bn the inner trade code; the activity, not this
	 * fragment, starts WelcomeActivity with request code 16384.
	 */
	private void startHeePay(WXCdo cdo){
		Bundle bb = new Bundle();
		bb.putString("tid", cdo.bank_trade_code); // 支付交易流水号
		bb.putInt("aid", Heepay_agentId);
		bb.putString("bn", cdo.inner_trade_code);
		Intent intent = new Intent(getActivity(), WelcomeActivity.class);
		intent.putExtras(bb);
		getActivity().startActivityForResult(intent, 16384);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored; only the returned extras decide the outcome.
		setPayResultInfo(data);        
	}
	
	private void setPayResultInfo(Intent data){
		// With no data or no extras nothing is reported or shown.
		if(data != null && data.getExtras() != null){
			String resultCode = data.getExtras().getString("result_code");
			LivingLog.d(TAG, "result_code:"+resultCode);
			// "00" credits the wallet, "02" shows a cancel toast, and any other code, null
			// included, counts as failure.
			if("00".equals(resultCode)){
				EventAgentWrapper.onPayment(getActivity(), Events.PaymentChannel.HEEPAY_WEIXIN, Events.PaymentStatus.SUCCESS);
				paySuccess();
			}else if("02".equals(resultCode)){
				EventAgentWrapper.onPayment(getActivity(), Events.PaymentChannel.HEEPAY_WEIXIN, Events.PaymentStatus.CANCEL);
				ToastUtils.showToast(getActivity(), "取消微信充值");
			}else{
				EventAgentWrapper.onPayment(getActivity(), Events.PaymentChannel.HEEPAY_WEIXIN, Events.PaymentStatus.FAIL);
				ToastUtils.showToast(getActivity(), "微信充值失败");
			}
		}
	}
}
