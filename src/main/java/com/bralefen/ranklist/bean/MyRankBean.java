/*
 * Holds one ranking entry (a position, a score and the user it belongs to) and flattens it to and
 * from an Android Parcel. Fields are read back in the exact order they were written.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class MyRankBean extends BaseBean {
    public int pos;
    public int score;
    public AuchorBean user;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pos);
        dest.writeInt(this.score);
        dest.writeParcelable(this.user, 0);
    }

    public MyRankBean() {
    }

    /**
     * Read order must mirror writeToParcel: base data, pos, score, then user. Swapping any two
     * would misread every value after them.
     */
    protected MyRankBean(Parcel in) {
        super(in);
        this.pos = in.readInt();
        this.score = in.readInt();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<MyRankBean> CREATOR = new Parcelable.Creator<MyRankBean>() {
        @Override
        public MyRankBean createFromParcel(Parcel source) {
            return new MyRankBean(source);
        }

        @Override
        public MyRankBean[] newArray(int size) {
            return new MyRankBean[size];
        }
    };
}
