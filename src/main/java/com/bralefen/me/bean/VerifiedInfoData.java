/*
 * Wraps a single VerifiedInfoBean so it can travel as one Parcelable, writing the BaseBean fields
 * first and then the nested bean.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * 实名认证信息的封装类
 */
public class VerifiedInfoData extends BaseBean {

    public VerifiedInfoBean verifiedinfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the nested bean's class name along with its data, and it also
        // accepts a null verifiedinfo, which reads back as null.
        dest.writeParcelable(this.verifiedinfo, 0);
    }

    public VerifiedInfoData() {
    }

    protected VerifiedInfoData(Parcel in) {
        super(in);
        // The class loader of VerifiedInfoBean lets readParcelable find that class's CREATOR when
        // it rebuilds the nested bean.
        this.verifiedinfo = in.readParcelable(VerifiedInfoBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<VerifiedInfoData> CREATOR = new Parcelable.Creator<VerifiedInfoData>() {
        @Override
        public VerifiedInfoData createFromParcel(Parcel source) {
            return new VerifiedInfoData(source);
        }

        @Override
        public VerifiedInfoData[] newArray(int size) {
            return new VerifiedInfoData[size];
        }
    };
}
