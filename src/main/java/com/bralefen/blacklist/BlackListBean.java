/*
 * Holds the users of the blacklist response and parcels them after the base class's fields.
 */
package com.bralefen.blacklist;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 黑名单接口（BlackList）的返回数据
 */
public class BlackListBean extends BaseBean {
    //被当前用户拉黑的用户
    public List<BlackBean> users;

    public BlackListBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The list is written as a typed list, so reading it needs BlackBean.CREATOR, as the
        // Parcel constructor does.
        dest.writeTypedList(this.users);
    }

    protected BlackListBean(Parcel in) {
        super(in);
        this.users = in.createTypedArrayList(BlackBean.CREATOR);
    }

    /**
     * Used by the Parcelable machinery to rebuild a BlackListBean, or an array of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<BlackListBean> CREATOR = new Parcelable.Creator<BlackListBean>() {
        @Override
        public BlackListBean createFromParcel(Parcel source) {
            return new BlackListBean(source);
        }

        @Override
        public BlackListBean[] newArray(int size) {
            return new BlackListBean[size];
        }
    };
}
