/*
 * Carries one feed entry's content, counters, capture details and media links, and moves between
 * Android components as a Parcelable. It implements Parcelable directly instead of extending
 * BaseBean, so its parcel holds only its own fields. Those fields are written and read in one
 * shared fixed order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FeedInfo implements Parcelable {

	public String relateid;
	public String title;
	public String image;
	public int praises;
	public int watches;
	public int reposts;
	public int replies;
	public String publishtime;
	public String location;
	public boolean favorited;
	public String device;
	public String network;
	public String sn;
	/** 直播时的视频url */
	public String m3u8;
	public String subtitle;
	public long duration;
	public int width;
	public int height;
	public String mp4;
	public String ratio;
	public String paused;
	public long reward;

	/**
	 * True only when paused equals "Y" ignoring case, so "y" counts, while null, "" or "N" read as
	 * not paused.
	 */
	public boolean isPause() {
		return !TextUtils.isEmpty(paused) && "Y".equalsIgnoreCase(paused);
	}

	public FeedInfo() {

	}

	@Override
	public String toString() {
		return "FeedInfo{" +
				"relateid='" + relateid + '\'' +
				", title='" + title + '\'' +
				", image='" + image + '\'' +
				", praises=" + praises +
				", watches=" + watches +
				", reposts=" + reposts +
				", replies=" + replies +
				", publishtime='" + publishtime + '\'' +
				", location='" + location + '\'' +
				", favorited=" + favorited +
				", device='" + device + '\'' +
				", network='" + network + '\'' +
				", sn='" + sn + '\'' +
				", m3u8='" + m3u8 + '\'' +
				", subtitle='" + subtitle + '\'' +
				", duration=" + duration +
				", width=" + width +
				", height=" + height +
				", mp4='" + mp4 + '\'' +
				", ratio='" + ratio + '\'' +
				", paused='" + paused + '\'' +
				", reward=" + reward +
				'}';
	}

	/**
	 * Parcel uses this to rebuild a FeedInfo through the protected Parcel constructor and to
	 * allocate typed arrays.
	 */
	public static final Parcelable.Creator<FeedInfo> CREATOR = new Parcelable.Creator<FeedInfo>() {
		@Override
		public FeedInfo createFromParcel(Parcel source) {
			return new FeedInfo(source);
		}

		@Override
		public FeedInfo[] newArray(int size) {
			return new FeedInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here defines the parcel layout that the Parcel constructor reads back.
	 * favorited travels as a single byte, 1 or 0, and duration and reward travel as longs.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.relateid);
		dest.writeString(this.title);
		dest.writeString(this.image);
		dest.writeInt(this.praises);
		dest.writeInt(this.watches);
		dest.writeInt(this.reposts);
		dest.writeInt(this.replies);
		dest.writeString(this.publishtime);
		dest.writeString(this.location);
		dest.writeByte(this.favorited ? (byte) 1 : (byte) 0);
		dest.writeString(this.device);
		dest.writeString(this.network);
		dest.writeString(this.sn);
		dest.writeString(this.m3u8);
		dest.writeString(this.subtitle);
		dest.writeLong(this.duration);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeString(this.mp4);
		dest.writeString(this.ratio);
		dest.writeString(this.paused);
		dest.writeLong(this.reward);
	}

	/**
	 * Must mirror writeToParcel step by step. A shifted read would put strings into the wrong
	 * fields and misread every number that follows.
	 */
	protected FeedInfo(Parcel in) {
		this.relateid = in.readString();
		this.title = in.readString();
		this.image = in.readString();
		this.praises = in.readInt();
		this.watches = in.readInt();
		this.reposts = in.readInt();
		this.replies = in.readInt();
		this.publishtime = in.readString();
		this.location = in.readString();
		this.favorited = in.readByte() != 0;
		this.device = in.readString();
		this.network = in.readString();
		this.sn = in.readString();
		this.m3u8 = in.readString();
		this.subtitle = in.readString();
		this.duration = in.readLong();
		this.width = in.readInt();
		this.height = in.readInt();
		this.mp4 = in.readString();
		this.ratio = in.readString();
		this.paused = in.readString();
		this.reward = in.readLong();
	}
}
