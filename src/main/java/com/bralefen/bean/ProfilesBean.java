/*
 * Holds a user's settings as Y/N style strings under the JSON keys named in the SerializedName
 * annotations, plus a timezone. Each setting turns into a boolean with its own default for a
 * missing value. The bean travels as a Parcelable, with base state first and then the eight
 * strings in a fixed order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.BaseBean;

public class ProfilesBean extends BaseBean {

	@SerializedName("option_dnd")
	public String optionDnd;

	@SerializedName("option_follow")
	public String optionFollow;

	@SerializedName("option_notice")
	public String optionNotice;

	@SerializedName("option_reply")
	public String optionReply;

	/**
	 * Gson fills this field from the option_message key, not from a key named after the field.
	 */
	@SerializedName("option_message")
	public String optionOfficial;

	@SerializedName("option_sixin")
	public String optionSiXin;

	@SerializedName("option_followed_sixin")
	public String optionFollowedSiXin;

	public String timezone;

	/**
	 * A missing value means on: null or any case of "Y" gives true, and anything else gives false.
	 * Follow, reply, official and sixin use the same rule.
	 */
	public boolean getOptionDnd() {
		return optionDnd == null || optionDnd.equalsIgnoreCase("Y");
	}

	public boolean getOptionFollow() {
		return optionFollow == null || optionFollow.equalsIgnoreCase("Y");
	}

	/**
	 * Here null gives false, while any value other than "N" in any case gives true, including "".
	 */
	public boolean getOptionNotice() {
		return optionNotice != null && !optionNotice.equalsIgnoreCase("N");
	}

	public boolean getOptionReply() {
		return optionReply == null || optionReply.equalsIgnoreCase("Y");
	}

	public boolean getOptionOfficial() {
		return optionOfficial == null || optionOfficial.equalsIgnoreCase("Y");
	}

	public boolean getOptionSiXin() {
		return optionSiXin == null || optionSiXin.equalsIgnoreCase("Y");
	}

	/**
	 * Null gives false; only "Y" in any case gives true.
	 */
	public boolean getOptionFollowedSiXin() {
		return optionFollowedSiXin != null && optionFollowedSiXin.equalsIgnoreCase("Y");
	}

	public ProfilesBean() {

	}

	public static final Parcelable.Creator<ProfilesBean> CREATOR = new Parcelable.Creator<ProfilesBean>() {
		@Override
		public ProfilesBean createFromParcel(Parcel source) {
			return new ProfilesBean(source);
		}

		@Override
		public ProfilesBean[] newArray(int size) {
			return new ProfilesBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcel constructor reads these eight strings back in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.optionDnd);
		dest.writeString(this.optionFollow);
		dest.writeString(this.optionNotice);
		dest.writeString(this.optionReply);
		dest.writeString(this.optionOfficial);
		dest.writeString(this.optionSiXin);
		dest.writeString(this.optionFollowedSiXin);
		dest.writeString(this.timezone);
	}

	protected ProfilesBean(Parcel in) {
		super(in);
		this.optionDnd = in.readString();
		this.optionFollow = in.readString();
		this.optionNotice = in.readString();
		this.optionReply = in.readString();
		this.optionOfficial = in.readString();
		this.optionSiXin = in.readString();
		this.optionFollowedSiXin = in.readString();
		this.timezone = in.readString();
	}
}
