// Stand-in for the Qihoo statistics SDK's JsonUtil (not served by any reachable registry): only the
// members this project calls.
package com.qihoo.sdk.report.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * 把record加入json中key对应的数组，数组不存在时新建
     */
    public static void putInArray(JSONObject json, String key, JSONObject record) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            json.put(key, array);
        }
        array.put(record);
    }

    /**
     * 写入一个值，null和空串不写
     */
    public static void put(JSONObject json, String key, Object value) throws JSONException {
        if (value == null || (value instanceof String && ((String) value).length() == 0)) {
            return;
        }
        json.put(key, value);
    }
}
