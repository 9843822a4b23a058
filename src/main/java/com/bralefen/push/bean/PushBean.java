/*
 * Wraps a push message: the header fields (type, trace id, text, time, sender) live here. parse
 * copies them, together with the current user's id, into the attached BasePushMessage, then lets
 * that message parse its own content. Callers must assign mBasePushMessage, usually a subclass
 * instance, before calling parse.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.user.UserUtils;

import org.json.JSONObject;

public class PushBean implements Parcelable {
    public int _id;
    public int mType;
    public String mTraceid;
    public String mText;
    public long mTime;
    public String mUserid;
    public BasePushMessage mBasePushMessage;

    public void parse(JSONObject content) {
        // With null content nothing is copied, and the inner message stays unchanged.
        if (content != null) {
            mBasePushMessage.mType = mType;
            mBasePushMessage.mTraceid = mTraceid;
            mBasePushMessage.mText = mText;
            mBasePushMessage.mTime = mTime;
            // selfId and sendUserId together let isEnterMessageCenter recognise messages the
            // current user sent.
            mBasePushMessage.selfId = UserUtils.getUserId();
            mBasePushMessage.sendUserId = mUserid;
            // This call must come last, because the base parse hashes mTraceid, which is set just
            // above.
            mBasePushMessage.parse(content);
        }
    }

    @Override
    public String toString() {
        return "PushBean{" +
                "_id=" + _id +
                ", mType=" + mType +
                ", mTraceid='" + mTraceid + '\'' +
                ", mText='" + mText + '\'' +
                ", mTime=" + mTime +
                '}';
    }

    public PushBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeInt(this.mType);
        dest.writeString(this.mTraceid);
        dest.writeString(this.mText);
        dest.writeLong(this.mTime);
        // writeParcelable records the concrete class name, so a subclass such as PushCommentBean
        // comes back through its own CREATOR.
        dest.writeParcelable(this.mBasePushMessage, 0);
    }

    protected PushBean(Parcel in) {
        this._id = in.readInt();
        this.mType = in.readInt();
        this.mTraceid = in.readString();
        this.mText = in.readString();
        this.mTime = in.readLong();
        this.mBasePushMessage = in.readParcelable(BasePushMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushBean> CREATOR = new Parcelable.Creator<PushBean>() {
        @Override
        public PushBean createFromParcel(Parcel source) {
            return new PushBean(source);
        }

        @Override
        public PushBean[] newArray(int size) {
            return new PushBean[size];
        }
    };
}
