/*
 * One reply in a comment thread, with ids, text, time, author, an optional quoted comment and a
 * blocked mark. blocked starts false and is set by ReplyInfo when the author is on the local block
 * list. Parceling writes the BaseBean state first and reads it back first, then each field in the
 * same order.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class ReplyBean extends BaseBean{
    public String pid;
    public String rid;
    public String content;
    public String addtime;
    public AuchorBean user;
    public QuoteBean quote;
    /**
     * Starts false so a new reply shows normally until block filtering marks it.
     */
    public boolean blocked = false;

    public ReplyBean() {
    }

    /**
     * Must read in the same order and with the same types that writeToParcel writes. The nested
     * user and quote use their own class loaders to find their creators.
     */
    protected ReplyBean(Parcel in) {
        super(in);
        this.pid = in.readString();
        this.rid = in.readString();
        this.content = in.readString();
        this.addtime = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.quote = in.readParcelable(QuoteBean.class.getClassLoader());
        this.blocked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.pid);
        dest.writeString(this.rid);
        dest.writeString(this.content);
        dest.writeString(this.addtime);
        dest.writeParcelable(this.user, 0);
        dest.writeParcelable(this.quote, 0);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<ReplyBean> CREATOR = new Parcelable.Creator<ReplyBean>() {
        @Override
        public ReplyBean createFromParcel(Parcel source) {
            return new ReplyBean(source);
        }

        @Override
        public ReplyBean[] newArray(int size) {
            return new ReplyBean[size];
        }
    };
}
