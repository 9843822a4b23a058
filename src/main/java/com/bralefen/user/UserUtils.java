/*
 * Keeps the signed-in user's session token, profile, verification state and notification switches
 * in PreferenceManager under the key constants below, and passes account actions on to a
 * UserHttpManager. saveUser copies a server profile bean into preferences. The static getters read
 * those values back with defaults, and clearUser removes most of them on sign-out. Being logged in
 * means only that a token is stored. A guest uid is made on demand and survives clearUser.
 * Instance methods come from a lazily built singleton, and most call the HTTP manager with a null
 * callback.
 */
package com.bralefen.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;

import com.engine.http.adapter.HttpCallBack;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.VerifiedBean;
import com.bralefen.bean.VerifiedResultBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.plugin.R;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

import java.util.Map;
import java.util.zip.CRC32;

/**
 * Static preference accessors need no instance, while the network methods are instance methods
 * reached through getInstance(), because they need the single UserHttpManager built in the private
 * constructor.
 */
public class UserUtils {
	
	/**
	 * Holds one %s, which getUserSite fills with a uid; a null uid is formatted as the text
	 * "null".
	 */
	public static final String USER_SITE_TEMPLATE = "http://www.live-portal.example/p/%s";

	/**
	 * These key strings are shared by saveUser, clearUser and every getter and setter below.
	 * Renaming a value leaves data already stored under the old key unreadable.
	 */
	public static final String USER_ID = "uid";
	public static final String USER_TOKEN = "token";
	public static final String USER_TOKEN_SIGNATURE = "token_signature";

	public static final String USER_ASTRO = "astro";
	public static final String USER_NICKNAME = "nickname";

	public static final String USER_AVATAR = "avatar";
	/**
	 * Stores the bean's avatar_l field, read back by getUserAvatarL.
	 */
	public static final String USER_AVATAR_1 = "avatar_1";

	public static final String USER_SIGNTURE = "signature";

	public static final String USER_LIVES = "lives";
	public static final String USER_PRAISE = "praises";
	public static final String USER_FOCUS = "followings";
	public static final String USER_FANS = "followers";
	public static final String USER_WATCHERS = "watches";
	public static final String USER_TYPE = "type";
	public static final String USER_NEW = "isnew";
	public static final String USER_SOURCE = "source";
	public static final String USER_PHONE_NUMBER = "phone_number";
	public static final String USER_HASPWD = "haspass";
	public static final String USER_VERIFIED = "verified";
	public static final String USER_VERIFIEDTYPE = "verifiedtype";
	public static final String USER_REALNAME = "realname";
	public static final String USER_CREDENTIALS = "credentials";
	public static final String USER_OFFICIAL = "official";
	public static final String USER_GENDER = "gender";
	public static final String USER_TIMEZONE = "timezone";
	public static final String USER_LOCATION = "location";
	public static final String USER_YOUKE_UID = "youkeuid";
	public static final String USER_VERIFIED_RESULT_STATUS = "verifiedresultstatus";
	public static final String USER_VERIFIED_RESULT_URL = "verifiedresulturl";
	public static final String USER_VERIFIED_HIDEREALNAME = "hide_realname";
	public static final String USER_VERIFIED_HIDECREDENTIALS = "hide_credentials";
	
	public static final String USER_LEVEL = "level";
	public static final String USER_EXP = "exp";
	
	/**
	 * clearUser does not remove this key, so the sound switch carries over from one account to the
	 * next.
	 */
	public static final String SETTING_SOUND = "setting_sound";

	public static final String SETTING_NOTIFY_NOTROUBLE = "option_dnd";
	public static final String SETTING_NOTIFY_OFFICIAL = "option_message";
	public static final String SETTING_NOTIFY_NOTICE = "option_notice";
	public static final String SETTING_NOTIFY_FOLLOW = "option_follow";
	public static final String SETTING_NOTIFY_SIXIN = "option_sixin";
	public static final String SETTING_NOTIFY_REPLY = "option_reply";
	
	public static final String SETTING_FOLLOWED_SIXIN = "option_followed_sixin";
	
	public static final String USER_QRCODE = "qrcode";
	/**
	 * Set once by getInstance under the class lock and then reused.
	 */
	private static UserUtils mUserUtils = null;
	/**
	 * Assigned only in the private constructor, so every instance from getInstance has one.
	 */
	private UserHttpManager mUserHttpManager;

	/**
	 * Merges into what is already stored instead of replacing it. Strings are written only when
	 * non-empty and counts only when non-zero, so a partial bean keeps earlier values; for
	 * example, a bean with followers 0 leaves the previously stored follower count in place. A
	 * null bean throws NullPointerException on the first field access.
	 */
	public static void saveUser(AuchorBean anchorBean) {
		if (!TextUtils.isEmpty(anchorBean.uid)) {
			PreferenceManager.setString(USER_ID, anchorBean.uid);
		}
		if (!TextUtils.isEmpty(anchorBean.token)) {
			PreferenceManager.setString(USER_TOKEN, anchorBean.token);
		}
		if (!TextUtils.isEmpty(anchorBean.sign)) {
			// Goes through the setter, which repeats the emptiness check, so an empty signature
			// never overwrites a stored one.
			setUserTokenSignature(anchorBean.sign);
		}
		if (!TextUtils.isEmpty(anchorBean.nickname)) {
			PreferenceManager.setString(USER_NICKNAME, anchorBean.nickname);
		}
		if (!TextUtils.isEmpty(anchorBean.avatar)) {
			PreferenceManager.setString(USER_AVATAR, anchorBean.avatar);
		}
		if (!TextUtils.isEmpty(anchorBean.avatar_l)) {
			PreferenceManager.setString(USER_AVATAR_1, anchorBean.avatar_l);
		}
		if (!TextUtils.isEmpty(anchorBean.signature)) {
			PreferenceManager.setString(USER_SIGNTURE, anchorBean.signature);
		}
		if (anchorBean.lives != 0) {
			PreferenceManager.setInt(USER_LIVES, anchorBean.lives);
		}
		if (anchorBean.praises != 0) {
			PreferenceManager.setInt(USER_PRAISE, anchorBean.praises);
		}
		if (anchorBean.followings != 0) {
			PreferenceManager.setInt(USER_FOCUS, anchorBean.followings);
		}
		if (anchorBean.followers != 0) {
			PreferenceManager.setInt(USER_FANS, anchorBean.followers);
		}
		if (anchorBean.watches != 0) {
			PreferenceManager.setInt(USER_WATCHERS, anchorBean.watches);
		}
		if (!TextUtils.isEmpty(anchorBean.type)) {
			PreferenceManager.setString(USER_TYPE, anchorBean.type);
		}
		if (!TextUtils.isEmpty(anchorBean.source)) {
			PreferenceManager.setString(USER_SOURCE, anchorBean.source);
		}
		if (!TextUtils.isEmpty(anchorBean.qrcode)) {
			PreferenceManager.setString(USER_QRCODE, anchorBean.qrcode);
		}
		// Only a true flag is written, so a stored true stays until clearUser removes it or
		// setIsNewUser(false) is called.
		if (anchorBean.isnew) {
			setIsNewUser(anchorBean.isnew);
		}
		// Unlike the fields above, these two flags are written every time, so a false from the
		// server overwrites a stored true.
		PreferenceManager.setBoolean(USER_HASPWD, anchorBean.haspass);
		PreferenceManager.setBoolean(USER_VERIFIED, anchorBean.verified);
		// When profiles is present, all six notification switches plus the followed-sixin switch
		// are overwritten. timezone is written here without the emptiness check used for other
		// strings.
		if (anchorBean.profiles != null) {
			PreferenceManager.setBoolean(SETTING_NOTIFY_FOLLOW, anchorBean.profiles.getOptionFollow());
			PreferenceManager.setBoolean(SETTING_NOTIFY_NOTROUBLE, anchorBean.profiles.getOptionDnd());
			PreferenceManager.setBoolean(SETTING_NOTIFY_NOTICE, anchorBean.profiles.getOptionNotice());
			PreferenceManager.setBoolean(SETTING_NOTIFY_REPLY, anchorBean.profiles.getOptionReply());
			PreferenceManager.setBoolean(SETTING_NOTIFY_OFFICIAL, anchorBean.profiles.getOptionOfficial());
			PreferenceManager.setBoolean(SETTING_NOTIFY_SIXIN, anchorBean.profiles.getOptionSiXin());
			PreferenceManager.setString(USER_TIMEZONE, anchorBean.profiles.timezone);
			PreferenceManager.setBoolean(SETTING_FOLLOWED_SIXIN, anchorBean.profiles.getOptionFollowedSiXin());
		}
		// A bean without verifiedinfo resets the verification fields to type 0, empty strings and
		// not official. The fallbacks in getUserVerifiedName and getUserVerifiedDes then show the
		// nickname and signature instead.
		if (anchorBean.verifiedinfo != null) {
			PreferenceManager.setInt(USER_VERIFIEDTYPE, anchorBean.getVerifiedType());
			PreferenceManager.setString(USER_REALNAME, anchorBean.getVerifiedName());
			PreferenceManager.setString(USER_CREDENTIALS, anchorBean.getVerifiedDes());
			PreferenceManager.setBoolean(USER_OFFICIAL, anchorBean.isOfficial());
		} else {
			PreferenceManager.setInt(USER_VERIFIEDTYPE, 0);
			PreferenceManager.setString(USER_REALNAME, "");
			PreferenceManager.setString(USER_CREDENTIALS, "");
			PreferenceManager.setBoolean(USER_OFFICIAL, false);
		}
		if (!TextUtils.isEmpty(anchorBean.gender)) {
			PreferenceManager.setString(USER_GENDER, anchorBean.gender);
		}
		if (!TextUtils.isEmpty(anchorBean.astro)) {
			PreferenceManager.setString(USER_ASTRO, anchorBean.astro);
		}
		if (!TextUtils.isEmpty(anchorBean.location)) {
			PreferenceManager.setString(USER_LOCATION, anchorBean.location);
		}
		// Level 0 and exp 0 are skipped, so the stored values stay; the getters also return 0 when
		// nothing was ever stored.
		if (anchorBean.level != 0) {
			setUserLevel(anchorBean.level);
		}
		if (anchorBean.exp != 0L) {
			setUserExp(anchorBean.exp);
		}
		// The verification result is only updated when the bean carries one; otherwise the earlier
		// status and url remain.
		if (anchorBean.verifiedresult != null) {
			PreferenceManager.setInt(USER_VERIFIED_RESULT_STATUS, anchorBean.verifiedresult.status);
			PreferenceManager.setString(USER_VERIFIED_RESULT_URL, anchorBean.verifiedresult.url);
		}
	}

	// flag 0 also clears the password flag, source and phone number
	public static void clearUser(int flag) {
		// Removes the session and profile keys. Timezone, location, the official flag, the two
		// hide flags, the sound switch and the guest uid are not in this list and survive
		// sign-out.
		PreferenceManager.clearItem(USER_ID);
		PreferenceManager.clearItem(USER_TOKEN);
		PreferenceManager.clearItem(USER_TOKEN_SIGNATURE);
		PreferenceManager.clearItem(USER_NICKNAME);
		PreferenceManager.clearItem(USER_AVATAR);
		PreferenceManager.clearItem(USER_AVATAR_1);
		PreferenceManager.clearItem(USER_SIGNTURE);
		PreferenceManager.clearItem(USER_LIVES);
		PreferenceManager.clearItem(USER_PRAISE);
		PreferenceManager.clearItem(USER_FOCUS);
		PreferenceManager.clearItem(USER_FANS);
		PreferenceManager.clearItem(USER_WATCHERS);
		PreferenceManager.clearItem(USER_TYPE);
		PreferenceManager.clearItem(USER_NEW);
		PreferenceManager.clearItem(USER_VERIFIEDTYPE);
		PreferenceManager.clearItem(USER_REALNAME);
		PreferenceManager.clearItem(USER_CREDENTIALS);
		PreferenceManager.clearItem(USER_GENDER);
		PreferenceManager.clearItem(USER_ASTRO);
		if (flag == 0) {
			PreferenceManager.clearItem(USER_HASPWD);
			PreferenceManager.clearItem(USER_SOURCE);
			PreferenceManager.clearItem(USER_PHONE_NUMBER);
		}
		PreferenceManager.clearItem(USER_VERIFIED);
		PreferenceManager.clearItem(USER_VERIFIEDTYPE);
		PreferenceManager.clearItem(USER_REALNAME);
		PreferenceManager.clearItem(USER_CREDENTIALS);
		PreferenceManager.clearItem(SETTING_NOTIFY_OFFICIAL);
		PreferenceManager.clearItem(SETTING_NOTIFY_NOTICE);
		PreferenceManager.clearItem(SETTING_NOTIFY_REPLY);
		PreferenceManager.clearItem(SETTING_NOTIFY_NOTROUBLE);
		PreferenceManager.clearItem(SETTING_NOTIFY_FOLLOW);
		PreferenceManager.clearItem(SETTING_NOTIFY_SIXIN);
		PreferenceManager.clearItem(SETTING_FOLLOWED_SIXIN);
		PreferenceManager.clearItem(USER_VERIFIED);
		PreferenceManager.clearItem(USER_VERIFIED_RESULT_STATUS);
		PreferenceManager.clearItem(USER_VERIFIED_RESULT_URL);
		PreferenceManager.clearItem(USER_LEVEL);
		PreferenceManager.clearItem(USER_EXP);
		PreferenceManager.clearItem(USER_QRCODE);
		// getYoukeUid returns the stored guest uid or creates one, which also stores it. Writing
		// it back means a guest uid is always present after sign-out and is reused on later calls.
		setYoukeUid(getYoukeUid());
	}

	public static String getUserPhoneNumber() {
		return PreferenceManager.getString(USER_PHONE_NUMBER);
	}

	public static void setUserPhoneNumber(String pn) {
		PreferenceManager.setString(USER_PHONE_NUMBER, pn);

	}
	
	public static int getUserLevel() {
		// Returns 0 before any level was saved.
		return PreferenceManager.getInt(USER_LEVEL, 0);
	}
	
	public static void setUserLevel(int level) {
		PreferenceManager.setInt(USER_LEVEL, level);
	}
	
	public static long getUserExp() {
		return PreferenceManager.getLong(USER_EXP, 0);
	}
	
	public static void setUserExp(long exp) {
		PreferenceManager.setLong(USER_EXP, exp);
	}

	public static boolean getIsNewUser() {
		// Reads false when saveUser never stored true or after clearUser removed the key.
		return PreferenceManager.getBoolean(USER_NEW, false);
	}

	public static void setIsNewUser(boolean newuser) {
		PreferenceManager.setBoolean(USER_NEW, newuser);
	}

	public static String getUserSource() {
		return PreferenceManager.getString(USER_SOURCE);
	}

	public static void setUserSource(String uid) {
		PreferenceManager.setString(USER_SOURCE, uid);
	}

	public static boolean hasPassword() {
		return PreferenceManager.getBoolean(USER_HASPWD, false);
	}

	public static void setHasPassword(boolean has) {
		PreferenceManager.setBoolean(USER_HASPWD, has);
	}

	public static boolean getVerifiedHideRealName() {
		return PreferenceManager.getBoolean(USER_VERIFIED_HIDEREALNAME, false);
	}

	public static void setVerifiedHideRealName(boolean hide) {
		PreferenceManager.setBoolean(USER_VERIFIED_HIDEREALNAME, hide);
	}

	public static boolean getVerifiedHideCerdentials() {
		return PreferenceManager.getBoolean(USER_VERIFIED_HIDECREDENTIALS, false);
	}

	public static void setVerifiedHideCerdentials(boolean hide) {
		PreferenceManager.setBoolean(USER_VERIFIED_HIDECREDENTIALS, hide);
	}

	public static boolean getVerified() {
		return PreferenceManager.getBoolean(USER_VERIFIED, false);
	}

	public static int getVerifiedType() {
		return PreferenceManager.getInt(USER_VERIFIEDTYPE, 0);
	}

	public static String getUserNickname() {
		return PreferenceManager.getString(USER_NICKNAME);
	}

	public static void setUserNickname(String name) {
		PreferenceManager.setString(USER_NICKNAME, name);
	}

	public static String getUserSignture() {
		return PreferenceManager.getString(USER_SIGNTURE);
	}

	public static void setUserSignture(String name) {
		PreferenceManager.setString(USER_SIGNTURE, name);
	}

	public static String getUserAvatar() {
		return PreferenceManager.getString(USER_AVATAR);
	}

	public static void setUserAvatar(String name) {
		PreferenceManager.setString(USER_AVATAR, name);
	}

	public static String getUserAvatarL() {
		return PreferenceManager.getString(USER_AVATAR_1);
	}

	public static void setUserAvatarL(String name) {
		PreferenceManager.setString(USER_AVATAR_1, name);
	}

	/**
	 * Falls back to the nickname when no real name is stored. Example: an unverified account whose
	 * realname was reset to "" by saveUser returns its nickname here.
	 */
	public static String getUserVerifiedName() {
		String name = PreferenceManager.getString(USER_REALNAME);
		if (TextUtils.isEmpty(name)) {
			name = PreferenceManager.getString(USER_NICKNAME);
		}
		return name;
	}

	/**
	 * Same fallback pattern: an empty credentials value yields the stored signature.
	 */
	public static String getUserVerifiedDes() {
		String des = PreferenceManager.getString(USER_CREDENTIALS);
		if (TextUtils.isEmpty(des)) {
			des = PreferenceManager.getString(USER_SIGNTURE);
		}
		return des;
	}

	public static boolean isOfficial() {
		return PreferenceManager.getBoolean(USER_OFFICIAL, false);
	}

	public static String getUserGender() {
		return PreferenceManager.getString(USER_GENDER);
	}

	public static void setUserGender(String name) {
		PreferenceManager.setString(USER_GENDER, name);
	}

	public static String getUserLocation() {
		return PreferenceManager.getString(USER_LOCATION);
	}

	public static void setUserLocation(String name) {
		PreferenceManager.setString(USER_LOCATION, name);
	}

	public static String getUserAstro() {
		return PreferenceManager.getString(USER_ASTRO);
	}

	public static void setUserAstro(String name) {
		PreferenceManager.setString(USER_ASTRO, name);
	}

	public static String getUserTokenSignature() {
		return PreferenceManager.getString(USER_TOKEN_SIGNATURE);
	}
	
	/**
	 * An empty value is ignored, so this setter cannot clear the signature; only clearUser removes
	 * it.
	 */
	public static void setUserTokenSignature(String tokenSignature) {
		if (!TextUtils.isEmpty(tokenSignature)) {
			PreferenceManager.setString(USER_TOKEN_SIGNATURE, tokenSignature);
		}
	}
	
	/**
	 * A null result changes nothing, so the previously stored status and url remain.
	 */
	public static void setUserVerifiedResult(VerifiedResultBean verifiedResult) {
		if(verifiedResult != null){
			PreferenceManager.setInt(UserUtils.USER_VERIFIED_RESULT_STATUS, verifiedResult.status);
			PreferenceManager.setString(UserUtils.USER_VERIFIED_RESULT_URL, verifiedResult.url);
		}
	}
	
	/**
	 * Creates and saves a guest uid on the first call, so later calls return that same string
	 * until it is overwritten.
	 */
	public static String getYoukeUid() {
		String uid = PreferenceManager.getString(USER_YOUKE_UID);
		if(TextUtils.isEmpty(uid)){
			uid = createYoukeUid();
		}
		return uid;
	}
	
	public static void setYoukeUid(String uid) {
		if(!TextUtils.isEmpty(uid)){
			PreferenceManager.setString(USER_YOUKE_UID, uid);
		}
	}

	/**
	 * Returns null when no token is stored. Only uid, nickname, avatar and signature are copied,
	 * plus verification details when the verified flag is set; the verification name and
	 * description use the fallbacks above.
	 */
	public static AuchorBean getAuchorBean() {
		AuchorBean author = null;
		if (UserUtils.isLogin()) {
			author = new AuchorBean();
			author.uid = getUserId();
			author.nickname = getUserNickname();
			author.avatar = getUserAvatar();
			author.signature = getUserSignture();
			if (UserUtils.getVerified()) {
				author.verifiedinfo = new VerifiedBean();
				author.verifiedinfo.type = UserUtils.getVerifiedType();
				author.verifiedinfo.credentials = getUserVerifiedDes();
				author.verifiedinfo.realname = getUserVerifiedName();
			}
		}
		return author;
	}

	public static String getUserId() {
		return PreferenceManager.getString(USER_ID);
	}

	/**
	 * Empty uids are ignored, so the stored id can only be removed by clearUser.
	 */
	public static void setUserId(String uid) {
		if (!TextUtils.isEmpty(uid)) {
			PreferenceManager.setString(USER_ID, uid);
		}
	}

	public static String getUserToken() {
		return PreferenceManager.getString(USER_TOKEN);
	}

	/**
	 * Empty tokens are ignored. Since isLogin checks only the token, this setter can never log the
	 * user out.
	 */
	public static void setUserToken(String token) {
		if (!TextUtils.isEmpty(token)) {
			PreferenceManager.setString(USER_TOKEN, token);
		}
	}
	
	public static int getUserVerifiedResultStatus(){
		return PreferenceManager.getInt(UserUtils.USER_VERIFIED_RESULT_STATUS, 0);
	}
	
	public static void setUserVerifiedResultStatus(int status) {
		PreferenceManager.setInt(UserUtils.USER_VERIFIED_RESULT_STATUS, status);
	}
	
	public static String getUserVerifiedResultUrl(){
		return PreferenceManager.getString(UserUtils.USER_VERIFIED_RESULT_URL);
	}

	/**
	 * Preference defaults apply only when the key is absent, for example after clearUser. Sound,
	 * follow, do-not-disturb, reply and official default to true; notice and followed-sixin
	 * default to false.
	 */
	public static boolean getSettingSound() {
		return PreferenceManager.getBoolean(SETTING_SOUND, true);
	}

	public static void setSettingSound(boolean sound) {
		PreferenceManager.setBoolean(SETTING_SOUND, sound);
	}

	public static boolean getNotifyFollow() {
		return PreferenceManager.getBoolean(SETTING_NOTIFY_FOLLOW, true);
	}

	public static void setNotifyFollow(boolean notify) {
		PreferenceManager.setBoolean(SETTING_NOTIFY_FOLLOW, notify);
	}

	public static boolean getNotifyNoTrouble() {
		return PreferenceManager.getBoolean(SETTING_NOTIFY_NOTROUBLE, true);
	}

	public static void setNotifyNoTrouble(boolean notify) {
		PreferenceManager.setBoolean(SETTING_NOTIFY_NOTROUBLE, notify);
	}

	public static boolean getNotifyNotice() {
		return PreferenceManager.getBoolean(SETTING_NOTIFY_NOTICE, false);
	}

	public static void setNotifyNotice(boolean notify) {
		PreferenceManager.setBoolean(SETTING_NOTIFY_NOTICE, notify);
	}

	public static boolean getNotifySiXin() {
		return false;
	}

	public static void setNotifySiXin(boolean notify) {
		PreferenceManager.setBoolean(SETTING_NOTIFY_SIXIN, notify);
	}
	
	public static void setFollowedSiXin(boolean notify){
		PreferenceManager.setBoolean(SETTING_FOLLOWED_SIXIN, notify);
	}
	
	public static boolean getFollowedSiXin() {
		return PreferenceManager.getBoolean(SETTING_FOLLOWED_SIXIN, false);
	}

	public static boolean getNotifyReply() {
		return PreferenceManager.getBoolean(SETTING_NOTIFY_REPLY, true);
	}

	public static void setNotifyReply(boolean notify) {
		PreferenceManager.setBoolean(SETTING_NOTIFY_REPLY, notify);
	}

	public static boolean getNotifyOfficial() {
		return PreferenceManager.getBoolean(SETTING_NOTIFY_OFFICIAL, true);
	}

	public static void setNotifyOfficial(boolean notify) {
		PreferenceManager.setBoolean(SETTING_NOTIFY_OFFICIAL, notify);
	}

	/**
	 * Login state depends only on a non-empty stored token; the uid is not checked.
	 */
	public static boolean isLogin() {
		return !TextUtils.isEmpty(getUserToken());
	}

	/**
	 * Example: uid "123" yields the template with "123" in place of %s.
	 */
	public static String getUserSite(String uid) {
		return String.format(USER_SITE_TEMPLATE, uid);
		
	}
	
	public static String getUserSite() {
		return getUserSite(getUserId());
	}

	/**
	 * Synchronized, so concurrent first calls still build only one UserUtils and one
	 * UserHttpManager.
	 */
	public static synchronized UserUtils getInstance() {
		if (mUserUtils == null) {
			mUserUtils = new UserUtils();
		}
		return mUserUtils;
	}
	
	public static int getFocusCount(){
		// Reads the followings count that saveUser stored under USER_FOCUS, or 0.
		return PreferenceManager.getInt(UserUtils.USER_FOCUS, 0);
	}

	private UserUtils() {
		mUserHttpManager = new UserHttpManager();
	}

	/**
	 * From here on the instance methods forward to UserHttpManager. Most pass a null callback, so
	 * callers get no result back; only getUser and followMulti take a callback from the caller.
	 */
	public void fastLogin() {
		if (mUserHttpManager != null) {
			mUserHttpManager.fastLogin(null);
		}
	}
	
	public void active(String access_token, String source, String channel){
		if (mUserHttpManager != null) {
			mUserHttpManager.active(access_token, source, channel, null);
		}
	}

	/**
	 * The protection flag is passed through unchanged, and no callback argument is given.
	 */
	public void loginOut(int isProtect) {
		if (mUserHttpManager != null) {
			mUserHttpManager.loginOut(isProtect);
		}
	}

	public void getMobileCode(String mobile, String sessionId) {
		if (mUserHttpManager != null) {
			mUserHttpManager.getMobileCode(mobile, sessionId, null);
		}
	}
	
	public void getMobileCodeNew(String mobile, String sessionId, String captcha) {
		if (mUserHttpManager != null) {
			mUserHttpManager.getMobileCodeNew(mobile, sessionId, captcha, null);
		}
	}

	public void modifyUser(String user) {
		if (mUserHttpManager != null) {
			mUserHttpManager.modifyUser(user, null);
		}
	}

	public void getUser(String uid, HttpCallBack callback) {
		if (mUserHttpManager != null) {
			mUserHttpManager.getUser(uid, callback);
		}
	}

	/**
	 * The local block list is checked first. A uid the user has blocked gets a toast, and no
	 * follow request is sent.
	 */
	public void followUser(String uid,String feedid) {
		if (BlackManager.getInstance().isUserBlackedByMeFromSet(uid)){
			ToastUtils.showToast(BaseApplication.getContext() , "该用户已在你的黑名单中，无法关注");
		}else if (mUserHttpManager != null) {
			mUserHttpManager.followUser(uid, feedid, null);
		}
	}
	
	public void followMulti(String uid, HttpCallBack callback){
		if (mUserHttpManager != null) {
			mUserHttpManager.followMulti(uid, callback);
		}
	}

	public void followCancel(String uid) {
		if (mUserHttpManager != null) {
			mUserHttpManager.followCancel(uid, null);
		}
	}

	/**
	 * Each map entry is passed unchanged to the settings request; local switches are not updated
	 * here.
	 */
	public void settings(Map<String, String> map) {
		if (mUserHttpManager != null) {
			mUserHttpManager.settings(map, null);
		}
	}

	public void reportUser(String uid) {
		if (mUserHttpManager != null) {
			mUserHttpManager.reportUser(uid, null);
		}
	}
	
	public void reportFeed(String feedid) {
		if (mUserHttpManager != null) {
			mUserHttpManager.reportFeed(feedid, null);
		}
	}
	
	public void forward(String feedid){
		if(mUserHttpManager != null){
			mUserHttpManager.forward(feedid, null);
		}
	}
	
	public void addFavorite(String feedid){
		if(mUserHttpManager != null){
			mUserHttpManager.addFavorite(feedid, null);
		}
	}
	
	public void register(String mobile, String password, String captcha, String nickname, String smobile) {
		if (mUserHttpManager != null) {
			mUserHttpManager.register(mobile, password, captcha, nickname, smobile, null);
		}
	}
	
	public void login(String mobile, String password, String sessionId) {
		if (mUserHttpManager != null) {
			mUserHttpManager.login(mobile, password, sessionId, null);
		}
	}
	
	public void getCaptcha(String mobile) {
		if (mUserHttpManager != null) {
			mUserHttpManager.getCaptcha(mobile, null);
		}
	}
	
	public void getCaptchaNew(String mobile) {
		if (mUserHttpManager != null) {
			mUserHttpManager.getCaptchaNew(mobile, null);
		}
	}
	
	public void resetPassword(String mobile, String password, String captcha) {
		if (mUserHttpManager != null) {
			mUserHttpManager.resetPassword(mobile, password, captcha, null);
		}
	}
	
	public void setPassword(String password) {
		if (mUserHttpManager != null) {
			mUserHttpManager.setPassword(password, null);
		}
	}
	
	public void modPassword(String oldpassword, String newpassword) {
		if (mUserHttpManager != null) {
			mUserHttpManager.modPassword(oldpassword, newpassword, null);
		}
	}
	
	public void bind(String openid, String accessToken, String refreshToken, String source) {
		if (mUserHttpManager != null) {
			mUserHttpManager.bind(openid, accessToken, refreshToken, source, null);
		}
	}
	
	public void getBinds() {
		if (mUserHttpManager != null) {
			mUserHttpManager.getBinds(null);
		}
	}
	
	public void unbind(String openid, String source) {
		if (mUserHttpManager != null) {
			mUserHttpManager.unbind(openid, source, null);
		}
	}
	
	public void changeMobile(String mobile, String code, String sessionId) {
		if (mUserHttpManager != null) {
			mUserHttpManager.changeMobile(mobile, code, sessionId, null);
		}
	}
	
	public void getVerifiedInfo() {
		if (mUserHttpManager != null) {
			mUserHttpManager.getVerifiedInfo(null);
		}
	}
	
	/**
	 * The hidden flags are passed as strings exactly as given, and nothing is written to
	 * preferences here.
	 */
	public void modifyVerifiedInfo(String nickname, String signature, String verifiedname, String realnamehidden, String credentials, String credentialhidden, String sitelink, String avatars) {
		if (mUserHttpManager != null) {
			mUserHttpManager.modifyVerifiedInfo(nickname, signature, verifiedname, realnamehidden, credentials, credentialhidden, sitelink, avatars, null);
		}
	}
	
	public void checkNickname(String nickname) {
		if (mUserHttpManager != null) {
			mUserHttpManager.checkNickname(nickname, null);
		}
	}
	
	public void setOptionNotice(String userid, String verify) {
		if (mUserHttpManager != null) {
			mUserHttpManager.setOptionNotice(userid, verify, null);
		}
	}
	
	// Guest uid: current time followed by the CRC32 of the device id, cut or zero-padded to 22 characters
	public static String createYoukeUid(){
		// Example: time 1234567890123 (13 digits) and CRC 42 give "123456789012342", which is 15
		// characters, so 7 zeros are appended to make 22.
		long ltime = System.currentTimeMillis();
		String linkString = "";
		String optString = "";
		long optCode;
		// A null device id throws NullPointerException at getBytes.
		String sdkDeviceId = Utils.getDeviceId();
        CRC32 combineChecksum = new CRC32();
        // getBytes uses the platform default charset, so the checksum depends on that encoding.
        byte[] sdkDeviceBytes = sdkDeviceId.getBytes();
        combineChecksum.update(sdkDeviceBytes);
        // CRC32.getValue lies between 0 and 2^32-1, which is 1 to 10 decimal digits.
        optCode = combineChecksum.getValue();
		linkString = String.valueOf(ltime) + String.valueOf(optCode);
		String newlinkString = linkString;		
		// When the time has 13 digits and the CRC has 10, the joined string has 23 characters, and
		// the cut drops the last CRC digit.
		if(linkString.length() > 22){
			newlinkString = linkString.substring(0, 22);
		}else if(linkString.length() < 22){
			int zeronum = 22 - linkString.length();
			for(int i = 0 ;i < zeronum;i++){
				optString += "0";
			}
			newlinkString += optString;
		}
		// The uid is saved before it is returned, so getYoukeUid returns this same value
		// afterwards.
		setYoukeUid(newlinkString);
		return newlinkString;
	}
	
	public static String getQRCode(){
		return PreferenceManager.getString(USER_QRCODE);
	}
	/**
	 * Empty text copies nothing and shows the copy-failed message. A non-empty toastText replaces
	 * the default success message.
	 */
	public static void copy2Clipboard(String text, String toastText) {
		if (!TextUtils.isEmpty(text)) {
			ClipboardManager cm = (ClipboardManager) BaseApplication
					.getContext().getSystemService(
							BaseApplication.getContext().CLIPBOARD_SERVICE);
			ClipData cd = ClipData.newPlainText("复制的内容", text);
			// The clip replaces whatever is on the system clipboard.
			cm.setPrimaryClip(cd);
			if (!TextUtils.isEmpty(toastText)) {
				ToastUtils.showToast(BaseApplication.getContext(),
						toastText.toString());
			} else {
				ToastUtils.showToast(BaseApplication.getContext(),
						R.string.TKN_copy_msg_success);
			}
		} else {
			ToastUtils.showToast(BaseApplication.getContext(),
					R.string.TKN_copy_msg_failed);
		}

	}
	
	/**
	 * Same flow as above, but with fixed link-copy messages and no custom toast text.
	 */
	public static void copy2Clipboard(String uidstr) {
		if (!TextUtils.isEmpty(uidstr)) {
			ClipboardManager cm = (ClipboardManager) BaseApplication
					.getContext().getSystemService(
							BaseApplication.getContext().CLIPBOARD_SERVICE);
			ClipData cd = ClipData.newPlainText("复制的内容", uidstr);
			cm.setPrimaryClip(cd);
			ToastUtils.showToast(BaseApplication.getContext(),
					R.string.TKN_copy_link_msg);
		} else {
			ToastUtils.showToast(BaseApplication.getContext(),
					R.string.TKN_copy_link_msg_failed);
		}

	}
}
