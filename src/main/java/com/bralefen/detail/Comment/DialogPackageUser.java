/*
 * A Parcelable receiver entry: id, amount, comment, nickname and icon URL. DialogUtils fills it,
 * and DialogListAdapter shows it as a user row.
 */
package com.bralefen.detail.Comment;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogPackageUser implements Parcelable {
	/**
	 * The key DialogComment uses to skip receivers that are already listed.
	 */
	String t_uid;
	int amount;
	String t_comment;
	String nickname;
	String icon;

	public final static Parcelable.Creator<DialogPackageUser> CREATOR = new Creator<DialogPackageUser>() {

		@Override
		public DialogPackageUser[] newArray(int size) {
			return new DialogPackageUser[size];
		}

		@Override
		public DialogPackageUser createFromParcel(Parcel source) {
            return new DialogPackageUser(source);
		}
	};

	public DialogPackageUser() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor field for field, since fields are read
		// back by position.
		dest.writeString(this.t_uid);
		dest.writeInt(this.amount);
		dest.writeString(this.t_comment);
		dest.writeString(this.nickname);
		dest.writeString(this.icon);
	}

	protected DialogPackageUser(Parcel in) {
		this.t_uid = in.readString();
		this.amount = in.readInt();
		this.t_comment = in.readString();
		this.nickname = in.readString();
		this.icon = in.readString();
	}

}
