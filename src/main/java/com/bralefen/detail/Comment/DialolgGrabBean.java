/*
 * Carries seven fields through an Android Parcel on top of BaseBean's own parcelled state.
 * writeToParcel writes the base part first and then these fields, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.bralefen.detail.Comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class DialolgGrabBean extends BaseBean{
	
	long sender;
	int amount;
	long feedid;
	long sn;
	String mUserNickname;
	String mUserIcon;
	String mstrComment;

	public DialolgGrabBean(){
		
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The base data must come first because the Parcel constructor calls super(in) before
		// reading the fields below; any change of order here must be mirrored there.
		super.writeToParcel(dest, flags);
		
		dest.writeLong(sender);
		dest.writeInt(amount);
		dest.writeLong(feedid);
		dest.writeLong(sn);
		dest.writeString(mUserNickname);
		dest.writeString(mUserIcon);
		dest.writeString(mstrComment);
	}
	
	public static final Parcelable.Creator<DialolgGrabBean> CREATOR = new Parcelable.Creator<DialolgGrabBean>() {
		public DialolgGrabBean createFromParcel(Parcel source) {
			return new DialolgGrabBean(source);
		}

		public DialolgGrabBean[] newArray(int size) {
			return new DialolgGrabBean[size];
		}
	};

	protected DialolgGrabBean(Parcel in) {
		super(in);
		sender =in.readLong();
		amount=in.readInt();
		feedid =in.readLong();
		sn =in.readLong();
		mUserNickname =in.readString();
		mUserIcon =in.readString();
		mstrComment =in.readString();
	}
	
	

}
