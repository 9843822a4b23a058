/*
 * Holds a verification result as a numeric status and a url, and passes it between components as a
 * Parcelable whose base state precedes these two fields.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class VerifiedResultBean extends BaseBean {

	public int status;
	public String url;

	public static final Parcelable.Creator<VerifiedResultBean> CREATOR = new Parcelable.Creator<VerifiedResultBean>() {
		@Override
		public VerifiedResultBean createFromParcel(Parcel source) {
			return new VerifiedResultBean(source);
		}

		@Override
		public VerifiedResultBean[] newArray(int size) {
			return new VerifiedResultBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * status is written before url, and the Parcel constructor reads them back in that order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.status);
		dest.writeString(this.url);
	}

	protected VerifiedResultBean(Parcel in) {
		super(in);
		this.status = in.readInt();
		this.url = in.readString();
	}

	public VerifiedResultBean() {

	}
}
