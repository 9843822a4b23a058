/*
 * Holds one gift ranking entry: uid, a followed flag, score, reward amount, level and the user
 * object. The six fields are written after the base data and read back by the protected
 * constructor in that same order. Any added field must go in the same place in both methods.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class RankGiftItemBean extends BaseBean {
    public String uid;
    public boolean isFollowed;
    public int score;
    public int reward_amount;
    public int level;
    public AuchorBean user;

    public RankGiftItemBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        // isFollowed is stored as a single byte, 1 or 0, and decoded as true for any nonzero byte.
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.score);
        dest.writeInt(this.reward_amount);
        dest.writeInt(this.level);
        dest.writeParcelable(this.user, 0);
    }

    protected RankGiftItemBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.isFollowed = in.readByte() != 0;
        this.score = in.readInt();
        this.reward_amount = in.readInt();
        this.level = in.readInt();
        // A user written as null reads back as null.
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<RankGiftItemBean> CREATOR = new Parcelable.Creator<RankGiftItemBean>() {
        @Override
        public RankGiftItemBean createFromParcel(Parcel source) {
            return new RankGiftItemBean(source);
        }

        @Override
        public RankGiftItemBean[] newArray(int size) {
            return new RankGiftItemBean[size];
        }
    };
}
