/*
 * Reuses FocusInfo's fields and parcel format unchanged.
 */
package com.bralefen.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.FocusInfo;

/**
 * 获取单条动态（GetFeed）的返回数据，与 FocusInfo 同一结构（feed.m3u8 为回放地址）
 */
public class PlayInfoBean extends FocusInfo {

	public PlayInfoBean() {

	}

	protected PlayInfoBean(Parcel in) {
		// Every field is read by FocusInfo's Parcel constructor.
		super(in);
	}

	/**
	 * Having its own CREATOR makes unparceling produce a PlayInfoBean rather than a FocusInfo.
	 */
	public static final Parcelable.Creator<PlayInfoBean> CREATOR = new Parcelable.Creator<PlayInfoBean>() {
		@Override
		public PlayInfoBean createFromParcel(Parcel source) {
			return new PlayInfoBean(source);
		}

		@Override
		public PlayInfoBean[] newArray(int size) {
			return new PlayInfoBean[size];
		}
	};
}
