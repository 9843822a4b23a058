/*
 * Wraps the wallet and charge server requests behind one PaymentListener: each public method
 * creates the shared Http client on first use, sends one request and reports the outcome through
 * the matching listener pair. getWallet sends a plain GET, caches balance, income and balance_p
 * through WalletManager, and uses an AtomicBoolean so a call made while a wallet request is
 * pending sends nothing. The three other methods post encrypted parameter maps carrying the user
 * token and decode the reply with EncryptBean, where errno 0 means success. With a null listener
 * the results reach no caller.
 */
package com.bralefen.payment;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.engine.utils.EncryptBean;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PaymentHelper {
	public static final int TYPE_ALI = 1;
    public static final int TYPE_WX = 2;
    private PaymentListener paymentListener;
    /**
     * Built lazily by whichever request method runs first, then reused by all four.
     */
    private Http http;
	/**
	 * True from the moment a wallet request is sent until its success or failure callback
	 * finishes.
	 */
	private AtomicBoolean mIsloadingWallet = new AtomicBoolean(false);
    /**
     * getWallet reports through the wallet pair, getChargePackList through the charge-pack pair,
     * and both pay methods through the charge-info pair.
     */
    public interface PaymentListener{
		abstract void onGetWalletSuccess(long balance);
		abstract void onGetWalletFailed();
		abstract void onGetChargePackSuccess(ChargePackBean chargePackBean);
		abstract void onGetChargePackFailed();
		abstract void onGetChargeInfoSuccess(ChargeBean chargeBean, int type);
		abstract void onGetChargeInfoFailed(int errno, String msg);
    }
    
    public PaymentHelper(PaymentListener paymentListener){
    	this.paymentListener = paymentListener;
    }
    
	public void getWallet() {
		if (http == null) {
			http = new Http();
		}
		// A second getWallet while the first is in flight returns without a request and without
		// any callback.
		if (!mIsloadingWallet.get()) {
			mIsloadingWallet.set(true);
			List<HttpPair> params = new ArrayList<HttpPair>();
			http.get(HttpConstant.WALLET.GetWallet, params, new HttpCallBack<WalletBean>(WalletBean.class) {
				@Override
				public void onSuccess(ResponseInfo<WalletBean> responseInfo) {
					WalletBean wallet = responseInfo.result;
					if (wallet != null) {
						LivingLog.d("wzt-hj", "in payment page, GetWallet-sucess,wallet:" + wallet);
						// When the bean or its account is null, nothing is cached and no listener
						// method runs, but the loading flag is still cleared below.
						if (wallet.account != null) {
							long balance = wallet.account.balance;
							// The cache is keyed by the uid in the response, not by UserUtils.
							WalletManager.saveBalance(wallet.account.uid, balance);
							WalletManager.saveIncome(wallet.account.uid, wallet.account.income);
							WalletManager.savePBalance(wallet.account.uid, wallet.account.balance_p);
							if(paymentListener != null){
								paymentListener.onGetWalletSuccess(balance);
							}
						}
					}
					// Clearing here and in onFailure is what lets later getWallet calls send
					// requests again.
					mIsloadingWallet.set(false);
				}

				@Override
				public void onFailure(HttpException error, String msg, int errno) {
					LivingLog.d("wzt-hj", "in payment page, GetWallet,failed:" + msg + ", errno:" + errno);
					if(paymentListener != null){
						paymentListener.onGetWalletFailed();
					}
					mIsloadingWallet.set(false);
				}
			});
		}
	}
	
	/**
	 * Asks for one page starting at 0 with length 50, so packs beyond the fiftieth are not
	 * requested.
	 */
	public void getChargePackList() {
		if (http == null) {
			http = new Http();
		}
		HashMap<String, Object> parms = new HashMap<String, Object>();
		parms.put("token", UserUtils.getUserToken());
		parms.put("platform", 1);
        parms.put("start", 0);
        parms.put("length", 50);
		http.postEncrypt(HttpConstant.WALLET.GetChargePack, parms, new HttpCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				// With a null response or null data neither listener method is called.
				if (responseInfo != null && responseInfo.data != null) {
					LivingLog.d("wzt-hj", "chargepack-success:" + responseInfo.data);
					ChargePackBean packBean = new EncryptBean<ChargePackBean>().parseString(responseInfo.data,
							ChargePackBean.class);
					// A failed parse (null bean) and a nonzero errno both report
					// onGetChargePackFailed, the same call a transport failure makes.
					if (packBean != null && packBean.errno == 0) {
						if (paymentListener != null) {
							paymentListener.onGetChargePackSuccess(packBean);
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
				LivingLog.d("wzt-hj", "chargepack-failed,error:" + errno + ", msg:" + msg);
				if (paymentListener != null) {
					paymentListener.onGetChargePackFailed();
				}
			}
		});
	}

	/**
	 * The type argument is sent as "source" and handed back unchanged to onGetChargeInfoSuccess.
	 */
	public void payChargePack(final ChargePackItem chargePackItem, final int type) {
		if (http == null) {
			http = new Http();
		}
		HashMap<String, Object> parms = new HashMap<String, Object>();
		parms.put("token", UserUtils.getUserToken());
		parms.put("source", type);
		parms.put("charge_pack", chargePackItem.pack_id);// 套餐id
		// Milliseconds modulo 1000, so always 0 to 999; a clock reading ending in 1234567 sends
		// 567.
		parms.put("random_key", System.currentTimeMillis() % 1000);
		http.postEncrypt(HttpConstant.WALLET.DoChargePack, parms, new HttpCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				if (responseInfo != null && responseInfo.data != null) {
					LivingLog.d("wzt-hj", "chargeinfo-success:" + responseInfo.data);
					ChargeBean packBean = new EncryptBean<ChargeBean>().parseString(responseInfo.data,
							ChargeBean.class);
					LivingLog.d("wzt-hj", "packbean-success:" + packBean);
					if (packBean != null && packBean.errno == 0) {
						if (paymentListener != null) {
							paymentListener.onGetChargeInfoSuccess(packBean,type);
						}
					} else {
						if (paymentListener != null) {
							// An unparseable reply reports errno -1 with an empty message; a
							// server error reports its own errno, also with an empty message.
							paymentListener.onGetChargeInfoFailed(packBean != null?packBean.errno : -1 , "");
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg, int errno) {
				LivingLog.d("wzt-hj", "chargepack-failed,error:" + errno + ", msg:" + msg);
				if (paymentListener != null) {
					paymentListener.onGetChargeInfoFailed(errno , msg);
				}
			}
		});
	}
	
	/**
	 * Same flow as payChargePack, but posts the float amount as price_rmb to DoCharge instead of a
	 * pack id.
	 */
	public void payCharge(float rmb, final int type) {
		if (http == null) {
			http = new Http();
		}
		HashMap<String, Object> parms = new HashMap<String, Object>();
		parms.put("token", UserUtils.getUserToken());
		parms.put("source", type);
		parms.put("price_rmb", rmb);
		parms.put("random_key", System.currentTimeMillis() % 1000);
		http.postEncrypt(HttpConstant.WALLET.DoCharge, parms, new HttpCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				if (responseInfo != null && responseInfo.data != null) {
					LivingLog.d("wzt-hj", "chargeinfo-success:" + responseInfo.data);
					ChargeBean packBean = new EncryptBean<ChargeBean>().parseString(responseInfo.data,
							ChargeBean.class);
					LivingLog.d("wzt-hj", "packbean-success:" + packBean);
					if (packBean != null && packBean.errno == 0) {
						if (paymentListener != null) {
							paymentListener.onGetChargeInfoSuccess(packBean,type);
						}
					} else {
						if (paymentListener != null) {
							paymentListener.onGetChargeInfoFailed(packBean != null?packBean.errno : -1 , "");
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg, int errno) {
				LivingLog.d("wzt-hj", "chargepack-failed,error:" + errno + ", msg:" + msg);
				if (paymentListener != null) {
					paymentListener.onGetChargeInfoFailed(errno , msg);
				}
			}
		});
	}
	
}
