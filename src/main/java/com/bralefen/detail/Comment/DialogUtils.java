/*
 * Turns an encrypted server reply into a DialogPackageInfoBean, or returns null if any step fails.
 */
package com.bralefen.detail.Comment;

import com.engine.utils.HttpEncryptUtils;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogUtils {
	public static DialogPackageInfoBean parseString(String result) {

		DialogPackageInfoBean tmpResult = null;
		try {
			// The reply is decrypted first. The JSON envelope holds a data object plus errno,
			// errmsg, time and consume.
			String str = HttpEncryptUtils.decryptWithBase64AndAES(result);
			JSONObject jsonObj = new JSONObject(str);
			JSONObject data = jsonObj.optJSONObject("data");
			tmpResult = new DialogPackageInfoBean();
			// Required keys use get* methods, which throw when a key is missing; a missing data
			// object throws as well. The catch below then returns null.
			tmpResult.amount = data.getInt("amount");
			tmpResult.comment = data.getString("comment");
			tmpResult.reshare = data.getInt("reshare");
			tmpResult.sender = data.getString("sender");
			tmpResult.shares = data.getInt("shares");
			tmpResult.status = data.getInt("status");
			tmpResult.time = data.getInt("time");
			tmpResult.ts_id = data.getString("ts_id");
			// uid_hb is optional. Without it, mamountself stays 0.
			if(data.has("uid_hb")){
				JSONObject jsonSelf = data.getJSONObject("uid_hb");
				if(jsonSelf!=null&&jsonSelf.has("amount")){
					tmpResult.mamountself = jsonSelf.getInt("amount");
				}
			}
			JSONArray array = data.getJSONArray("receivers");
			tmpResult.receivers = new ArrayList<DialogPackageUser>();
			if (array != null && array.length() > 0) {
				for (int count = 0; count < array.length(); count++) {
					// Each receiver needs all five keys, so one bad entry fails the whole parse.
					JSONObject obj = array.getJSONObject(count);
					DialogPackageUser item = new DialogPackageUser();
					item.amount = obj.getInt("amount");
					item.icon = obj.getString("icon");
					item.nickname = obj.getString("nickname");
					item.t_uid = obj.getString("t_uid");
					item.t_comment = obj.getString("t_comment");
					tmpResult.receivers.add(item);
				}
			}
			// Envelope fields use opt* methods, which default to 0 or an empty string. The cast on
			// the next line reaches BaseBean's time field, which the bean's own time field hides,
			// so the envelope time and the data time are stored separately.
			tmpResult.errno = jsonObj.optInt("errno");
			tmpResult.errmsg = jsonObj.optString("errmsg");
			((BaseBean) tmpResult).time = jsonObj.optLong("time");
			tmpResult.consume = jsonObj.optInt("consume");

		} catch (Exception e) {
			tmpResult = null;
			e.printStackTrace();
		}
		return tmpResult;
	}
}
