/*
 * Carries everything one share needs (ids, link, texts, image, channel, origin code and analytics
 * page) and moves between components as a Parcelable, as when ShareOperation puts it into the
 * intent for ShareFunctionActivity. writeToParcel and the Parcel constructor must list the fields
 * in the same order and with the same types, because reading is purely positional. from2Str and
 * channel2Towhere turn the origin code and the channel into the short strings sent as request
 * parameters and link info.
 */
package com.bralefen.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.alimon.lib.asocial.share.ShareManager;

public class ShareInfo implements Parcelable{
	/**
	 * Origin codes stored in from. from2Str names FROM_LIVE through FROM_IMAGE and
	 * FROM_BEFORE_LIVE, while FROM_INVITE and FROM_H5 map to an empty string.
	 */
	public static final int FROM_LIVE = 0;
	public static final int FROM_REPLAY = 1;
	public static final int FROM_VIDEO = 2;
	public static final int FROM_USER = 3;
	public static final int FROM_IMAGE = 4;
	public static final int FROM_INVITE = 5;
	public static final int FROM_H5 = 6;
	public static final int FROM_BEFORE_LIVE = 7;

	public static final String RESOURCE_LIVE = "live";
	public static final String RESOURCE_PREPARE = "prepare";
	public static final String RESOURCE_REPLAY = "replay";
	public static final String RESOURCE_VIDEO = "video";
	public static final String RESOURCE_IMAGE = "pic";
	public static final String RESOURCE_LIVE_PLAY = "live_play";
	public static final String RESOURCE_PROFILE = "profile";

	public static final String PROFILE = "me_profile";

	public static final String PIC_DETAIL = "pic";

	public static final String LIVE_ANCHOR = "live_anchor";
	public static final String OTHER_PROFILE = "other_profile";
	public static final String REPLAY_FINISH = "replay_finish";
	public static final String LIVE_FINISH = "live_finish";
	public static final String LIVE_ERROR = "live_error";
	public static final String WATCH_FINISH = "watch_finish";
	public static final String SENDPIC = "sendpic";

	public static final String PREPARE = "prepare";
	public static final String VIDEO_PLAY = "video";
	public static final String REPLAY_SHARE_PAGE = "replay";
	public static final String LIVING_SHARE_PAGE = "live";
	public static final String H5_SHARE_PAGE = "page_h5";

	public static final String FOCUSE_LIST = "focuse_list";
	public static final String CHOICE_LIST = "choice_list";

	public String type;

	public String releateId;

	public String sn;

	public String url;

	public String title;

	public String desc;

	public String imageUrl;

	/**
	 * Parceled by enum ordinal, so reordering the ShareChannel constants would change what an
	 * existing parcel decodes to.
	 */
	public ShareManager.ShareChannel channel;

	public boolean onlyImage;

	public String author;

	public String page;

	public String resourceType;

	/**
	 * Defaults to FROM_LIVE, so a ShareInfo built with the no-argument constructor reports "live"
	 * from from2Str.
	 */
	public int from = FROM_LIVE;

	public String nickName;

	public String content;
	
	public boolean isMe;

	public String urlsuffix;



	/**
	 * Any code not listed keeps the empty string; e.g. FROM_H5 (6) returns "".
	 */
	public String from2Str() {
		String from = "";
		switch (this.from) {
			case FROM_LIVE:
				from = "live";
				break;
			case FROM_BEFORE_LIVE:
				from = "before_live";
				break;
			case FROM_REPLAY:
				from = "replay";
				break;
			case FROM_VIDEO:
				from = "video";
				break;
			case FROM_USER:
				from = "user";
				break;
			case FROM_IMAGE:
				from = "image";
				break;
		}
		return from;
	}

	/**
	 * Returns "" when channel is null or not one of the five listed constants. Identity comparison
	 * is exact for enum constants.
	 */
	public String channel2Towhere() {
		String where = "";
		if (ShareManager.ShareChannel.WEIXIN == this.channel) {
			where = "wx";
		} else if (ShareManager.ShareChannel.CIRCLE == this.channel){
			where = "circle";
		} else if (ShareManager.ShareChannel.WEIBO == this.channel) {
			where = "weibo";
		} else if (ShareManager.ShareChannel.QQ == this.channel) {
			where = "qq";
		} else if (ShareManager.ShareChannel.QZONE == this.channel) {
			where = "qzone";
		}
		return where;
	}

	/**
	 * Leaves out type, sn, onlyImage and resourceType.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ShareInfo{")
				.append("releateId='").append(releateId).append('\'')
				.append(", url='").append(url).append('\'')
				.append(", title='").append(title).append('\'')
				.append(", desc='").append(desc).append('\'')
				.append(", imageUrl='").append(imageUrl).append('\'')
				.append(", channel=").append(channel)
				.append(", author='").append(author).append('\'')
				.append(", page='").append(page).append('\'')
				.append(", from=").append(from)
				.append(", nickName='").append(nickName).append('\'')
				.append(", content='").append(content).append('\'')
				.append(", isMe=").append(isMe)
				.append(", urlsuffix='").append(urlsuffix).append('\'')
				.append('}');
		return sb.toString();
	}
	public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
		@Override
		public ShareInfo createFromParcel(Parcel source) {
			return new ShareInfo(source);
		}

		@Override
		public ShareInfo[] newArray(int size) {
			return new ShareInfo[size];
		}
	};

	public ShareInfo() {
	}

	protected ShareInfo(Parcel in) {
		this.type = in.readString();
		this.releateId = in.readString();
		this.sn = in.readString();
		this.url = in.readString();
		this.title = in.readString();
		this.desc = in.readString();
		this.imageUrl = in.readString();
		// -1 is the marker writeToParcel uses for a null channel; any other value indexes
		// ShareChannel.values().
		int tmpChannel = in.readInt();
		this.channel = tmpChannel == -1 ? null : ShareManager.ShareChannel.values()[tmpChannel];
		// Booleans travel as one byte: 1 for true and 0 for false.
		this.onlyImage = in.readByte() != 0;
		this.author = in.readString();
		this.page = in.readString();
		this.resourceType = in.readString();
		this.from = in.readInt();
		this.nickName = in.readString();
		this.content = in.readString();
		this.isMe = in.readByte() != 0;
		this.urlsuffix = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeString(this.releateId);
		dest.writeString(this.sn);
		dest.writeString(this.url);
		dest.writeString(this.title);
		dest.writeString(this.desc);
		dest.writeString(this.imageUrl);
		// Written as -1 when null so the reader can restore null; e.g. a channel at ordinal 2 is
		// written as 2 and read back as values()[2].
		dest.writeInt(this.channel == null ? -1 : this.channel.ordinal());
		dest.writeByte(this.onlyImage ? (byte) 1 : (byte) 0);
		dest.writeString(this.author);
		dest.writeString(this.page);
		dest.writeString(this.resourceType);
		dest.writeInt(this.from);
		dest.writeString(this.nickName);
		dest.writeString(this.content);
		dest.writeByte(this.isMe ? (byte) 1 : (byte) 0);
		dest.writeString(this.urlsuffix);
	}
}
