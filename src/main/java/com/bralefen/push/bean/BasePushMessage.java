/*
 * Holds the common fields of one push notification and derives a hash-based notification id and
 * tag from the trace id. It also decides whether the message belongs in the message center, and
 * moves itself across an Android Parcel. Subclasses override parse and convert to add their own
 * content, calling the base parse first. They extend the parcel form by writing after the base
 * fields and reading back in the same order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.blacklist.BlackManager;

import org.json.JSONObject;

public class BasePushMessage implements Parcelable {
    public int _id;
    public int mType;
    public String mTraceid;
    public String mText;
    public long mTime;
    public String mTitle;
    public int mnID;
    /**
     * A value of 1 marks the message as read; isRead tests exactly that value, so 0 or any other
     * number counts as unread.
     */
    public int read = 0;
    public int del = 0;
    public String selfId;
    public String sendUserId;

    public String tag;

    public boolean isRead() {
        return read == 1;
    }

    public void parse(JSONObject content) {
        if (content != null) {
            // mTraceid must already be set, since hashCode is called on it. The same trace id
            // always yields the same mnID, and tag is its decimal text; a hash of -42, for
            // example, gives the tag "-42".
            mnID = mTraceid.hashCode();
            tag = String.valueOf(mnID);
        }
    }
    /**
     * Does nothing here; subclasses use it to rebuild derived objects from fields already held.
     */
    public void convert() {}

    // Messages sent by oneself only enter the message center when they are of type 32
    public boolean isEnterMessageCenter() {
        // The blacklist test is checked first, so a sender blocked by the current user is kept out
        // whatever the type. A self-sent message of type 5 is kept out, while one of type 32 gets
        // in.
        return !BlackManager.getInstance().isUserBlackedByMeFromSet(sendUserId) && !(TextUtils.equals(sendUserId, selfId) && mType != 32);
    }

    public BasePushMessage() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    protected BasePushMessage(Parcel in) {
        this._id = in.readInt();
        this.mType = in.readInt();
        this.mTraceid = in.readString();
        this.mText = in.readString();
        this.mTime = in.readLong();
        this.mTitle = in.readString();
        this.mnID = in.readInt();
        this.read = in.readInt();
        this.del = in.readInt();
        this.selfId = in.readString();
        this.sendUserId = in.readString();
        this.tag = in.readString();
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
        dest.writeString(this.mTitle);
        dest.writeInt(this.mnID);
        dest.writeInt(this.read);
        dest.writeInt(this.del);
        dest.writeString(this.selfId);
        dest.writeString(this.sendUserId);
        dest.writeString(this.tag);
    }

    @Override
    public String toString() {
        return "BasePushMessage{" +
                "_id=" + _id +
                ", mType=" + mType +
                ", mTraceid='" + mTraceid + '\'' +
                ", mText='" + mText + '\'' +
                ", mTime=" + mTime +
                ", mTitle='" + mTitle + '\'' +
                ", mnID=" + mnID +
                ", read=" + read +
                ", del=" + del +
                ", selfId='" + selfId + '\'' +
                ", sendUserId='" + sendUserId + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }

    public static final Parcelable.Creator<BasePushMessage> CREATOR = new Parcelable.Creator<BasePushMessage>() {
        @Override
        public BasePushMessage createFromParcel(Parcel source) {
            // Always builds the base class, so each subclass needs its own CREATOR to come back as
            // itself.
            return new BasePushMessage(source);
        }

        @Override
        public BasePushMessage[] newArray(int size) {
            return new BasePushMessage[size];
        }
    };
}
