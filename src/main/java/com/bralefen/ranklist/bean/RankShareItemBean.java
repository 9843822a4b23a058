/*
 * Holds one share ranking entry: uid and count as strings plus the user info object. They are
 * parcelled in a fixed order that the protected constructor reads back.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class RankShareItemBean extends BaseBean {
    public String uid;
    public String num;
    public AuchorBean userInfo;

    public RankShareItemBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeString(this.num);
        // The caller's write flags are passed through to the nested user object.
        dest.writeParcelable(this.userInfo, flags);
    }

    protected RankShareItemBean(Parcel in) {
        super(in);
        // Strings come back in write order, uid before num. A null string written by writeString
        // reads back as null.
        this.uid = in.readString();
        this.num = in.readString();
        this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<RankShareItemBean> CREATOR = new Parcelable.Creator<RankShareItemBean>() {
        @Override
        public RankShareItemBean createFromParcel(Parcel source) {
            return new RankShareItemBean(source);
        }

        @Override
        public RankShareItemBean[] newArray(int size) {
            return new RankShareItemBean[size];
        }
    };
}
