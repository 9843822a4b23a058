/*
 * Holds a status code, an order id and a cdo string, carried inside HBXTInfo and passed through a
 * Parcel.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HBXTRes implements Parcelable {

    public int status;
    public String order_id;
    public String cdo;

    @Override
    public String toString() {
        return "HBXTRes{" +
                "status=" + status +
                ", order_id='" + order_id + '\'' +
                ", cdo='" + cdo + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * int, string, string; the Parcel constructor reads back in this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.order_id);
        dest.writeString(this.cdo);
    }

    public HBXTRes() {
    }

    protected HBXTRes(Parcel in) {
        this.status = in.readInt();
        this.order_id = in.readString();
        this.cdo = in.readString();
    }

    public static final Creator<HBXTRes> CREATOR = new Creator<HBXTRes>() {
        @Override
        public HBXTRes createFromParcel(Parcel source) {
            return new HBXTRes(source);
        }

        @Override
        public HBXTRes[] newArray(int size) {
            return new HBXTRes[size];
        }
    };
}
