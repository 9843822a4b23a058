/*
 * Holds one live broadcast's record: identifiers, text, counters, timing, cover images and capture
 * settings, mostly kept as strings. It is a Parcelable built on BaseBean, so base state is written
 * and read before its own fields. writeToParcel and the Parcel constructor must list those fields
 * in the same order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class LiveBean extends BaseBean {
	public String sn;
	public String liveid;
	public String content;
	public int praises;
	public int watches;
	public String image;
	public String addtime;
	public String playtime;
	public int audiences;
	public String duration;
	public String model_alis;
	public String record;
	public String ratio;
	public String selfie;
	public boolean finished;
	public String location;
	public String network;
	public String vertical;
	public int repost_num;
	// 封面横屏url
	public String limage;
	// 封面竖屏url
	public String vimage;

	public LiveBean() {

	}

	@Override
	public String toString() {
		return "LiveBean{" + "liveid=" + liveid + ", content='" + content
				+ '\'' + ", praises='" + praises + '\'' + ", watches='"
				+ watches + '\'' + ", image='" + image + '\'' + ", addtime='"
				+ addtime + '\'' + ", playtime='" + playtime + '\''
				+ ", audiences=" + audiences + ", duration='" + duration + '\''
				+ ", model_alis='" + model_alis + '\'' + ", record='" + record
				+ '\'' + ", ratio='" + ratio + '\'' + ", selfie='" + selfie
				+ '\'' + ", finished=" + finished + ", location='" + location
				+ '\'' + ", vertical='" + vertical + '\'' + ", repost_num='"
				+ repost_num + '\'' + '}';
	}

	/**
	 * Parcel uses this to rebuild a LiveBean through the protected Parcel constructor and to
	 * allocate typed arrays.
	 */
	public static final Parcelable.Creator<LiveBean> CREATOR = new Parcelable.Creator<LiveBean>() {
		@Override
		public LiveBean createFromParcel(Parcel source) {
			return new LiveBean(source);
		}

		@Override
		public LiveBean[] newArray(int size) {
			return new LiveBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes base state, then each field in declaration order; finished travels as one byte, 1 or
	 * 0. limage and vimage come last, so the constructor must read them last.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.sn);
		dest.writeString(this.liveid);
		dest.writeString(this.content);
		dest.writeInt(this.praises);
		dest.writeInt(this.watches);
		dest.writeString(this.image);
		dest.writeString(this.addtime);
		dest.writeString(this.playtime);
		dest.writeInt(this.audiences);
		dest.writeString(this.duration);
		dest.writeString(this.model_alis);
		dest.writeString(this.record);
		dest.writeString(this.ratio);
		dest.writeString(this.selfie);
		dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
		dest.writeString(this.location);
		dest.writeString(this.network);
		dest.writeString(this.vertical);
		dest.writeInt(this.repost_num);
		dest.writeString(this.limage);
		dest.writeString(this.vimage);
	}

	/**
	 * Reads in the same order as writeToParcel, and any byte other than 0 sets finished to true.
	 * Reading one field too many or too few would shift every later value.
	 */
	protected LiveBean(Parcel in) {
		super(in);
		this.sn = in.readString();
		this.liveid = in.readString();
		this.content = in.readString();
		this.praises = in.readInt();
		this.watches = in.readInt();
		this.image = in.readString();
		this.addtime = in.readString();
		this.playtime = in.readString();
		this.audiences = in.readInt();
		this.duration = in.readString();
		this.model_alis = in.readString();
		this.record = in.readString();
		this.ratio = in.readString();
		this.selfie = in.readString();
		this.finished = in.readByte() != 0;
		this.location = in.readString();
		this.network = in.readString();
		this.vertical = in.readString();
		this.repost_num = in.readInt();
		this.limage = in.readString();
		this.vimage = in.readString();
	}
}
