/*
 * Holds the share title, text, image and link, and is Parcelable so it can be passed in Intents
 * and Bundles.
 */
package com.bralefen.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * 服务端下发的分享文案（GetShareInfo）
 */
public class ShareContentBean extends BaseBean {

	public String title;
	public String content;
	public String image;
	public String url;

	public ShareContentBean() {

	}

	@Override
	public String toString() {
		return "ShareContentBean{" +
				"title='" + title + '\'' +
				", content='" + content + '\'' +
				", image='" + image + '\'' +
				", url='" + url + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass writes first; the Parcel constructor must read in exactly this order
		// (super, title, content, image, url) or every field shifts.
		super.writeToParcel(dest, flags);
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.image);
		dest.writeString(this.url);
	}

	protected ShareContentBean(Parcel in) {
		super(in);
		this.title = in.readString();
		this.content = in.readString();
		this.image = in.readString();
		this.url = in.readString();
	}

	/**
	 * Required by Parcelable; rebuilds the bean through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<ShareContentBean> CREATOR = new Parcelable.Creator<ShareContentBean>() {
		@Override
		public ShareContentBean createFromParcel(Parcel source) {
			return new ShareContentBean(source);
		}

		@Override
		public ShareContentBean[] newArray(int size) {
			return new ShareContentBean[size];
		}
	};
}
