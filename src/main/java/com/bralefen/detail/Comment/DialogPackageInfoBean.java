/*
 * A Parcelable detail of one packet: sender, comment, share count, status, time, total amount, the
 * viewer's own amount and the list of receivers. DialogUtils fills it from a server reply, and
 * DialogComment may also receive it through fragment arguments.
 */
package com.bralefen.detail.Comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class DialogPackageInfoBean extends BaseBean {
	String sender;
	int reshare;
	String comment;
	String ts_id;
	int shares;
	int status;
	long time;
	int amount;
	List<DialogPackageUser> receivers;
	/**
	 * The viewer's own amount, taken from the reply's uid_hb object. It stays 0 when that object
	 * is absent.
	 */
	int mamountself;
	public final static Parcelable.Creator<DialogPackageInfoBean> CREATOR = new Parcelable.Creator<DialogPackageInfoBean>() {

		@Override
		public DialogPackageInfoBean[] newArray(int size) {
			return new DialogPackageInfoBean[size];
		}

		@Override
		public DialogPackageInfoBean createFromParcel(Parcel source) {
            return new DialogPackageInfoBean(source);
		}
	};

	public DialogPackageInfoBean() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// BaseBean's fields are written first and read first by super(in). The fields below must
		// be read in exactly this write order, or every later value shifts.
		super.writeToParcel(dest, flags);
		dest.writeString(this.sender);
		dest.writeInt(this.reshare);
		dest.writeString(this.comment);
		dest.writeString(this.ts_id);
		dest.writeInt(this.shares);
		dest.writeInt(this.status);
		dest.writeLong(this.time);
		dest.writeInt(this.amount);
		dest.writeInt(this.mamountself);
		// Written last so that createTypedArrayList in the constructor reads it last, using
		// DialogPackageUser.CREATOR.
		dest.writeTypedList(this.receivers);
	}

	protected DialogPackageInfoBean(Parcel in) {
		super(in);
		this.sender = in.readString();
		this.reshare = in.readInt();
		this.comment = in.readString();
		this.ts_id = in.readString();
		this.shares = in.readInt();
		this.status = in.readInt();
		this.time = in.readLong();
		this.amount = in.readInt();
		this.mamountself = in.readInt();
		this.receivers = in.createTypedArrayList(DialogPackageUser.CREATOR);
	}

}
