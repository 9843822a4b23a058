/*
 * Sends three encrypted POST requests to the wallet API, for the pack list, a pack charge and a
 * free-amount charge, and reports each outcome to one AliPaymentListener. Each request lazily
 * creates a single shared Http instance, includes the user token, and parses the response body
 * with EncryptBean. A parsed bean with errno 0 counts as success and anything else as failure. The
 * two charge requests share the ChargeInfo callbacks, so the listener cannot tell which one
 * answered.
 */
package com.bralefen.payment;

import android.app.Activity;

import com.engine.http.adapter.HttpCallBack;
import com.engine.utils.EncryptBean;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.HashMap;

/**
 * 内置支付的类
 */
public class AliPaymentHelper {

    private Activity activity;
    private Http http;
    /**
     * May be null; every callback checks it before calling.
     */
    private AliPaymentListener paymentListener;

    public AliPaymentHelper(AliPaymentListener listener){
        this.paymentListener = listener;
    }

    /**
     * 获取充值价格列表
     * */
    public void getChargePackList(){
        // The Http instance is built on first use and reused by all three requests.
        if(http == null){
            http = new Http();
        }
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("token", UserUtils.getUserToken());
        parms.put("platform", 1);
        // Only one page, start 0 with length 50, is ever requested; nothing asks for more.
        parms.put("start", 0);
        parms.put("length", 50);
        http.postEncrypt(HttpConstant.WALLET.GetChargePack,parms,new HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // A null response or body calls no listener method, so the caller stays in its
                // loading state with no error shown.
                if (responseInfo != null && responseInfo.data != null) {
                    LivingLog.d("pay-log", "chargepack-success:" + responseInfo.data);
                    EncryptBean<ChargePackBean> encryptBean = new EncryptBean<ChargePackBean>();
                    ChargePackBean chargePackBean = encryptBean.parseString(responseInfo.data, ChargePackBean.class);
                    // errno 0 on a parsed bean is the only success; a bean that fails to parse or
                    // carries another errno reports failure.
                    if (chargePackBean != null && chargePackBean.errno == 0) {
                        if (paymentListener != null) {
                            paymentListener.onGetChargePackSuccess(chargePackBean);
                        }
                    } else {
                        if (paymentListener != null) {
                            paymentListener.onGetChargePackFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                LivingLog.d("pay-log","chargepack-failed,error:" + errno + ", msg:" + msg);
                if(paymentListener != null){
                    // Transport failures take the same failure callback as a server errno.
                    paymentListener.onGetChargePackFailed();
                }
            }
        });
    }

    /**
     * 支付价格列表中的金额
     * */
    public void payChargePack(ChargePackItem chargePackItem){
        if(http == null){
            http = new Http();
        }
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("token", UserUtils.getUserToken());
        parms.put("source", 1);
        // The pack is identified only by its pack_id; its rmb and amount are not sent.
        parms.put("charge_pack", chargePackItem.pack_id);
        // random_key is the current millisecond time modulo 1000, so it ranges from 0 to 999; a
        // clock reading ending in 678 sends 678.
        parms.put("random_key", System.currentTimeMillis() % 1000);
        http.postEncrypt(HttpConstant.WALLET.DoChargePack,parms,new HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // Same parsing rules as the pack list; a null response or body leaves the caller's
                // progress dialog showing.
                if(responseInfo != null && responseInfo.data != null){
                    LivingLog.d("pay-log","chargeinfo-success:" + responseInfo.data);
                    EncryptBean<ChargeBean> encryptBean = new EncryptBean<ChargeBean>();
                    ChargeBean chargePackBean = encryptBean.parseString(responseInfo.data, ChargeBean.class);
                    LivingLog.d("pay-log","packbean-success:" + chargePackBean);
                    if (chargePackBean != null && chargePackBean.errno == 0) {
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoSuccess(chargePackBean);
                        }
                    } else {
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                LivingLog.d("pay-log","chargepack-failed,error:" + errno + ", msg:" + msg);
                if(paymentListener != null){
                    paymentListener.onGetChargeInfoFailed();
                }
            }
        });
    }

    /**
     * 支付用户输入的金额
     * */
    public void payCharge(float rmb){
        if(http == null){
            http = new Http();
        }
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("token", UserUtils.getUserToken());
        parms.put("source", 1);
        // The float amount is sent as entered, with no rounding applied here.
        parms.put("price_rmb", rmb);
        parms.put("random_key", System.currentTimeMillis() % 1000);
        http.postEncrypt(HttpConstant.WALLET.DoCharge,parms,new HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                if(responseInfo != null && responseInfo.data != null){
                    LivingLog.d("pay-log","chargeinfo-success:" + responseInfo.data);
                    EncryptBean<ChargeBean> encryptBean = new EncryptBean<ChargeBean>();
                    ChargeBean chargePackBean = encryptBean.parseString(responseInfo.data, ChargeBean.class);
                    LivingLog.d("pay-log","packbean-success:" + chargePackBean);
                    if (chargePackBean != null && chargePackBean.errno == 0) {
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoSuccess(chargePackBean);
                        }
                    } else {
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                LivingLog.d("pay-log","chargepack-failed,error:" + errno + ", msg:" + msg);
                if(paymentListener != null){
                    paymentListener.onGetChargeInfoFailed();
                }
            }
        });
    }

    /**
     * Callbacks come in pairs, success and failure, for the pack list and for charge info; each
     * onSuccess or onFailure above calls at most one callback of its pair, and none when the
     * response or body is null.
     */
    public interface AliPaymentListener {

        public void onGetChargePackSuccess(ChargePackBean chargePackBean);

        public void onGetChargePackFailed();

        public void onGetChargeInfoSuccess(ChargeBean chargeBean);

        public void onGetChargeInfoFailed();
    }
}
