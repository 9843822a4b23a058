/*
 * Carries one page of a share ranking (the entry list, an offset and a more-entries flag). They
 * are parcelled after the base data in the order the protected constructor reads them.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class RankShareDataBean extends BaseBean {
    public ArrayList<RankShareItemBean> rank;
    public int offset;
    public boolean more;

    public RankShareDataBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.rank);
        dest.writeInt(this.offset);
        // Stored as byte 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    protected RankShareDataBean(Parcel in) {
        super(in);
        // Each element is rebuilt through RankShareItemBean.CREATOR, and a list written as null
        // reads back as null.
        this.rank = in.createTypedArrayList(RankShareItemBean.CREATOR);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RankShareDataBean> CREATOR = new Parcelable.Creator<RankShareDataBean>() {
        @Override
        public RankShareDataBean createFromParcel(Parcel source) {
            return new RankShareDataBean(source);
        }

        @Override
        public RankShareDataBean[] newArray(int size) {
            return new RankShareDataBean[size];
        }
    };
}
