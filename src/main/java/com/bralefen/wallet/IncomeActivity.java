/*
 * Shows the logged-in user's P balance and opens in-app web pages to exchange it, withdraw it, or
 * read help. onCreate first shows the value WalletManager cached for the current user id.
 * getMyPocket then fetches the wallet from the server, writes balance, income and balance_p back
 * into WalletManager, and refreshes the same ticket field. onClick reads that field to decide
 * whether the exchange and withdraw buttons may open their pages, and it is refreshed again on
 * each resume and activity result.
 */
package com.bralefen.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class IncomeActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView mTopBarView;
    private TextView ticketTv, ticketTitleTv, helpTv;
    /**
     * Last known P balance shown on screen, and the only value onClick checks; while it is 0 the
     * exchange and withdraw buttons only toast.
     */
    private long ticket = 0;
    private Button exchangeBtn, withDrawBtn;

    private Http http;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        // Without a logged-in user there is no id for the cache or the request, so the activity
        // closes; the return keeps initView and the fetch from running after finish().
        if (!UserUtils.isLogin()) {
            finish();
            return;
        }
        initView();
        // Showing the cached value first gives an immediate figure. getPBalance returns 0 when the
        // cache holds another user's id, so a switched account shows 0 until the request answers.
        ticket = WalletManager.getPBalance(UserUtils.getUserId());
        updateTicketView();

        getMyPocket();
    }

    private void initView() {
        mTopBarView = (TopBarView) findViewById(R.id.actionbar_view_layout);
        mTopBarView.mCenter.setText("收益" + PreferenceManager.getNewMoneyName());
        exchangeBtn = (Button) findViewById(R.id.btn_exchange);
        withDrawBtn = (Button) findViewById(R.id.btn_with_draw);
        ticketTv = (TextView) findViewById(R.id.tv_income_p);
        ticketTitleTv = (TextView) findViewById(R.id.tv_bralefen_p);
        helpTv = (TextView) findViewById(R.id.tv_help);
        exchangeBtn.setOnClickListener(this);
        withDrawBtn.setOnClickListener(this);

        ticketTitleTv.setText(PreferenceManager.getNewMoneyName());

        helpTv.setOnClickListener(this);
    }

    /**
     * The clamp is written back into ticket, not just the label: a cached -5 shows as 0 and also
     * makes both buttons refuse to open.
     */
    private void updateTicketView() {
        if (ticket < 0) {
            ticket = 0;
        }
        ticketTv.setText(String.valueOf(ticket));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_exchange:
                // Exchange and withdraw both need a strictly positive balance; at 0 a toast naming
                // the currency is shown and no page opens.
                if (ticket <= 0) {
                    ToastUtils.showToast(BaseApplication.getContext(), PreferenceManager.getNewMoneyName() + "不足");
                    return;
                } else {
                    intent = new Intent(this, ActivityH5Inner.class);
                    intent.putExtra(ActivityH5Inner.EXTRA_URL, StringUtils.getIncomeExchangeUrl());
                    intent.putExtra(ActivityH5Inner.EXTRA_RIGHT_TEXT, "兑换记录");
                    intent.putExtra(ActivityH5Inner.EXTRA_RIGHT_URL, StringUtils.getIncomeExchangeRecordUrl());
                    startActivity(intent);
                }
                break;
            case R.id.btn_with_draw:
                if (ticket <= 0) {
                    ToastUtils.showToast(BaseApplication.getContext(), PreferenceManager.getNewMoneyName() + "不足");
                    return;
                } else {
                    intent = new Intent(this, ActivityH5Inner.class);
                    intent.putExtra(ActivityH5Inner.EXTRA_URL, StringUtils.getIncomeCashUrl());
                    intent.putExtra(ActivityH5Inner.EXTRA_RIGHT_TEXT, "提现记录");
                    // Unlike the exchange record link, the withdraw record link is built with the
                    // current user id.
                    intent.putExtra(ActivityH5Inner.EXTRA_RIGHT_URL, StringUtils.getIncomeCashRecordUrl(UserUtils.getUserId()));
                    startActivity(intent);
                }
                break;
            // Help needs no balance and opens its page without a right-side link.
            case R.id.tv_help:
                intent = new Intent(this, ActivityH5Inner.class);
                intent.putExtra(ActivityH5Inner.EXTRA_URL, StringUtils.getIncomeHelpUrl());
                startActivity(intent);
                break;
        }
    }


    /**
     * Requests the wallet with an empty parameter list, creating the Http client once and reusing
     * it on later refreshes. Only a response that carries an account changes the cache or the
     * screen.
     */
    private void getMyPocket() {
        if (http == null)
            http = new Http();
        List<HttpPair> params = new ArrayList<>();
        http.get(HttpConstant.WALLET.GetWallet, params, new HttpCallBack<WalletBean>(WalletBean.class) {
            @Override
            public void onSuccess(ResponseInfo<WalletBean> responseInfo) {
                // A response landing after isDestroy is set writes neither the cache nor the
                // views.
                if (isDestroy) {
                    return;
                }
                final WalletBean wallet = responseInfo.result;
                if (wallet != null && wallet.account != null) {
                    long bralefenTicket = wallet.account.balance;

                    LivingLog.d("wzt-hj",
                            "GetPaymentAccount-sucess,wallet:" + wallet);

                    // The cache is keyed by the uid in the response, while onCreate reads it with
                    // UserUtils.getUserId, so the cached figure is only shown later when the two
                    // match.
                    WalletManager.saveBalance(wallet.account.uid, bralefenTicket);
                    WalletManager.saveIncome(wallet.account.uid, wallet.account.income);
                    WalletManager.savePBalance(wallet.account.uid, wallet.account.balance_p);

                    // The screen shows balance_p, not balance; balance is only cached.
                    ticket = wallet.account.balance_p;
                    updateTicketView();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                LivingLog.d("wzt-hj", "GetPaymentAccount,failed:"
                        + msg + ", errno:" + errno);
                if (isDestroy) {
                    return;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a fresh launch sends the request twice and
        // each answer overwrites ticket. Later resumes, such as returning from a web page, pick up
        // a changed balance.
        getMyPocket();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result triggers a fresh wallet request; requestCode, resultCode and data
        // are not inspected.
        getMyPocket();
    }
}
