/*
 * Carries one binding record of three strings and moves it through an Android Parcel.
 * writeToParcel and the Parcel constructor must keep the same order, with the base class's data
 * first.
 */
package com.bralefen.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class BindBean extends BaseBean {

    public String source;
    public String rid;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class's state is written first, so the constructor's super(in) reads it back
        // before the three strings.
        super.writeToParcel(dest, flags);
        dest.writeString(this.source);
        dest.writeString(this.rid);
        dest.writeString(this.name);
    }

    public BindBean() {
    }

    protected BindBean(Parcel in) {
        super(in);
        this.source = in.readString();
        this.rid = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<BindBean> CREATOR = new Parcelable.Creator<BindBean>() {
        @Override
        public BindBean createFromParcel(Parcel source) {
            return new BindBean(source);
        }

        @Override
        public BindBean[] newArray(int size) {
            return new BindBean[size];
        }
    };
}
