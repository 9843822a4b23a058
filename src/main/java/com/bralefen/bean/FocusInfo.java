/*
 * Represents one entry of a feed list: its kind, when it happened, who posted or reposted it, the
 * feed content and its replies. typeNameOf turns the numeric kind into a short name. getRedundancy
 * scans a list for entries whose feed shares a relateid with an earlier entry. The bean crosses
 * components as a Parcelable, writing base state first and its nested beans after its own scalar
 * fields.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.main.home.bean.RepostorInfo;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FocusInfo extends BaseBean {

	/**
	 * Numeric kinds stored in type; typeNameOf maps each of the four to a name.
	 */
	public static final int TYPE_LIVE = 0x01;
	public static final int TYPE_REPLAY = 0x02;
	public static final int TYPE_IMAGE = 0x03;
	public static final int TYPE_VIDEO = 0x04;

	/** 1. 表示正在直播。 2. 表示回放列表。 3. 表示图片。 */
	public int type;

	/** 动态发生的时间 */
	public String creatime;

	public boolean reposted;
	public AuchorBean author;
	/** 如果转播了，表示转播人 */
	public RepostorInfo repostor;
	/** 活动详情 */
	public FeedInfo feed;
	public List<ReplyBean> replies;
	/*** 以下东西是本地的 ********/
	public int positionInList;

	/**
	 * Any value outside the four constants, including 0, yields "none".
	 */
	public static String typeNameOf(int type) {
		String name = "none";
		switch (type) {
			case TYPE_IMAGE :
				name = "image";
				break;
			case TYPE_LIVE :
				name = "live";
				break;
			case TYPE_REPLAY :
				name = "replay";
				break;
			case TYPE_VIDEO :
				name = "video";
				break;
		}
		return name;
	}

	public FocusInfo() {

	}

	/**
	 * 去除重复的FocusInfo
	 */
	public static final List<FocusInfo> getRedundancy(List<FocusInfo> focusInfos) {
		// Returns, in list order, the entries whose feed.relateid was already seen earlier in the
		// list; the first occurrence of each id is left out. For ids A, B, A, A the result holds
		// the second and third A. HashMap accepts a null key, so null relateids also count as one
		// shared id. A null list gives null, and an entry with a null feed throws inside the loop,
		// which makes the result an empty list.
		if (focusInfos == null) {
			return null;
		}
		List<FocusInfo> tempList = null;
		try {
			tempList = new ArrayList<FocusInfo>();
			HashMap<String , Object> tempMap = new HashMap<String , Object>();
			// One shared placeholder value; only the map's keys are consulted.
			Object object = new Object();
			for (FocusInfo info : focusInfos) {
				if (tempMap.containsKey(info.feed.relateid)) {
					tempList.add(info);
					continue;
				}
				tempMap.put(info.feed.relateid, object);
			}
		}
		catch (Exception e) {
			tempList = new ArrayList<FocusInfo>();
		}
		return tempList;
	}

	public static final Parcelable.Creator<FocusInfo> CREATOR = new Parcelable.Creator<FocusInfo>() {
		@Override
		public FocusInfo createFromParcel(Parcel source) {
			return new FocusInfo(source);
		}

		@Override
		public FocusInfo[] newArray(int size) {
			return new FocusInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Nested beans are written with flags 0 instead of the caller's flags. replies goes out as a
	 * typed list, which the constructor rebuilds with ReplyBean.CREATOR.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.type);
		dest.writeString(this.creatime);
		dest.writeByte(this.reposted ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.author, 0);
		dest.writeParcelable(this.repostor, 0);
		dest.writeParcelable(this.feed, 0);
		dest.writeTypedList(replies);
	}

	/**
	 * positionInList is not read here, so after a parcel round trip it is 0.
	 */
	protected FocusInfo(Parcel in) {
		super(in);
		this.type = in.readInt();
		this.creatime = in.readString();
		this.reposted = in.readByte() != 0;
		this.author = in.readParcelable(AuchorBean.class.getClassLoader());
		this.repostor = in.readParcelable(RepostorInfo.class.getClassLoader());
		this.feed = in.readParcelable(FeedInfo.class.getClassLoader());
		this.replies = in.createTypedArrayList(ReplyBean.CREATOR);
	}

	@Override
	public String toString() {
		return "FocusInfo{" + "type=" + type + ", creatime='" + creatime + '\''
				+ ", reposted=" + reposted + ", author=" + author
				+ ", repostor=" + repostor + ", feed=" + feed + ", replies="
				+ replies + '}';
	}
}
