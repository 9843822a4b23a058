/*
 * Response model for the charge requests: on top of BaseBean's state it holds a ChargeInfo and an
 * HBXTInfo. It parcels them after the superclass data, and the Parcel constructor reads them back
 * in that same order.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ChargeBean extends BaseBean {

    public ChargeInfo charge_info;
    public HBXTInfo hbxt_info;

    @Override
    public String toString() {
        return "ChargeBean{" +
                "charge_info=" + charge_info +
                ", hbxt_info=" + hbxt_info +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable also records the class name, so either field may be null and comes back
        // as null.
        dest.writeParcelable(this.charge_info, 0);
        dest.writeParcelable(this.hbxt_info, 0);
    }

    public ChargeBean() {
    }

    /**
     * Reads must mirror writeToParcel exactly: superclass state first, then charge_info, then
     * hbxt_info.
     */
    protected ChargeBean(Parcel in) {
        super(in);
        this.charge_info = in.readParcelable(ChargeInfo.class.getClassLoader());
        this.hbxt_info = in.readParcelable(HBXTInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChargeBean> CREATOR = new Parcelable.Creator<ChargeBean>() {
        @Override
        public ChargeBean createFromParcel(Parcel source) {
            return new ChargeBean(source);
        }

        @Override
        public ChargeBean[] newArray(int size) {
            return new ChargeBean[size];
        }
    };
}
