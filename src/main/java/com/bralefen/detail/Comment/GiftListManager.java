/*
 * Loads the gift catalogue cache-first: updateGiftList first hands the callback whatever list was
 * saved in preferences, then posts an encrypted request for the full list. A reply that parses is
 * saved raw as the new cache and delivered through success. A reply that fails to parse, or a
 * network failure, ends in failed. Cached and fresh text go through the same parse, so both yield
 * a list only when errno is 0.
 */
package com.bralefen.detail.Comment;

import android.text.TextUtils;

import com.engine.http.adapter.HttpCallBack;
import com.engine.utils.EncryptBean;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 礼物列表管理类
 * 
 */
public class GiftListManager {

	public static GiftListManager mGiftListManager = null;

	private Http mHttp;
	private static String GIFT_PREFERENCE_SAVE_KEY = "p_k_g_l";

	private GiftListManager() {
	}

	public static GiftListManager getInstance() {
		if (mGiftListManager == null) {
			synchronized (GiftListManager.class) {
				if (mGiftListManager == null) {
					mGiftListManager = new GiftListManager();
				}
			}
		}
		return mGiftListManager;
	}

	public void updateGiftList() {
		updateGiftList(null);
	}

	public void updateGiftList(final GetListCallBack getListCallBack) {
		// 发送请求之前，返回缓存的礼物列表
		List<GiftBean> cachedList = parse(getCacheString());
		// The cached list may be null when nothing is stored yet or when the stored text no longer
		// parses.
		if (getListCallBack != null) {
			getListCallBack.cached(cachedList);
		}
		HashMap<String, Object> requestBean = new HashMap<String, Object>();
		requestBean.put("platform", "1");
		requestBean.put("start", "0");
		// Asks for every entry at once: Integer.MAX_VALUE + "" is the string "2147483647".
		requestBean.put("length", Integer.MAX_VALUE + "");
		requestBean.put("version", "1");
		if (mHttp == null) {
			mHttp = new Http();
		}
		mHttp.postEncrypt(HttpConstant.WALLET.GetGiftList, requestBean,
				new HttpCallBack() {

					@Override
					public void onSuccess(ResponseInfo response) {
						// A null response or empty data calls neither success nor failed, so after
						// cached the callback hears nothing further.
						if (response != null && !TextUtils.isEmpty(response.data)) {
							List<GiftBean> serveList = parse(response.data);
							if (serveList == null) { // 解析失败
								onFailure(null, null, -1);
							} else {
								// The raw response text is stored, not the parsed list, and parse
								// runs on it again when the cache is next read.
								saveCacheList(response.data);

								// 回调
								if (getListCallBack != null) {
									getListCallBack
											.success(serveList, true);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg,
							int errno) {
						if (getListCallBack != null) {
							getListCallBack.failed();
						}
					}
				});
	}

	/**
	 * Returns null for empty input, an unparsable chunk or a non-zero errno. A successful reply
	 * with a missing or empty gift_list yields an empty list, so callers can tell a failure from
	 * an empty catalogue.
	 */
	private List<GiftBean> parse(String giftListChunk) {
		if (!TextUtils.isEmpty(giftListChunk)) {
			@SuppressWarnings("unchecked")
			GiftListBean giftList = new EncryptBean<GiftListBean>().parseString(
					giftListChunk, GiftListBean.class);
			if (giftList != null && giftList.errno == 0) {
				List<GiftBean> list = null;
				// 成功
				if (giftList.gift_list != null && giftList.gift_list.size() > 0) {
					list = giftList.gift_list;
				}
				// 空礼物列表处理
				if (list == null) {
					list = new ArrayList<GiftBean>();
				}
				LivingLog.d("ywl", list.toString());
				return list;
			}
		}
		return null;
	}

	private synchronized String getCacheString() {
		return PreferenceManager.getString(GIFT_PREFERENCE_SAVE_KEY);
	}

	private synchronized void saveCacheList(String listContent) {
		PreferenceManager.setString(GIFT_PREFERENCE_SAVE_KEY, listContent);
	}

	/**
	 * 礼物列表获取回调
	 */
	public interface GetListCallBack {

		public void cached(List<GiftBean> cacheList);

		public void success(List<GiftBean> serveList, boolean needCache);

		public void failed();
	}

}
