/*
 * Keeps server-driven config entries (ControlDBInfo) in an in-memory Hashtable that is loaded from
 * the database when the manager is built. getConfig sorts the requested keys by cache state: some
 * are answered from cache, and the rest are sent to the CloudControl endpoint as one comma-joined
 * "module" parameter. resolveJson parses the reply for every key in STR_LIST, updates the table
 * entry in place, saves it, and posts it over EventBusManager when the request asked for
 * callbacks. The cover entry takes its own path through resolveCover and CoverManager, and is
 * saved again by downloadListener after the image file is in place.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;
import android.util.Log;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云控管理类
 */
public class ControlManager implements IControlManager {
    private static final String TAG = ControlManager.class.getSimpleName();
    /**
     * Lazily created by getInstance and reused by every later getInstance call.
     */
    private static ControlManager controlManager = null;
    private Http mHttp = null;
    private DbManager dbManager = null;
    /**
     * Key to entry cache; entries are mutated in place by the resolve methods, so whoever holds an
     * entry posted earlier sees later changes too.
     */
    private Hashtable<String, ControlDBInfo> hashtable = null;
    /**
     * Created on the first cover download that reaches the download step, then reused.
     */
    private CoverManager coverManager = null;

    /**
     * Values for ControlDBInfo.type: resolveKeyValue sets TYPE_ENTER_TO_LIST for the owner-notice
     * key and TYPE_STRING for other keys, and resolveCover always sets TYPE_STRING.
     */
    public static final int TYPE_UNKOWN = 0;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_ENTER_TO_LIST = 2;
    public static final int TYPE_HTTP = 3;

    /**
     * Runs after CoverManager has moved the downloaded image to the target path; it stores the
     * entry's expand in preferences before persisting the entry through updataInfo.
     */
    CoverManager.DownloadListener downloadListener = new CoverManager.DownloadListener() {
        @Override
        public void onSuccess(ControlDBInfo controlDBInfo) {
            //封面网页图片可点跳转的url
            PreferenceManager.setString(CoverManager.POINT_URL_KEY, controlDBInfo.expand);
            updataInfo(controlDBInfo);
        }
    };

    /**
     * Loading in the constructor means the cache is filled before getConfig can check it.
     */
    public ControlManager() {
        init();
    }

    /**
     * Builds the instance on the first call and returns the same one afterwards.
     */
    public static ControlManager getInstance() {
        if (controlManager == null) {
            controlManager = new ControlManager();
        }
        return controlManager;
    }

    /**
     * 配置获取
     *
     * @param keys 字段
     */
    public void getConfig(String... keys) {
        // With no keys there is nothing to look up or request.
        if (keys == null || keys.length < 1) {
            return;
        }
        String tmp = null;
        StringBuilder callBackString = null;
        StringBuilder httpString = null;
        ControlDBInfo controlDBInfo = null;
        for (int i = 0; i < keys.length; i++) {
            tmp = keys[i];
            controlDBInfo = null;
            if (hashtable != null) {
                controlDBInfo = hashtable.get(tmp);
                if (controlDBInfo != null) {
                    // An expire time of 0 is never served from cache; the key is always fetched
                    // and its result posted.
                    if (controlDBInfo.expiretime == 0) {
                        if (httpString == null) {
                            httpString = new StringBuilder(tmp);
                        } else {
                            httpString.append("," + tmp);
                        }
                    } else if (System.currentTimeMillis() > controlDBInfo.savetime
                            && System.currentTimeMillis() - controlDBInfo.expiretime * 1000 < controlDBInfo.savetime) {
                        // Fresh entry: expiretime is in seconds and savetime in milliseconds, so
                        // with savetime 1,000,000 and expiretime 60 the cached value alone is
                        // posted while now lies between 1,000,000 and 1,060,000.
                        doCallBack(controlDBInfo);
                    } else {
                        // Stale entry: the old value is posted at once, and the key is refreshed
                        // in the background without a second post.
                        doCallBack(controlDBInfo);
                        if (callBackString == null) {
                            callBackString = new StringBuilder(tmp);
                        } else {
                            callBackString.append("," + tmp);
                        }
                    }
                } else {
                    // A key not in the cache is fetched and its result posted.
                    if (httpString == null) {
                        httpString = new StringBuilder(tmp);
                    } else {
                        httpString.append("," + tmp);
                    }
                }
            } else {
                // Without a table every key goes to the network.
                if (httpString == null) {
                    httpString = new StringBuilder(tmp);
                } else {
                    httpString.append("," + tmp);
                }
            }
        }

        // At most two requests leave here, one for keys whose result must be posted and one for
        // silent refreshes.
        if (httpString != null) {
            doHttpWithCallback(httpString.toString());
        }

        if (callBackString != null) {
            doHttpNotCallback(callBackString.toString());
        }
    }

    /**
     * 从本地拿到配置文件
     */
    private void init() {
        // Rebuilds the cache from every stored row; calling it again clears the table first.
        if (dbManager == null) {
            dbManager = DbManager.getInstance();
        }
        if (hashtable == null) {
            hashtable = new Hashtable<String, ControlDBInfo>();
        } else {
            hashtable.clear();
        }
        List<ControlDBInfo> list = dbManager.findAll(ControlDBInfo.class);
        if (list != null && list.size() > 0) {
            for (ControlDBInfo dbInfo : list) {
                // Rows with an empty key are dropped, and a later row with the same key replaces
                // an earlier one.
                if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                    hashtable.put(dbInfo.key, dbInfo);
                }
            }
        }
    }

    /**
     * 联网更新，结果只保存不回调
     *
     * @param key 请求的key
     */
    private void doHttpNotCallback(String key) {
        // Stale keys: the reply is saved through resolveJson, but nothing is posted, because the
        // cached value was already posted in getConfig.
        List<HttpPair> list = new ArrayList<HttpPair>();
        if (mHttp == null) {
            mHttp = new Http();
        }
        // The key string may hold several names joined by commas, e.g. "share,visitor_mode".
        list.add(new HttpPair("module", key));
        if (AppEnv.DEBUG) {
            Log.d(TAG, "开始联网");
        }
        mHttp.get(HttpConstant.Other.CloudControl,
                list, new HttpCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                        BaseBean info = responseInfo.result;
                        if (info != null && !TextUtils.isEmpty(info.data)) {
                            if (AppEnv.DEBUG) {
                                Log.d(TAG, "返回结果：" + info.data);
                            }
                            // Passing false stores the results without posting them.
                            resolveJson(info.data, false);
                        } else {
                            if (AppEnv.DEBUG) {
                                Log.d(TAG, "result = null");
                            }
                        }
                    }

                    // Failures are only logged, so the cached entry stays as it was.
                    @Override
                    public void onFailure(HttpException error, String msg,
                                          int errno) {
                        if (AppEnv.DEBUG) {
                            Log.d(TAG, "result = 失败");
                        }
                    }
                });

    }

    /**
     * 联网获取
     *
     * @param key 字段
     */
    private void doHttpWithCallback(String key) {
        // Keys missing from the cache or marked expire 0: here the subscribers get their value
        // only when the reply arrives.
        List<HttpPair> list = new ArrayList<HttpPair>();
        if (mHttp == null) {
            mHttp = new Http();
        }
        list.add(new HttpPair("module", key));
        if (AppEnv.DEBUG) {
            Log.d(TAG, "开始联网");
        }
        mHttp.get(HttpConstant.Other.CloudControl,
                list, new HttpCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                        BaseBean info = responseInfo.result;
                        if (info != null && !TextUtils.isEmpty(info.data)) {
                            if (AppEnv.DEBUG) {
                                Log.d(TAG, "返回结果：" + info.data);
                            }
                            // Passing true makes resolveJson post each parsed entry.
                            resolveJson(info.data, true);
                        } else {
                            if (AppEnv.DEBUG) {
                                Log.d(TAG, "result = null");
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg,
                                          int errno) {
                        if (AppEnv.DEBUG) {
                            Log.d(TAG, "result = 失败");
                        }
                    }
                });
    }

    /**
     * 回调
     *
     * @param controlDBInfo 需要回调的数据
     */
    private void doCallBack(ControlDBInfo controlDBInfo) {
        // A null entry is ignored, so subscribers never receive null.
        if (controlDBInfo != null) {
            if (AppEnv.DEBUG) {
                Log.d(TAG, "callback 回调");
            }
            // Subscribers on the event bus receive the ControlDBInfo itself, i.e. the shared table
            // entry.
            EventBusManager.post(controlDBInfo);
        }
    }

    /**
     * 结果返回拆分
     */
    private void resolveJson(String result, boolean isCallBack) {
        // An empty reply leaves cache and database untouched.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        String tmp = null;
        // Any JSON error aborts the whole pass, so keys later in STR_LIST and the cover are
        // skipped for that reply.
        try {
            JSONObject json = new JSONObject(result);
            // Only names listed in STR_LIST are read; any other field in the reply is ignored,
            // whatever was requested.
            if (STR_LIST != null && STR_LIST.length >= 1) {
                ControlDBInfo dbInfo = null;
                for (int i = 0; i < STR_LIST.length; i++) {
                    tmp = STR_LIST[i];
                    // Keys missing from this reply, or set to null in it, keep their cached entry.
                    if (!json.isNull(tmp)) {
                        // Each key's value is itself a JSON text with "value" and "expire" fields.
                        dbInfo = resolveKeyValue(tmp, json.getString(tmp));
                        if (dbInfo != null) {
                            if (dbManager != null) {
                                dbManager.saveOrUpdate(dbInfo);
                            }
                            // Entries are saved before they are posted, so a subscriber that reads
                            // the database sees the new value.
                            if (isCallBack) {
                                doCallBack(dbInfo);
                            }
                        }
                    }
                }
                // The cover is handled after the list and is never posted here; its result flows
                // through downloadListener.
                tmp = STR_COVER;
                if (!json.isNull(tmp)) {
                    resolveCover(json.getString(tmp));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 解析value和expire
     *
     * @param key    标识
     * @param values 值
     */
    private ControlDBInfo resolveKeyValue(String key, String values) {
        try {
            JSONObject json = new JSONObject(values);
            // Both fields must be present and non-null, or the key is skipped and nothing is
            // saved.
            if (json.isNull("value") || json.isNull("expire")) {
                if (AppEnv.DEBUG) {
                    Log.d(TAG, "sjsjsjsjsj");
                }
                return null;
            }
            String value = json.getString("value");
            // Seconds, matching the expiretime * 1000 check in getConfig.
            long expire = json.getLong("expire");


            ControlDBInfo dbInfo = null;
            boolean isAdd = false;
            // Reusing the table entry updates the cache without a second put.
            if (hashtable != null) {
                dbInfo = hashtable.get(key);
            }
            if (dbInfo == null) {
                dbInfo = new ControlDBInfo();
                isAdd = true;
            }
            dbInfo.key = key;
            // Blank text and the literal text null in any case become "", e.g. " abc " → "abc" and
            // "NULL" → "".
            if (!TextUtils.isEmpty(value) && !value.toLowerCase().equals("null")) {
                dbInfo.value = value.trim();
            } else {
                dbInfo.value = "";
            }
            // Starts the expiry window that getConfig checks.
            dbInfo.savetime = System.currentTimeMillis();
            dbInfo.expiretime = expire;
            // Only the owner-notice key is tagged as list content; doStringToList can split such a
            // value.
            if (key.equals(IControlManager.STR_ECON_OWNER_NOTICE)) {
                dbInfo.type = ControlManager.TYPE_ENTER_TO_LIST;
            } else {
                dbInfo.type = ControlManager.TYPE_STRING;
            }
            // Only new entries need inserting, since existing ones were mutated in place.
            if (isAdd) {
                if (hashtable != null) {
                    hashtable.put(dbInfo.key, dbInfo);
                }
            }
            return dbInfo;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 解析封面返回信息
     *
     * @param values 封面配置的json
     */
    private void resolveCover(String values) {
        // Logged unconditionally, unlike the other debug output.
        LivingLog.d("cloud-cover-hj", "resolveCover: " + values);
        try {
            JSONObject json = new JSONObject(values);
            // Same shape rule as resolveKeyValue: a cover without value or expire is ignored.
            if (json.isNull("value") || json.isNull("expire")) {
                if (AppEnv.DEBUG) {
                    Log.d(TAG, "sjsjsjsjsj");
                }
                return;
            }
            String value = json.getString("value");
            long expire = json.getLong("expire");

            ControlDBInfo dbInfo = null;
            boolean isAdd = false;
            if (hashtable != null) {
                // The cover lives in the same table under STR_COVER.
                dbInfo = hashtable.get(STR_COVER);
            }
            if (dbInfo == null) {
                dbInfo = new ControlDBInfo();
                isAdd = true;
            }
            dbInfo.key = STR_COVER;
            dbInfo.savetime = System.currentTimeMillis();
            dbInfo.expiretime = expire;
            dbInfo.type = ControlManager.TYPE_STRING;

            // The cover value is a nested JSON text; "image" is the picture address and "url" the
            // click target.
            JSONObject jsonTmp = new JSONObject(value);
            String tmpUrl = null;
            String tmpPoint = null;
            if (!jsonTmp.isNull("image")) {
                tmpUrl = jsonTmp.getString("image");
            }
            if (!jsonTmp.isNull("url")) {
                tmpPoint = jsonTmp.getString("url");//跳转的url
            }

            //banner为空 或者修改过
            if (TextUtils.isEmpty(tmpUrl) || tmpUrl.toLowerCase().equals("null")) {
                // No image: the entry is blanked, saved, and the cached cover file deleted.
                dbInfo.value = "";
                dbInfo.expand = "";
                if (dbManager != null) {
                    dbManager.saveOrUpdate(dbInfo);
                }
                // The downloaded image file is removed along with the entry.
                CoverManager.deleteFile(CoverManager.getDownloadTargetPath());
            } else {
                // Same value as before and the file already on disk: only the refreshed save and
                // expire times are stored, and no download starts.
                if (!isAdd && dbInfo.value.equals(value)) {
                    File file = new File(CoverManager.getDownloadTargetPath());
                    if (file.exists()) {
                        dbInfo.value = value.trim();
                        if (dbManager != null) {
                            dbManager.saveOrUpdate(dbInfo);
                        }
                        return;
                    }
                }
            }

            // The trimmed value and the click target are kept before the download, so
            // downloadListener can store them once the image is saved.
            dbInfo.value = value.trim();
            dbInfo.expand = tmpPoint;

            // New cover entries join the cache before the download finishes.
            if (isAdd) {
                if (hashtable != null) {
                    hashtable.put(dbInfo.key, dbInfo);
                }
            }
            if (coverManager == null) {
                coverManager = new CoverManager();
            }
            // The listener is set again on each call, before the download starts.
            coverManager.setDownloadListener(downloadListener);
            // The entry is handed to the download so the listener gets back this same object.
            coverManager.downloadImage(tmpUrl.trim(), dbInfo);
        } catch (Exception e) {
        }
    }

    /**
     * 更新数据
     *
     * @param dbInfo 更新的数据
     */
    private void updataInfo(ControlDBInfo dbInfo) {
        // Without a key the entry cannot be matched or stored.
        if (dbInfo == null || TextUtils.isEmpty(dbInfo.key)) {
            return;
        }

        ControlDBInfo dbTmp = null;
        if (hashtable != null) {
            dbTmp = hashtable.get(dbInfo.key);
        }
        // An unknown key adopts the given object as is; a known one copies the new fields into the
        // cached entry so existing holders see them.
        if (dbTmp == null) {
            dbTmp = dbInfo;
        } else {
            dbTmp.copy(dbInfo);
        }
        if (dbManager != null) {
            // The merged cached entry is persisted rather than the argument.
            dbManager.saveOrUpdate(dbTmp);
        }
    }

    /**
     * 把字符串转为list（str会用\n隔开）
     *
     * @param str 完整字符串
     * @return 非空行组成的list，str为空时返回null
     */
    public static synchronized ArrayList<String> doStringToList(String str) {
        // Matches the documented null for empty input.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Splits on "\n" only, so a "\r" before it stays on the line.
        String[] strings = str.split("\n");
        ArrayList<String> strList = null;
        String tmp = null;
        if (strings != null) {
            if (strList == null) {
                strList = new ArrayList<String>();
            }
            for (int i = 0; i < strings.length; i++) {
                tmp = strings[i];
                // Only zero-length lines are dropped, e.g. "a\n\nb" → [a, b], while a line of
                // spaces is kept.
                if (!TextUtils.isEmpty(tmp)) {
                    strList.add(tmp);
                }
            }
        }
        return strList;
    }

    /**
     * 把字符串转为list
     *
     * @param values 要解析的值
     * @param key    json数组的字段名
     * @return 返回list
     */
    public static synchronized ArrayList<String> doStringToList(String values, String key) {
        // Needs both the JSON text and the array field name.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(values)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(values);
            // A missing field or one set to null gives null, not an empty list.
            if (!json.isNull(key)) {
                JSONArray jsonTmp = json.getJSONArray(key);
                ArrayList<String> result = new ArrayList<String>();
                // Example: values {"k":["x","y"]} with key "k" → [x, y].
                for (int i = 0; i < jsonTmp.length(); i++) {
                    result.add(jsonTmp.getString(i));
                }
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Malformed JSON, or a field that is not an array, gives null.
            return null;
        }
    }

    /**
     * Turns a config value into an on/off flag.
     */
    public static synchronized boolean resolveSwitch(String valueStr) {
        if (TextUtils.isEmpty(valueStr)) {
            return false;
        }
        // Only the exact text "1" counts as on; "true", " 1" and "01" are off.
        if ("1".equals(valueStr)) {
            return true;
        } else {
            return false;
        }
    }

}
