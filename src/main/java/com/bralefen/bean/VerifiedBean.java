/*
 * Holds a user's verification fields and writes them to a Parcel and reads them back in one fixed
 * order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 认证信息（用户的 verifiedinfo 字段）
 */
public class VerifiedBean implements Parcelable {

	public int type;
	public String realname;
	public String credentials;
	public boolean official;
	public List<String> label;

	public VerifiedBean() {

	}

	public static final Parcelable.Creator<VerifiedBean> CREATOR = new Parcelable.Creator<VerifiedBean>() {
		@Override
		public VerifiedBean createFromParcel(Parcel source) {
			return new VerifiedBean(source);
		}

		@Override
		public VerifiedBean[] newArray(int size) {
			return new VerifiedBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the order in which the Parcel constructor reads. The boolean
		// is written as a single byte, 1 or 0.
		dest.writeInt(this.type);
		dest.writeString(this.realname);
		dest.writeString(this.credentials);
		dest.writeByte(this.official ? (byte) 1 : (byte) 0);
		dest.writeStringList(this.label);
	}

	protected VerifiedBean(Parcel in) {
		this.type = in.readInt();
		this.realname = in.readString();
		this.credentials = in.readString();
		this.official = in.readByte() != 0;
		// createStringArrayList returns null when a null list was written, so a null label stays
		// null after the round trip.
		this.label = in.createStringArrayList();
	}
}
