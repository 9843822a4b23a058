/*
 * Holds a serial string, an error code, a description and a nested HBXTRes, carried inside
 * ChargeBean and passed through a Parcel.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HBXTInfo implements Parcelable {

    public String sn;
    public int err;
    public String desc;
    public HBXTRes res;

    @Override
    public String toString() {
        return "HBXTInfo{" +
                "sn='" + sn + '\'' +
                ", err=" + err +
                ", desc='" + desc + '\'' +
                ", res=" + res +
                '}';
    }

    public HBXTInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeInt(this.err);
        dest.writeString(this.desc);
        // The nested result is written with its class name, so a null res survives the round trip
        // as null.
        dest.writeParcelable(this.res, 0);
    }

    /**
     * Order must match writeToParcel: sn, err, desc, then res loaded with HBXTRes's class loader.
     */
    protected HBXTInfo(Parcel in) {
        this.sn = in.readString();
        this.err = in.readInt();
        this.desc = in.readString();
        this.res = in.readParcelable(HBXTRes.class.getClassLoader());
    }

    public static final Creator<HBXTInfo> CREATOR = new Creator<HBXTInfo>() {
        @Override
        public HBXTInfo createFromParcel(Parcel source) {
            return new HBXTInfo(source);
        }

        @Override
        public HBXTInfo[] newArray(int size) {
            return new HBXTInfo[size];
        }
    };
}
