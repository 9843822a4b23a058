/*
 * Holds the gift list response and parcels it after the base class's fields.
 */
package com.bralefen.detail.Comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.comment.GiftBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 礼物列表接口（GetGiftList）的返回数据
 */
public class GiftListBean extends BaseBean {
	public List<GiftBean> gift_list;

	public GiftListBean() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Writing a typed list pairs with createTypedArrayList and GiftBean.CREATOR in the Parcel
		// constructor.
		dest.writeTypedList(this.gift_list);
	}

	protected GiftListBean(Parcel in) {
		super(in);
		this.gift_list = in.createTypedArrayList(GiftBean.CREATOR);
	}

	/**
	 * Used by the Parcelable machinery to turn a Parcel back into a GiftListBean.
	 */
	public final static Parcelable.Creator<GiftListBean> CREATOR = new Parcelable.Creator<GiftListBean>() {
		@Override
		public GiftListBean createFromParcel(Parcel source) {
			return new GiftListBean(source);
		}

		@Override
		public GiftListBean[] newArray(int size) {
			return new GiftListBean[size];
		}
	};
}
