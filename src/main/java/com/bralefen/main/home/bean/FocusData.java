/*
 * Parcelable holder for a page of FocusInfo feeds, with offset and total kept as strings.
 * writeToParcel writes the BaseBean part first, then feeds, offset and total. The Parcel
 * constructor reads them back in that same order, and CREATOR rebuilds instances through it, so a
 * new field must be added to both in the same position.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.FocusInfo;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class FocusData extends BaseBean {

    public List<FocusInfo> feeds;
    public String offset;
    public String total;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.feeds);
        dest.writeString(this.offset);
        dest.writeString(this.total);
    }

    public FocusData() {
    }

    protected FocusData(Parcel in) {
        super(in);
        // Each element is rebuilt with FocusInfo.CREATOR; a null list written by writeTypedList
        // comes back as null rather than empty.
        this.feeds = in.createTypedArrayList(FocusInfo.CREATOR);
        this.offset = in.readString();
        this.total = in.readString();
    }

    public static final Parcelable.Creator<FocusData> CREATOR = new Parcelable.Creator<FocusData>() {

        @Override
        public FocusData createFromParcel(Parcel source) {
            return new FocusData(source);
        }

        @Override
        public FocusData[] newArray(int size) {
            return new FocusData[size];
        }
    };
}
