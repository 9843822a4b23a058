/*
 * Carries one page of a duration ranking: the entry list, an offset and a flag for whether more
 * entries exist. These are parcelled after the base data, in the fixed order that the protected
 * constructor reads them back.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class RankDurationDataBean extends BaseBean {
    public ArrayList<RankDurationItemBean> rank;
    public int offset;
    public boolean more;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.rank);
        dest.writeInt(this.offset);
        // The boolean travels as a byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    public RankDurationDataBean() {
    }

    protected RankDurationDataBean(Parcel in) {
        super(in);
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        this.rank = in.createTypedArrayList(RankDurationItemBean.CREATOR);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RankDurationDataBean> CREATOR = new Parcelable.Creator<RankDurationDataBean>() {
        @Override
        public RankDurationDataBean createFromParcel(Parcel source) {
            return new RankDurationDataBean(source);
        }

        @Override
        public RankDurationDataBean[] newArray(int size) {
            return new RankDurationDataBean[size];
        }
    };
}
