/*
 * Keeps one process-wide record of a single entry from a remote list, an id and an amount, fetched
 * lazily. isReady reports whether that record is filled and, when it isn't, starts an encrypted
 * POST whose success callback decrypts the reply, parses the JSON and stores the first list entry.
 * Callers read the result through getFlyid and getFlyAmount once a later isReady call returns
 * true.
 */
package com.bralefen.detail.Comment;

import android.text.TextUtils;

import com.engine.http.adapter.HttpCallBack;
import com.engine.utils.HttpEncryptUtils;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlyCommentManager {

	private static FlyCommentManager mFlyManager = null;

	private String flyid = "";
	private int amount = 0;
	private boolean isFlyReady = false;
	
	private Http mHttp;

	private FlyCommentManager() {
	}

	/**
	 * Double-checked locking: the outer test skips the lock once the instance exists, and the
	 * inner one stops two threads that both passed the outer test from each creating an instance.
	 */
	public static FlyCommentManager getInstance() {
		if (mFlyManager == null) {
			synchronized (FlyCommentManager.class) {
				if (mFlyManager == null) {
					mFlyManager = new FlyCommentManager();
				}
			}
		}
		return mFlyManager;
	}

	/**
	 * Returns false and fires a new request on every call while nothing is stored, so the call
	 * that starts the fetch never returns true itself; once the flag is set, no further request is
	 * made.
	 */
	public boolean isReady() {
		boolean ready = true;
		if (!isFlyReady || TextUtils.isEmpty(flyid)) {
			ready = false;
			getFlyList();
		}
		return ready;
	}

	public String getFlyid() {
		return flyid;
	}

	public int getFlyAmount() {
		return amount;
	}

	public void checkNeedUpdate() {
		boolean ready = isReady();
		if (!ready) {
		} else {

		}
	}

	private void getFlyList() {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("platform", "1");
		args.put("start", "0");
		args.put("length", "10");
		if(mHttp==null){
			mHttp =new Http();
		}
		mHttp.postEncrypt(HttpConstant.WALLET.FlyComment, args, new HttpCallBack() {

			@Override
			public void onSuccess(ResponseInfo response) {
				if (response != null && !TextUtils.isEmpty(response.data)) {
					String result = HttpEncryptUtils.decryptWithBase64AndAES(response.data);
					try {
						if (!TextUtils.isEmpty(result)) {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj != null && jsonObj.has("data")) {
								JSONObject data = jsonObj.optJSONObject("data");
								int totalCount = data.optInt("totalnum");
								if (data.has("flyscreen_list")) {
									JSONArray jsonArray = data.optJSONArray("flyscreen_list");
									// Only the first entry is used because the break leaves the
									// loop after one pass, and an empty array leaves the earlier
									// values untouched.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray.optJSONObject(i);
										flyid = jsonObject.optString("flyid");
										amount = jsonObject.optInt("amount");
										isFlyReady = true;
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
				if (!TextUtils.isEmpty(msg)) {
					LivingLog.d("ywl", msg);
				}

			}
		});
	}

}
