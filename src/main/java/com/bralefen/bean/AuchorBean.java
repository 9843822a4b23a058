/*
 * Holds one user's profile as a mutable record: identity, display text, counters, verification
 * details and nested settings. It travels between Android components as a Parcelable. Helper
 * getters build display strings and fall back from verification data to the plain profile fields
 * when verification data is absent or empty. createFromUser fills a new instance from the
 * logged-in user's stored values through UserUtils, and clone makes a shallow copy. writeToParcel
 * and the Parcel constructor must keep exactly the same field order, after the base class state.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.user.UserUtils;
import com.lidroid.xutils.BaseBean;

public class AuchorBean extends BaseBean {

	public String uid;
	public String userid;
	public String nickname;
	public String avatar;
	public String avatar_l;
	public String location;
	public boolean followed;
	public String signature;
	public String source;
	public String gender;
	public String astro;
	public int feeds;
	public int lives;
	public int watches;
	public int praises;
	public int followings;
	public int followers;
	public boolean blocked;
	public boolean isnew;
	public String sign;
	public boolean verified;
	public VerifiedBean verifiedinfo;
	public String type;
	public String qrcode;
	public String token;
	public ProfilesBean profiles;
	public VerifiedResultBean verifiedresult;
	public boolean isYouke;
	public boolean haspass;
	public long balance;
	public long rank;
	public int level;
	public long exp;
	public boolean notice;

	/**
	 * Returns the type from verifiedinfo, or 0 when no verification record is attached.
	 */
	public int getVerifiedType() {
		int type = 0;
		if (this.verifiedinfo != null) {
			type = verifiedinfo.type;
		}
		return type;
	}

	/**
	 * Prefers uid and falls back to userid when uid is null or empty, so uid "" with userid "42"
	 * gives "42". The result can still be null when userid is null.
	 */
	public String getUid() {
		return !TextUtils.isEmpty(uid) ? uid : userid;
	}

	/**
	 * Prefers the verified real name over the nickname and removes every newline so the text fits
	 * on one line; realname "A\nB" gives "AB". Returns "" when both are null or empty.
	 */
	public String getVerifiedName() {
		String name = "";
		if (this.verifiedinfo != null
				&& !TextUtils.isEmpty(verifiedinfo.realname)) {
			name = verifiedinfo.realname.replace("\n", "");
		} else if (!TextUtils.isEmpty(nickname)) {
			name = nickname.replace("\n", "");
		}
		return name;
	}

	public boolean isOfficial() {
		return this.verifiedinfo != null ? this.verifiedinfo.official : false;
	}

	/**
	 * Returns the verification credentials, else the signature, else "", never null. Newlines are
	 * kept, and getFirstRowDes relies on them to find the first row.
	 */
	public String getVerifiedDes() {
		String des = "";
		if (this.verifiedinfo != null
				&& !TextUtils.isEmpty(verifiedinfo.credentials)) {
			des = verifiedinfo.credentials;
		} else if (!TextUtils.isEmpty(signature)) {
			des = signature;
		}
		return des;
	}
	
	/**
	 * Keeps only the text before the first newline of getVerifiedDes, so "Singer\nHost" gives
	 * "Singer". Splitting "" yields one empty element, giving "". Splitting "\n" yields no
	 * elements because trailing empty strings are dropped, and the length check then leaves "".
	 */
	public String getFirstRowDes() {
		String des = "";
		String descriptions = getVerifiedDes();
		String[] delStr = descriptions.split("\\n");
		if(delStr != null && delStr.length > 0) { 
			des = delStr[0]; 
		}
		return des;
	}

	/**
	 * Returns the first verification label, or "" when there is no record, no list or an empty
	 * list. A null first entry is returned as null.
	 */
	public String getVerifiedLabel() {
		String label = "";
		if (this.verifiedinfo != null && this.verifiedinfo.label != null
				&& this.verifiedinfo.label.size() > 0) {
			label = this.verifiedinfo.label.get(0);
		}

		return label;
	}

	/**
	 * True only when the first label is non-empty, so a list whose first entry is "" counts as
	 * having no label even if later entries are set.
	 */
	public boolean isExistLable() {
		boolean isExist = false;
		if (this.verifiedinfo != null && this.verifiedinfo.label != null
				&& this.verifiedinfo.label.size() > 0) {
			String str = verifiedinfo.label.get(0);
			isExist = !TextUtils.isEmpty(str);
		}
		return isExist;
	}

	public AuchorBean() {
		super();
	}

	@Override
	public String toString() {
		return "AuchorBean{" + "uid='" + uid + '\'' + ", userid='" + userid
				+ '\'' + ", nickname='" + nickname + '\'' + ", avatar='"
				+ avatar + '\'' + ", avatar_l='" + avatar_l + '\''
				+ ", location='" + location + '\'' + ", followed=" + followed
				+ ", signature='" + signature + '\'' + ", source='" + source
				+ '\'' + ", gender='" + gender + '\'' + ", astro='" + astro
				+ '\'' + ", lives=" + lives + ", watches=" + watches
				+ ", praises=" + praises + ", followings=" + followings
				+ ", followers=" + followers + ", blocked=" + blocked
				+ ", isnew=" + isnew + ", sign='" + sign + '\''
				+ ", verified=" + verified + ", verifiedinfo=" + verifiedinfo
				+ ", type='" + type + '\'' + ", qrcode='" + qrcode + '\''
				+ ", token='" + token + '\'' + ", profiles=" + profiles
				+ ", verifiedresult=" + verifiedresult + ", isYouke=" + isYouke
				+ ", haspass=" + haspass + ", balance=" + balance + ", rank="
				+ rank + ", level=" + level + ", exp=" + exp + '}';
	}

	/**
	 * Copies each field into a new instance by reference. verifiedinfo, profiles and
	 * verifiedresult stay shared with the original, so changing them through one object shows in
	 * the other. A field added to the class must be added here, or the copy keeps its default.
	 */
	@Override
	public AuchorBean clone() {
		AuchorBean bean = new AuchorBean();
		bean.uid = this.uid;
		bean.userid = this.userid;
		bean.nickname = this.nickname;
		bean.avatar = this.avatar;
		bean.avatar_l = this.avatar_l;
		bean.location = this.location;
		bean.followed = this.followed;
		bean.signature = this.signature;
		bean.gender = this.gender;
		bean.astro = this.astro;
		bean.lives = this.lives;
		bean.watches = this.watches;
		bean.praises = this.praises;
		bean.followings = this.followings;
		bean.followers = this.followers;
		bean.blocked = this.blocked;
		bean.isnew = this.isnew;
		bean.verified = this.verified;
		bean.verifiedinfo = this.verifiedinfo;
		bean.type = this.type;
		bean.token = this.token;
		bean.profiles = this.profiles;
		bean.verifiedresult = this.verifiedresult;
		bean.source = this.source;
		bean.feeds = this.feeds;
		bean.sign = this.sign;
		bean.qrcode = this.qrcode;
		bean.isYouke = this.isYouke;
		bean.haspass = this.haspass;
		bean.balance = this.balance;
		bean.rank = this.rank;
		bean.level = this.level;
		bean.exp = this.exp;
		bean.notice = this.notice;

		return bean;
	}

	/**
	 * When nobody is logged in, this returns an instance with only defaults: null strings, zero
	 * counters and a null verifiedinfo, so the getters fall back to empty values. When logged in,
	 * only identity, display and verification fields are filled; counters, flags, profiles and the
	 * token stay at their defaults.
	 */
	public static AuchorBean createFromUser() {
		AuchorBean anchor = new AuchorBean();
		if (UserUtils.isLogin()) {
			anchor.uid = UserUtils.getInstance().getUserId();
			anchor.avatar = UserUtils.getUserAvatar();
			anchor.avatar_l = UserUtils.getUserAvatarL();
			anchor.nickname = UserUtils.getUserNickname();
			anchor.signature = UserUtils.getUserSignture();
			anchor.astro = UserUtils.getUserAstro();
			anchor.gender = UserUtils.getUserGender();
			anchor.location = UserUtils.getUserLocation();
			anchor.exp = UserUtils.getUserExp();
			anchor.level = UserUtils.getUserLevel();
			anchor.verified = UserUtils.getVerified();
			// A fresh VerifiedBean is built from the stored values so the verification getters
			// above work on this instance; its label list is not set here.
			anchor.verifiedinfo = new VerifiedBean();
			anchor.verifiedinfo.type = UserUtils.getVerifiedType();
			anchor.verifiedinfo.realname = UserUtils.getUserVerifiedName();
			anchor.verifiedinfo.credentials = UserUtils.getUserVerifiedDes();
			anchor.verifiedinfo.official = UserUtils.isOfficial();
		}
		return anchor;
	}

	/**
	 * Parcel uses this to rebuild instances through the protected Parcel constructor and to
	 * allocate typed arrays.
	 */
	public static final Parcelable.Creator<AuchorBean> CREATOR = new Parcelable.Creator<AuchorBean>() {
		@Override
		public AuchorBean createFromParcel(Parcel source) {
			return new AuchorBean(source);
		}

		@Override
		public AuchorBean[] newArray(int size) {
			return new AuchorBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes base class state first, then each field in a fixed order. Booleans travel as one
	 * byte, 1 or 0, and nested beans go through writeParcelable with the caller's flags. The
	 * Parcel constructor reads in the same order, so any reordering or added field must be
	 * mirrored there.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.uid);
		dest.writeString(this.userid);
		dest.writeString(this.nickname);
		dest.writeString(this.avatar);
		dest.writeString(this.avatar_l);
		dest.writeString(this.location);
		dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
		dest.writeString(this.signature);
		dest.writeString(this.source);
		dest.writeString(this.gender);
		dest.writeString(this.astro);
		dest.writeInt(this.feeds);
		dest.writeInt(this.lives);
		dest.writeInt(this.watches);
		dest.writeInt(this.praises);
		dest.writeInt(this.followings);
		dest.writeInt(this.followers);
		dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isnew ? (byte) 1 : (byte) 0);
		dest.writeString(this.sign);
		dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.verifiedinfo, flags);
		dest.writeString(this.type);
		dest.writeString(this.qrcode);
		dest.writeString(this.token);
		dest.writeParcelable(this.profiles, flags);
		dest.writeParcelable(this.verifiedresult, flags);
		dest.writeByte(this.isYouke ? (byte) 1 : (byte) 0);
		dest.writeByte(this.haspass ? (byte) 1 : (byte) 0);
		dest.writeLong(this.balance);
		dest.writeLong(this.rank);
		dest.writeInt(this.level);
		dest.writeLong(this.exp);
		dest.writeByte(this.notice ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them, and any byte other than 0
	 * becomes true. Nested beans load with their own class loaders and come back null when null
	 * was written.
	 */
	protected AuchorBean(Parcel in) {
		super(in);
		this.uid = in.readString();
		this.userid = in.readString();
		this.nickname = in.readString();
		this.avatar = in.readString();
		this.avatar_l = in.readString();
		this.location = in.readString();
		this.followed = in.readByte() != 0;
		this.signature = in.readString();
		this.source = in.readString();
		this.gender = in.readString();
		this.astro = in.readString();
		this.feeds = in.readInt();
		this.lives = in.readInt();
		this.watches = in.readInt();
		this.praises = in.readInt();
		this.followings = in.readInt();
		this.followers = in.readInt();
		this.blocked = in.readByte() != 0;
		this.isnew = in.readByte() != 0;
		this.sign = in.readString();
		this.verified = in.readByte() != 0;
		this.verifiedinfo = in.readParcelable(VerifiedBean.class
				.getClassLoader());
		this.type = in.readString();
		this.qrcode = in.readString();
		this.token = in.readString();
		this.profiles = in.readParcelable(ProfilesBean.class.getClassLoader());
		this.verifiedresult = in.readParcelable(VerifiedResultBean.class
				.getClassLoader());
		this.isYouke = in.readByte() != 0;
		this.haspass = in.readByte() != 0;
		this.balance = in.readLong();
		this.rank = in.readLong();
		this.level = in.readInt();
		this.exp = in.readLong();
		this.notice = in.readByte() != 0;
	}
}
