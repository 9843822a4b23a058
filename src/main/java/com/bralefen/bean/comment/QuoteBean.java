/*
 * Carries a quoted earlier comment, with its id, deleted state, text and author, so a reply can
 * show what it answers. It moves through a Parcel in a fixed field order that the Parcel
 * constructor mirrors.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class QuoteBean implements Parcelable{
    public String qid;
    public boolean deleted;
    public String content;
    public AuchorBean user;

    public QuoteBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * deleted is stored as one byte, 1 for true, and any nonzero byte reads back as true. A null
     * user comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.qid);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.content);
        dest.writeParcelable(this.user, 0);
    }

    protected QuoteBean(Parcel in) {
        this.qid = in.readString();
        this.deleted = in.readByte() != 0;
        this.content = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<QuoteBean> CREATOR = new Parcelable.Creator<QuoteBean>() {
        @Override
        public QuoteBean createFromParcel(Parcel source) {
            return new QuoteBean(source);
        }

        @Override
        public QuoteBean[] newArray(int size) {
            return new QuoteBean[size];
        }
    };
}
