/*
 * Holds one duration ranking entry: a score kept as text and the user info object. Both are
 * written to and read from a Parcel in the same order, after the base data.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class RankDurationItemBean extends BaseBean {
    public String score;
    public AuchorBean userinfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.score);
        // writeParcelable records the nested object's class name, so readParcelable can rebuild it
        // with the AuchorBean class loader, and a null userinfo reads back as null.
        dest.writeParcelable(this.userinfo, flags);
    }

    public RankDurationItemBean() {
    }

    protected RankDurationItemBean(Parcel in) {
        super(in);
        this.score = in.readString();
        this.userinfo = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<RankDurationItemBean> CREATOR = new Parcelable.Creator<RankDurationItemBean>() {
        @Override
        public RankDurationItemBean createFromParcel(Parcel source) {
            return new RankDurationItemBean(source);
        }

        @Override
        public RankDurationItemBean[] newArray(int size) {
            return new RankDurationItemBean[size];
        }
    };
}
