/*
 * Carries one page of a gift ranking: the entry list, an offset, a discount total, a more-entries
 * flag and a MyRankBean in my. writeToParcel and the protected constructor must handle these five
 * fields in the same order after the base class data, and toString prints all five.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class RankGiftDataBean extends BaseBean {
    public ArrayList<RankGiftItemBean> rank;
    public int offset;
    public int total_discount_amount;
    public boolean more;
    public MyRankBean my;

    public RankGiftDataBean() {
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
        dest.writeInt(this.total_discount_amount);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        // my may be null, and readParcelable in the constructor then returns null.
        dest.writeParcelable(this.my, 0);
    }

    protected RankGiftDataBean(Parcel in) {
        super(in);
        // Each element is rebuilt through RankGiftItemBean.CREATOR, so that class's field order
        // governs every entry. A list written as null reads back as null.
        this.rank = in.createTypedArrayList(RankGiftItemBean.CREATOR);
        this.offset = in.readInt();
        this.total_discount_amount = in.readInt();
        // Read as a byte, where any nonzero value becomes true.
        this.more = in.readByte() != 0;
        this.my = in.readParcelable(MyRankBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<RankGiftDataBean> CREATOR = new Parcelable.Creator<RankGiftDataBean>() {
        @Override
        public RankGiftDataBean createFromParcel(Parcel source) {
            return new RankGiftDataBean(source);
        }

        @Override
        public RankGiftDataBean[] newArray(int size) {
            return new RankGiftDataBean[size];
        }
    };

    @Override
    public String toString() {
        return "RankDataBean{" +
                "rank=" + rank +
                ", offset=" + offset +
                ", total_discount_amount=" + total_discount_amount +
                ", more=" + more +
                ", my=" + my +
                '}';
    }
}
