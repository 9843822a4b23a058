/*
 * Carries the prepare screen's default title, deadline and topic id across an Intent as a
 * Parcelable. The only constructor reads from a Parcel, so instances are produced through CREATOR.
 */
package com.bralefen.main.prepare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 开播准备页的入参（由宿主通过 intent_prepare_key 传入）：默认标题、截止时间、话题id
 */
public class PrepareLivingBean implements Parcelable {

	private String title;
	// 截止时间，毫秒
	private long endTime;
	private int topicId;

	public String getTitle() {
		return title;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getTopicId() {
		return topicId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, title then endTime then topicId, must match the reads in the Parcel
		// constructor.
		dest.writeString(this.title);
		dest.writeLong(this.endTime);
		dest.writeInt(this.topicId);
	}

	protected PrepareLivingBean(Parcel in) {
		this.title = in.readString();
		this.endTime = in.readLong();
		this.topicId = in.readInt();
	}

	/**
	 * Android finds this static field by name when unparcelling the Intent extra.
	 */
	public static final Parcelable.Creator<PrepareLivingBean> CREATOR = new Parcelable.Creator<PrepareLivingBean>() {
		@Override
		public PrepareLivingBean createFromParcel(Parcel source) {
			return new PrepareLivingBean(source);
		}

		@Override
		public PrepareLivingBean[] newArray(int size) {
			return new PrepareLivingBean[size];
		}
	};
}
