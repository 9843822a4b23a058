/*
 * Reads and writes simple values in the app's default SharedPreferences, and turns server-supplied
 * configuration strings into typed settings with fixed fallbacks. Integers and longs are written
 * as decimal strings and read back by parsing, with a fallback to native int or long entries. A
 * second, file-based store keeps one timestamp per name in a private file or bundled asset ending
 * in .timestamp. Most config getters read a string with getString, which yields an empty string
 * for a missing key, and then parse it or compare it to "0" or "1".
 */
package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PreferenceManager {

	public static final boolean DEBUG = AppEnv.DEBUG;
	
	/**
	 * Suffix appended to every name by the file timestamp methods, so the name "a" is stored as
	 * "a.timestamp".
	 */
	private static final String TIMESTAMP_EXT = ".timestamp";
	
	public static final String KEY_NEW_COMER = "key_new_comer";
	
	
	/**
	 * Tries the value as a string first: "42" returns 42, while "4x" or a missing key returns
	 * defaultvalue. A value stored natively as an int makes getString throw ClassCastException,
	 * and the catch then reads it with getInt.
	 */
	public static int getInt(String key, int defaultvalue) {
		SharedPreferences sp =  android.preference.PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
		String tmp_res = null;
		try {
			tmp_res = sp.getString(key, null);
			if (tmp_res == null)
				return defaultvalue;
		} catch (Exception e) {
			try{
				return sp.getInt(key, defaultvalue);
			}catch(Exception e2){
				return defaultvalue;
			}
		}
		try {
			return Integer.valueOf(tmp_res);
		} catch (NumberFormatException e) {
		}
		return defaultvalue;
	}
	
	/**
	 * Same string-first read as getInt, but for longs; a native long entry is read by sp.getLong
	 * in the catch.
	 */
	public static long getLong(String key, long defaultValue) {
		SharedPreferences sp =  android.preference.PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
		String tmp = null;
		try {
			tmp = sp.getString(key, null);
			if (tmp == null)
				return defaultValue;
		} catch (Exception e) {
			return sp.getLong(key, defaultValue);
		}
		
		try {
			return Long.valueOf(tmp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	/**
	 * Stores the number as its decimal string so getLong can parse it back; the putLong branch
	 * runs only if putString throws.
	 */
	public static void setLong(String key, long value) {
		Editor mEditor = android.preference.PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).edit();
		try {
			mEditor.putString(key, String.valueOf(value));
		} catch (Exception e) {
			mEditor.putLong(key, value);
		}
		mEditor.commit();
	}

	public static void setInt(String key, int value) {
		Editor mEditor = android.preference.PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).edit();
		try {
			mEditor.putString(key, String.valueOf(value));
		} catch (Exception e) {
			mEditor.putInt(key, value);
		}
		mEditor.commit();
	}

	public static boolean getBoolean(String key, boolean defaultvalue) {
		SharedPreferences sp =  android.preference.PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
		return sp.getBoolean(key, defaultvalue);
	}

	public static void setBoolean(String key, boolean value) {
		Editor mEditor = android.preference.PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).edit();
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	/**
	 * A missing key gives an empty string rather than null, which lets the config getters below
	 * treat absent and empty values alike.
	 */
	public static String getString(String key) {
		SharedPreferences sp =  android.preference.PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
		return sp.getString(key, "");
	}

	public static void setString(String key, String value) {
		Editor mEditor = android.preference.PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).edit();
		mEditor.putString(key, value);
		mEditor.commit();
	}

	public static void clearItem(String key) {
		Editor mEditor = android.preference.PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).edit();
		mEditor.remove(key);
		mEditor.commit();
	}

	public static final SharedPreferences getSharedPreferences() {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
	}
	
	/**
	 * Writes the value as plain decimal text, for example 1700 becomes the characters "1700", into
	 * a private file named filename plus .timestamp, replacing any earlier content; failures are
	 * only printed.
	 */
	public static void setFileTimestamp(String filename, long timeStamp) {
		Context context = BaseApplication.getContext();
		DataOutputStream dos = null;
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(filename + TIMESTAMP_EXT, Context.MODE_PRIVATE);
			dos = new DataOutputStream(fos);
			dos.writeBytes(String.valueOf(timeStamp));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (dos != null)
					dos.close();
				if (fos != null)
					fos.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns 0 when the file cannot be opened, so a name that was never stored reads as timestamp
	 * 0.
	 */
	public static long getFileTimestamp(String filename) {
		Context context = BaseApplication.getContext();
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(filename + TIMESTAMP_EXT);
		} catch (Exception e) {
			
		}
		return fis != null ? getTimestampFromStream(fis) : 0;
	}
	
	/**
	 * Reads the same-named .timestamp file from the app's assets instead of private storage; a
	 * missing asset gives 0.
	 */
	public static long getBundleTimestamp(Context context, String filename) {
		InputStream fis = null;
		try {
			fis = context.getAssets().open(filename + TIMESTAMP_EXT);
		} catch (Exception e) {
			
		}
		return fis != null ? getTimestampFromStream(fis) : 0;
	}
	
	/**
	 * Parses only the first line, so the file must hold a bare decimal number; empty or
	 * non-numeric content prints the error and yields 0. Closes both the wrapper and the input
	 * stream on every path.
	 */
	private static long getTimestampFromStream(InputStream input) {
		DataInputStream dis = null;
		long timestamp = 0;
		try {
			dis = new DataInputStream(input);
			String timeStr = dis.readLine();
			timestamp = Long.parseLong(timeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (dis != null)
					dis.close();
				if (input != null)
					input.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return timestamp;
	}
	
	/**配置：直播礼物特效开关
	 * 服务端为 0 时关闭，本地设置为 1 时开启
	 */
	public static boolean getLiveGiftCaptureSwitchState(){
		
		// Both conditions must hold: the server string must not be "0", and the local int setting
		// under SETTING_GIFT_CAPTURE_SWITCH, defaulting to 1, must equal 1. A missing server value
		// reads as empty, not "0", so it does not turn the feature off.
		return !TextUtils.equals("0", PreferenceManager.getString("live_gift_capture_switch"))
				&& PreferenceManager.getInt(SETTING_GIFT_CAPTURE_SWITCH, 1) == 1;
	}
	
	/**获取新货币名
	 */
	public static String getNewMoneyName(){
		String moneyName= PreferenceManager.getString("new_money_name_config");
		if(TextUtils.isEmpty(moneyName)){
			moneyName = "花椒币";
		}
		return moneyName;
	}
	
	/**获取礼物播放时长
	 * 0 为默认
	 */
	public static int getLiveGiftAnimationDurtion(){
		
		// Unparsable text such as "2s" returns 0, the same as a missing value.
		String durtion= PreferenceManager.getString("live_gift_animation_durtion_config");
		if(!TextUtils.isEmpty(durtion)){
			try {
				return Integer.parseInt(durtion);
			} catch (Exception e) {
				return 0;
			}
		}else{
			return 0;
		}
		
	}
	/**获取直播封面样式，默认为 3
	 */
	public static int getMidCoverStyleType(){
		
		String type= PreferenceManager.getString("mid_cover_style");
		if(!TextUtils.isEmpty(type)){
			try {
				return Integer.parseInt(type);
			} catch (Exception e) {
				return 3;
			}
		}else{
			return 3;
		}
		
	}
	
	/**获取直播前分享配置文案
	 */
	public static String getShareContentForBeforeLive(){
		return PreferenceManager.getString("share_content_for_before_live");
	}
	
	/**直播中分享直播间配置文案
	 */
	public static String getShareContentForLiving(){
		return PreferenceManager.getString("share_content_for_living");
	}
	/**主播分享直播分享配置文案
	 */
	public static String getShareContentForFinishHost(){
		return PreferenceManager.getString("share_content_for_finish_host");
	}
	/**观众分享直播分享配置文案
	 */
	public static String getShareContentForFinishViewer(){
		return PreferenceManager.getString("share_content_for_finish_viewer");
	}
	/**服务器配置新人引导
	 */
	public static String getNewcomerLocatedDeclaration(){
		return PreferenceManager.getString("newcomer_located_declaration");
	}
	
	/**从服务器端获取各个开关 1 是开启，其他数字为关闭，未配置或无法解析时默认开启
	 */
	public static boolean getConfigState(String config){
		// Worked cases: missing or empty gives true, "1" gives true, "0" or "2" gives false, and
		// text that is not an integer, such as "on", gives true.
		boolean right = true;
		String durtion= PreferenceManager.getString(config);
		
		if(!TextUtils.isEmpty(durtion)){
			try {
				int st = Integer.parseInt(durtion);
				if(st != 1){
					right = false;
				}
			} catch (Exception e) {
				right = true;
			}
		}else{
			right =  true;
		}
		return right;
	}
	
	public static String getLivingTopicJson(){
		return getString("living_topic_json");
	}
	
	/**获取是否是新手
	 */
	public static boolean getIsNewComer(){
		return getBoolean(KEY_NEW_COMER, false);
	}
	
	/**设置是否是新手
	 */
	public static void setIsNewComer(boolean b){
		setBoolean(KEY_NEW_COMER, b);
	}
	
	/**
	 * Key for the locally stored int read by getLiveGiftCaptureSwitchState; any value other than 1
	 * turns the effect off locally.
	 */
	public static final String SETTING_GIFT_CAPTURE_SWITCH = "setting_gift_capture_switch";
	
	/**获取迷你卡片默认签名
	 */
	public static String getMiniCardSignature(){
		String signature= PreferenceManager.getString("user_default_signature_config");
		if(TextUtils.isEmpty(signature)){
			signature = "这个人太忙，忘记签名了";
		}
		return signature;
	}
	
	/**获取主播头衔配置
	 */
	public static String getHostRankTitle(){
		String title= PreferenceManager.getString("host_rank_title_config");
		if(TextUtils.isEmpty(title)){
			title = "粉丝贡献";
		}
		return title;
	}
	
	/**获取"我的"页面花椒豆名称
	 */
	public static String getMeBraleFenDouTitle(){
		String title= PreferenceManager.getString("me_huajiaodou_title_config");
		if(TextUtils.isEmpty(title)){
			title = "花椒豆";
		}
		return title;
	}
	
	/**获取"我的"页面花椒币名称
	 */
	public static String getMeBraleFenBiTitle(){
		String title= PreferenceManager.getString("me_huajiaobi_title_config");
		if(TextUtils.isEmpty(title)){
			title = "花椒币";
		}
		return title;
	}
	
	/**美颜开启
	 */
	public static boolean getBeautyFaceSwitch(){
		boolean right = false;
		String durtion= PreferenceManager.getString("beauty_face_switch_config");
		// Only the exact string "1" enables it; missing, empty or any other text leaves it off,
		// the opposite default to getSendRedPackageSwitch.
		if(TextUtils.equals(durtion, "1")){
			right = true;
		}
		return right;
	}
	
	/**
	 * 美颜系数
	 */
	public static float getBeautyFaceValue(){
		// 0.6 is used when the config is missing or not a valid float; a parsed value is returned
		// without any range check.
		float value = 0.6f;
		String str = PreferenceManager.getString("beauty_face_value_config");
		if(!TextUtils.isEmpty(str)){
			try {
				value = Float.parseFloat(str);
			} catch (Exception e) {
			}
		}
		return value;
	}
	
	public static void setBeautyFaceValue(float value){
		// Stored as a string so that getBeautyFaceValue parses it back; for example 0.8f is saved
		// as "0.8".
		setString("beauty_face_value_config",String.valueOf(value));
	}
	
	/**直播平均码率 
	 */
	public static int getMediaSettingAvgBitrate(){
		// The default is 500 * 1024 = 512000; a configured value replaces it as is, with no range
		// check, while unparsable text keeps the default.
		int value = 500 * 1024;
		String str = PreferenceManager.getString("media_setting_avg_bitrate_config");
		if(!TextUtils.isEmpty(str)){
			try {
				value = Integer.parseInt(str);
			} catch (Exception e) {
			}
		}
		return value;
	}
	
	/**直播最大码率 
	 */
	public static int getMediaSettingMaxBitrate(){
		// The default is 600 * 1024 = 614400, handled the same way as the average bitrate; nothing
		// here keeps it at or above the average.
		int value = 600 * 1024;
		String str = PreferenceManager.getString("media_setting_max_bitrate_config");
		if(!TextUtils.isEmpty(str)){
			try {
				value = Integer.parseInt(str);
			} catch (Exception e) {
			}
		}
		return value;
	}
	/**是否开启红包功能
	 * 配置为 0 时关闭
	 */
	public static boolean getSendRedPackageSwitch(){
		boolean right = true;
		String durtion= PreferenceManager.getString("send_redpackage_switch_config");
		// Only the exact string "0" disables it; a missing value or any other text keeps it on.
		if(TextUtils.equals(durtion, "0")){
			right = false;
		}
		return right;
	}
	/**是否开启热门日志添加功能
	 * 配置为 0 时关闭
	 */
	public static boolean getHotLiveLogSwitch(){
		boolean right = true;
		String durtion= PreferenceManager.getString("hot_live_log_switch_config");
		if(TextUtils.equals(durtion, "0")){
			right = false;
		}
		return right;
	}
	
	/**是否开启特权提醒，当前始终关闭
	 */
	public static boolean getPrivilegeSwitch(){
		return false;
	}
	
	/**获取30级-39级进场提醒显示文案
	 */
	public static String getLevel30To39ComingText(){
		String text= PreferenceManager.getString("privilege_30_39_coming_text_config");
		if(TextUtils.isEmpty(text)){
			text = "Duang！";
		}
		return text;
	}
	
	/**获取40级至79级进场提醒显示文案
	 */
	public static String getLevel40To79ComingText(){
		String text= PreferenceManager.getString("privilege_40_79_coming_text_config");
		if(TextUtils.isEmpty(text)){
			text = "前方高能预警！";
		}
		
		return text;
	}
	
	/**获取80级至max进场提醒显示文案
	 */
	public static String getLevel80ToMaxComingText(){
		String text= PreferenceManager.getString("privilege_80_max_coming_text_config");
		if(TextUtils.isEmpty(text)){
			text = "天了噜！";
		}
		return text;
	}
	
	/**
	 * 获取设置项"私信客服"是否显示
	 */
	public static boolean getSiXinServiceSwitch() {
		final boolean YES = TextUtils.equals(PreferenceManager
				.getString("sixin_kefu_display"), "1");
		return YES;
	}
	
	
	/**获取任务需要的参数
	 */
	public static String getTaskTicketByTaskId(int taskId){
		// Tickets live under a key built from the id, so task 7 uses "TaskId_7"; an unset ticket
		// reads as an empty string.
		return PreferenceManager.getString("TaskId_" + taskId);
	}
	
	public static void setTaskTicketByTaskId(int taskId, String ticket){
		setString("TaskId_" + taskId, ticket);
	}
	
	public static boolean isCanExecTaskByTaskId(int taskId, long currServerTimeMillis){
		// Strict comparison with the stored next start time under "TaskId_<id>_next_start_time",
		// default 0: with 5000 stored, 5000 gives false and 5001 gives true, and any positive time
		// passes when nothing is stored.
		return currServerTimeMillis > getLong("TaskId_" + taskId + "_next_start_time", 0);
	}
	
	public static void setNextStartTimeByTaskId(int taskId, long time){
		// Written through setLong as a decimal string, matching the getLong read in
		// isCanExecTaskByTaskId.
		setLong("TaskId_" + taskId + "_next_start_time", time);
	}
	
	
	
	public static int getChatWhoComingMergeValue() {
		int defaultValue = 5;
		
		// Replaces the default of 5 only when the config parses as an integer; unparsable text
		// keeps 5.
		String str = PreferenceManager.getString("chat_who_coming_merge_value_config");
		
		if(!TextUtils.isEmpty(str)) {
			try {
				defaultValue = Integer.parseInt(str);
			} catch (Exception e) {
			}
		}
		
		return defaultValue;
	}
	/**
	 * 是否显示新等级图标
	 */
	public static boolean getNewLevelIconSwitch(){
    	String config = PreferenceManager.getString("new_level_icon_switch_config");
    	return TextUtils.equals(config, "1");
    }

}
