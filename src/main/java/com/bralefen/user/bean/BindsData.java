/*
 * Wraps a list of BindBean records so the whole list can be parcelled after the base class's data.
 * It is rebuilt on the reading side with BindBean.CREATOR.
 */
package com.bralefen.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class BindsData extends BaseBean {

    public ArrayList<BindBean> binds;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList also accepts a null list, and createTypedArrayList then returns null, so
        // a missing list survives the round trip as null.
        dest.writeTypedList(binds);
    }

    public BindsData() {
    }

    protected BindsData(Parcel in) {
        super(in);
        this.binds = in.createTypedArrayList(BindBean.CREATOR);
    }

    public static final Parcelable.Creator<BindsData> CREATOR = new Parcelable.Creator<BindsData>() {
        @Override
        public BindsData createFromParcel(Parcel source) {
            return new BindsData(source);
        }

        @Override
        public BindsData[] newArray(int size) {
            return new BindsData[size];
        }
    };
}
