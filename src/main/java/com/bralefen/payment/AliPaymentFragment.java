/*
 * Payment screen that loads charge packs from the server and lets the user pay by tapping a pack
 * or typing an amount, then runs Alipay's PayTask and acts on its status. onViewCreated shows the
 * loading view and asks AliPaymentHelper for the pack list; the helper's callbacks switch to the
 * list or error view and add one AliPaymentItem per pack. Each pay request shows a progress dialog
 * while the helper fetches charge info. onGetChargeInfoSuccess then runs PayTask.pay on a new
 * thread and posts the raw result through mHandler to handlePayResult, which credits mVirtualValue
 * on success.
 */
package com.bralefen.payment;

import android.os.Bundle;
import android.os.Message;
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

import com.alipay.sdk.app.PayTask;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.BlackProgressDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.payment.view.AliPaymentItem;
import com.bralefen.plugin.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;

import java.util.List;

public class AliPaymentFragment extends BaseFragment implements WeakHandler.IHandler, View.OnClickListener, AliPaymentItem.BuiltInPaymentClickListener, AliPaymentHelper.AliPaymentListener {

    /**
     * UI
     */
    private ScrollView aliPaymentListView;
    private LinearLayout aliPaymentNetworkErrorView;
    private LinearLayout aliPaymentLoadingView;

    /**
     * built in payment
     */
    private LinearLayout mBuiltInPaymentLayout;

    private EditText mRMBEt;
    /**
     * Last successfully parsed typed amount, 0 when the field is empty; onClick refuses to charge
     * unless it is positive.
     */
    private float mRMBValue;
    private TextView mVirtualView;
    /**
     * Amount credited on success: the typed amount times rate while typing, replaced by the
     * server's charge_info amount once charge info arrives, and zeroed when a fetch fails.
     */
    private long mVirtualValue;

    /**
     * Maximum digits after the decimal point that mRMBFilter lets the user type.
     */
    private static final int DECIMAL_DIGITS = 1;

    private AliPaymentHelper mPaymentHelper;

    private BlackProgressDialog progressDialog;

    /**
     * async
     */
    private WeakHandler mHandler = new WeakHandler(this);

    /**
     * Message.what tag that routes the PayTask result from the worker thread to handleMessage.
     */
    private static final int SDK_PAY_FLAG = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ali_payment_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        showLoading();
        // The helper reports back to this fragment, so its callbacks update the views initView
        // just bound.
        mPaymentHelper = new AliPaymentHelper(this);
        mPaymentHelper.getChargePackList();
    }

    private void initView(View view) {
        mBuiltInPaymentLayout = (LinearLayout) view.findViewById(R.id.ali_payment_built_in_layout);

        mRMBEt = (EditText) view.findViewById(R.id.payment_input_rmb_value);
        mVirtualView = (TextView) view.findViewById(R.id.payment_virtual_value);
        mRMBEt.addTextChangedListener(mRMBWatcher);
        mRMBEt.setFilters(new InputFilter[]{mRMBFilter});

        aliPaymentNetworkErrorView = (LinearLayout) view.findViewById(R.id.ali_payment_network_error_view);
        aliPaymentNetworkErrorView.setOnClickListener(this);
        aliPaymentLoadingView = (LinearLayout) view.findViewById(R.id.ali_payment_loading_view);
        aliPaymentListView = (ScrollView) view.findViewById(R.id.ali_payment_list_view);
        view.findViewById(R.id.payment_other_pay_btn).setOnClickListener(this);
    }

    /**
     * Multiplier applied to the typed amount to get mVirtualValue.
     */
    private float rate = 10;

    /**
     * 充值金额改变，对应花椒豆也要变
     */
    private TextWatcher mRMBWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String rmb = s.toString();
            try {
                if (!TextUtils.isEmpty(rmb)) {
                    // Float.parseFloat fails on text such as a lone dot; the catch leaves the
                    // previous values and display in place.
                    mRMBValue = Float.parseFloat(rmb);
                    // Casting to long drops any fraction of the product: 12.5 typed gives 125.
                    mVirtualValue = (long) (mRMBValue * rate);
                    mVirtualView.setText("" + mVirtualValue);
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

    private InputFilter mRMBFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty source is a deletion and always passes; returning null accepts the edit,
            // while returning "" discards the inserted text.
            if (!"".equals(source.toString())) {
                String dValue = dest.toString();
                // Checks dest, the text before this edit. For "3.5", split gives ["3","5"] and
                // diff is 1 + 1 - 1 = 1, so further input anywhere is rejected. For "3.", split
                // drops the empty tail and input is allowed.
                String[] splitArray = dValue.split("\\.");
                if (splitArray.length > 1) {
                    String dotValue = splitArray[1];
                    int diff = dotValue.length() + 1 - DECIMAL_DIGITS;
                    if (diff >= 1) {
                        return "";
                    }
                }
                // Text already longer than six characters rejects more input, so typing one
                // character at a time stops at seven.
                if (dValue.length() > 6)
                    return "";
            }
            return null;
        }
    };

    private void addBuiltInItem(ChargePackItem chargePackItem) {
        // Adds nothing when mContext is null; otherwise each pack becomes one AliPaymentItem that
        // reports taps back to onBuiltInClick.
        if (mContext != null) {
            AliPaymentItem item = new AliPaymentItem(mContext);
            item.setValue(chargePackItem);
            item.setBuiltInListener(this);
            mBuiltInPaymentLayout.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Tapping the error view retries the pack list, returning to the loading state first.
            case R.id.ali_payment_network_error_view:
                if (mPaymentHelper != null) {
                    showLoading();
                    mPaymentHelper.getChargePackList();
                }
                break;
            case R.id.payment_other_pay_btn:
                // Only a positive parsed amount starts a free-amount charge; empty or zero input
                // just shows a prompt.
                if (mRMBValue > 0) {
                    if (mPaymentHelper != null) {
                        showProgress();
                        mPaymentHelper.payCharge(mRMBValue);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), "请输入充值金额");
                }
                break;
        }
    }

    @Override
    public void onBuiltInClick(ChargePackItem chargePackItem, AliPaymentItem paymentItem) {
        LivingLog.d("pay-log", "onAliBuiltInClick, rmbValue:" + chargePackItem.rmb + ", virturalValue:" + chargePackItem.amount);
        if (mPaymentHelper != null) {
            showProgress();
            mPaymentHelper.payChargePack(chargePackItem);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                // msg.obj carries the raw string PayTask.pay returned on the worker thread.
                handlePayResult(String.valueOf(msg.obj));
                break;
            }
            default:
                break;
        }
    }

    /**
     * 这里处理交易的结果信息
     */
    private void handlePayResult(String payResultStr) {
        // Only the result status is read; it is compared as a string, and any status other than
        // the three checked counts as failure.
        PayResult pay_result = new PayResult(payResultStr);
        // 支付宝返回此次支付结果，请参考支付接口文档
        String result_status = pay_result.getResultStatus();
        if (TextUtils.equals(result_status, "9000")) {
            // Success reports statistics, shows mVirtualValue, credits the local wallet, updates
            // the activity, posts a ChargeResult and finishes the activity, in that order.
            EventAgentWrapper.onPayment(getActivity(),Events.PaymentChannel.ALIPAY,Events.PaymentStatus.SUCCESS);
            ToastUtils.showToast(getActivity(), "已成功充值" + mVirtualValue + "个花椒豆");
            ChargeResult result = new ChargeResult();
            result.success = true;
            result.amount = mVirtualValue;

            //这里前端维护一个钱袋子
            String userId = UserUtils.getUserId();
            // The balance is kept locally by adding mVirtualValue: a stored 300 plus 125 saves
            // 425.
            long currentValue = WalletManager.getBalance(userId) + mVirtualValue;
            WalletManager.saveBalance(userId, currentValue);
            ((PaymentActivity) getActivity()).setTotalWallet(currentValue);

            //充值成功之后，发送充值结果
            EventBusManager.post(result);
            // The cast above requires the host activity to be a PaymentActivity; the screen closes
            // only after the ChargeResult has been posted.
            getActivity().finish();
        } else if (TextUtils.equals(result_status, "8000")) {
            EventAgentWrapper.onPayment(getActivity(),Events.PaymentChannel.ALIPAY,Events.PaymentStatus.PROCESSING);
            ToastUtils.showToast(getActivity(), "充值结果确认中");
        } else if (TextUtils.equals(result_status, "6001")) {
            EventAgentWrapper.onPayment(getActivity(),Events.PaymentChannel.ALIPAY,Events.PaymentStatus.CANCEL);
            ToastUtils.showToast(getActivity(), "用户取消充值");
        } else {
            // 其他值判断为支付失败
            EventAgentWrapper.onPayment(getActivity(),Events.PaymentChannel.ALIPAY,Events.PaymentStatus.FAIL);
            // Failure, like cancel and pending, changes nothing but statistics and a toast; the
            // screen stays open for another try.
            ToastUtils.showToast(getActivity(), "充值失败");
        }
    }


    private void showLoading() {
        // showLoading, showList and showError each make exactly one of the three state views
        // visible.
        aliPaymentLoadingView.setVisibility(View.VISIBLE);
        aliPaymentListView.setVisibility(View.GONE);
        aliPaymentNetworkErrorView.setVisibility(View.GONE);
    }

    private void showList() {
        aliPaymentLoadingView.setVisibility(View.GONE);
        aliPaymentListView.setVisibility(View.VISIBLE);
        aliPaymentNetworkErrorView.setVisibility(View.GONE);
    }

    private void showError() {
        aliPaymentLoadingView.setVisibility(View.GONE);
        aliPaymentListView.setVisibility(View.GONE);
        aliPaymentNetworkErrorView.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        // One dialog is created lazily and reused for every later payment.
        if (progressDialog == null) {
            progressDialog = new BlackProgressDialog(getActivity());
        }
        progressDialog.showProgressBar();
    }

    private void hideProgress() {
        // Skipped once isDestoryed() reports true, since network callbacks can arrive after the
        // fragment is gone.
        if (!isDestoryed() && progressDialog != null) {
            progressDialog.hideProgressBar();
        }
    }

    @Override
    public void onGetChargePackSuccess(ChargePackBean chargePackBean) {
        LivingLog.d("pay-log","chargepack:" + chargePackBean);
        if (!isDestoryed()) {
            showList();
            // A null pack_list still shows the list view, just with no built-in items; each item
            // is appended to the layout.
            List<ChargePackItem> packItems = chargePackBean.pack_list;
            if (packItems != null) {
                for (ChargePackItem packItem : packItems) {
                    addBuiltInItem(packItem);
                }
            }
        }
    }

    @Override
    public void onGetChargePackFailed() {
        if (!isDestoryed()) {
            showError();
            mVirtualValue = 0;
        }
    }

    @Override
    public void onGetChargeInfoSuccess(ChargeBean chargeBean) {
        // The dialog is hidden first, so it closes even when the checks below end the flow.
        hideProgress();
        if (chargeBean != null && chargeBean.charge_info != null) {
            // The server amount replaces the typed estimate, so the success toast and wallet
            // credit use it.
            mVirtualValue = chargeBean.charge_info.getAmountValue();
        }
        // Without a non-empty cdo string there is nothing to pay; the method returns with no
        // toast.
        if (chargeBean == null || chargeBean.hbxt_info == null
                || chargeBean.hbxt_info.res == null || TextUtils.isEmpty(chargeBean.hbxt_info.res.cdo)) {
            return;
        }

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and hands its
        // result back through mHandler rather than touching views.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                //构造PayTask 对象
                PayTask alipay = new PayTask(getActivity());
                //调用支付接口
                String result = alipay.pay(chargeBean.hbxt_info.res.cdo);
                LivingLog.d("pay-log","pay-result:" + result);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onGetChargeInfoFailed() {
        // Shared failure path for both pay requests: the estimate is zeroed and the dialog hidden
        // before the toast.
        mVirtualValue = 0;
        hideProgress();
        ToastUtils.showToast(getActivity(), "获取支付信息失败");
    }
}
