/*
 * Response model for the pack list: on top of BaseBean's state it holds a count string and a list
 * of ChargePackItem, parcelled after the superclass state.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class ChargePackBean extends BaseBean {


    public String totalnum;
    public List<ChargePackItem> pack_list;

    public ChargePackBean() {
    }

    @Override
    public String toString() {
        return "ChargePackBean{" +
                "totalnum='" + totalnum + '\'' +
                ", pack_list=" + pack_list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.totalnum);
        // writeTypedList writes the size and then each item through its own writeToParcel; a null
        // list is written as size -1 and is read back as null.
        dest.writeTypedList(this.pack_list);
    }

    /**
     * Order matches writeToParcel: superclass state, then totalnum, then the list rebuilt with
     * ChargePackItem.CREATOR.
     */
    protected ChargePackBean(Parcel in) {
        super(in);
        this.totalnum = in.readString();
        this.pack_list = in.createTypedArrayList(ChargePackItem.CREATOR);
    }

    public static final Parcelable.Creator<ChargePackBean> CREATOR = new Parcelable.Creator<ChargePackBean>() {
        @Override
        public ChargePackBean createFromParcel(Parcel source) {
            return new ChargePackBean(source);
        }

        @Override
        public ChargePackBean[] newArray(int size) {
            return new ChargePackBean[size];
        }
    };
}
