/*
 * Carries a live-stream push message. parse fills its fields from a JSON payload after the base
 * message parses its own, and the Parcelable methods pass it between components. writeToParcel and
 * the Parcel constructor must use the same field order, with the base class's part first on both
 * sides.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class PushLiveBean extends BasePushMessage {

    public int mFid;
    public String mLiveid;
    public int mTid;
    public String mUserid;
    public String mNickname;
    public String mAvatar;

    @Override
    public void parse(JSONObject content) {
        super.parse(content);
        // optInt and optString give 0 and an empty string for missing keys, so absent fields never
        // become null here.
        mFid = content.optInt("fid");
        mTid = content.optInt("tid");
        mLiveid = content.optString("liveid");
        mUserid = content.optString("userid");
        mNickname = content.optString("nickname");
        mAvatar = content.optString("avatar");

        // A non-empty userid replaces the sendUserId set by the base parse, while an empty one
        // keeps the base value.
        if (!TextUtils.isEmpty(mUserid)) {
            sendUserId = mUserid;
        }
    }

    @Override
    public String toString() {
        return "PushLiveBean{" +
                "mFid=" + mFid +
                ", mLiveid='" + mLiveid + '\'' +
                ", mTid=" + mTid +
                ", mUserid='" + mUserid + '\'' +
                ", mNickname='" + mNickname + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                '}';
    }

    public PushLiveBean() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mFid);
        dest.writeString(this.mLiveid);
        dest.writeInt(this.mTid);
        dest.writeString(this.mUserid);
        dest.writeString(this.mNickname);
        dest.writeString(this.mAvatar);
    }

    /**
     * Reads follow the write order exactly, so swapping two reads would put values into the wrong
     * fields.
     */
    protected PushLiveBean(Parcel in) {
        super(in);
        this.mFid = in.readInt();
        this.mLiveid = in.readString();
        this.mTid = in.readInt();
        this.mUserid = in.readString();
        this.mNickname = in.readString();
        this.mAvatar = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PushLiveBean> CREATOR = new Parcelable.Creator<PushLiveBean>() {
        public PushLiveBean createFromParcel(Parcel source) {
            return new PushLiveBean(source);
        }

        public PushLiveBean[] newArray(int size) {
            return new PushLiveBean[size];
        }
    };
}
