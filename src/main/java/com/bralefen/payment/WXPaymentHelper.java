/*
 * Sends three encrypted wallet requests through one lazily created Http instance: fetching the
 * list of charge packs, starting a charge for a chosen pack, and starting a charge for a free yuan
 * amount. Each request carries the current user token, and each response is decoded by EncryptBean
 * into a ChargePackBean or a ChargeBean. The result goes to the single WXPaymentListener given at
 * construction. A parsed bean with errno 0 counts as success; a null bean, a non-zero errno or a
 * transport failure all go to the matching failed callback.
 */
package com.bralefen.payment;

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

public class WXPaymentHelper {

    /**
     * Created by whichever request method runs first, then reused by every later request from this
     * helper instance.
     */
    private Http http;

    /**
     * May be null; every callback site checks it first, so a null listener makes the requests run
     * with their results only logged.
     */
    private WXPaymentListener paymentListener;

    public WXPaymentHelper(WXPaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    /**
     * Asks for the first 50 packs (start 0, length 50) with platform 1; a successful reply arrives
     * at onGetChargePackSuccess.
     */
    public void getChargePackList() {
        if (http == null) {
            http = new Http();
        }
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("token", UserUtils.getUserToken());
        parms.put("platform", 1);
        parms.put("start", 0);
        parms.put("length", 50);
        http.postEncrypt(HttpConstant.WALLET.GetChargePack, parms, new HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // When the response or its data is null, neither success nor failure is reported,
                // so the listener hears nothing for this request.
                if (responseInfo != null && responseInfo.data != null) {
                    LivingLog.d("wzt-hj", "chargepack-success:" + responseInfo.data);
                    EncryptBean<ChargePackBean> encryptBean = new EncryptBean<>();
                    ChargePackBean packBean = encryptBean.parseString(responseInfo.data, ChargePackBean.class);
                    // A null bean means EncryptBean could not parse the data; it is treated the
                    // same as a server-side errno other than 0.
                    if (packBean == null || packBean.errno != 0) {
                        //failed
                        if (paymentListener != null) {
                            paymentListener.onGetChargePackFailed();
                        }
                    } else {
                        if (paymentListener != null) {
                            paymentListener.onGetChargePackSuccess(packBean);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                LivingLog.d("wzt-hj", "chargepack-failed,error:" + errno + ", msg:" + msg);
                if (paymentListener != null) {
                    paymentListener.onGetChargePackFailed();
                }
            }
        });
    }

    /**
     * Sends the pack's pack_id as charge_pack; chargePackItem must not be null, or the pack_id
     * read throws before any request is sent.
     */
    public void payChargePack(ChargePackItem chargePackItem) {
        if (http == null) {
            http = new Http();
        }
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("token", UserUtils.getUserToken());
        parms.put("source", 2);
        parms.put("charge_pack", chargePackItem.pack_id);
        // Milliseconds modulo 1000 gives a value from 0 to 999; a clock reading ending in 123
        // sends 123, so two requests can repeat a key.
        parms.put("random_key", System.currentTimeMillis() % 1000);
        http.postEncrypt(HttpConstant.WALLET.DoChargePack, parms, new HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                if (responseInfo != null && responseInfo.data != null) {
                    LivingLog.d("wzt-hj", "chargeinfo-success:" + responseInfo.data);
                    EncryptBean<ChargeBean> encryptBean = new EncryptBean<>();
                    ChargeBean packBean = encryptBean.parseString(responseInfo.data, ChargeBean.class);
                    LivingLog.d("wzt-hj", "packbean-success:" + packBean);
                    if (packBean == null || packBean.errno != 0) {
                        //failed
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoFailed();
                        }
                    } else {
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoSuccess(packBean);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                LivingLog.d("wzt-hj", "chargepack-failed,error:" + errno + ", msg:" + msg);
                if (paymentListener != null) {
                    paymentListener.onGetChargeInfoFailed();
                }
            }
        });
    }

    /**
     * Same flow as payChargePack, but sends a yuan amount as price_rmb instead of a pack id; both
     * methods share the info callbacks, so the listener cannot tell which request answered.
     */
    public void payCharge(float rmb) {
        if (http == null) {
            http = new Http();
        }
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("token", UserUtils.getUserToken());
        parms.put("source", 2);
        parms.put("price_rmb", rmb);
        parms.put("random_key", System.currentTimeMillis() % 1000);
        http.postEncrypt(HttpConstant.WALLET.DoCharge, parms, new HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                if (responseInfo != null && responseInfo.data != null) {
                    LivingLog.d("wzt-hj", "chargeinfo-success:" + responseInfo.data);
                    EncryptBean<ChargeBean> encryptBean = new EncryptBean<>();
                    ChargeBean packBean = encryptBean.parseString(responseInfo.data, ChargeBean.class);
                    LivingLog.d("wzt-hj", "packbean-success:" + packBean);
                    if (packBean == null || packBean.errno != 0) {
                        //failed
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoFailed();
                        }
                    } else {
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoSuccess(packBean);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                LivingLog.d("wzt-hj", "chargepack-failed,error:" + errno + ", msg:" + msg);
                if (paymentListener != null) {
                    paymentListener.onGetChargeInfoFailed();
                }
            }
        });
    }

    /**
     * Two callback pairs: one for the pack list, and one shared by both charge requests.
     */
    public interface WXPaymentListener{
        void onGetChargePackSuccess(ChargePackBean chargePackBean);
        void onGetChargePackFailed();
        void onGetChargeInfoSuccess(ChargeBean chargeBean);
        void onGetChargeInfoFailed();
    }

}
