/*
 * Holds one charge record, mostly as strings, with a Parcelable round trip and a helper that turns
 * the amount string into a number.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargeInfo implements Parcelable {
    public String uid;
    public String ts_id;
    public String sn;
    public String amount;
    public String price_rmb;
    public int source;
    public int status;
    public int type;

    @Override
    public String toString() {
        return "ChargeInfo{" +
                "uid='" + uid + '\'' +
                ", ts_id='" + ts_id + '\'' +
                ", sn='" + sn + '\'' +
                ", amount='" + amount + '\'' +
                ", price_rmb='" + price_rmb + '\'' +
                ", source=" + source +
                ", status=" + status +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Five strings and then three ints, in a fixed order that the Parcel constructor repeats; a
     * new field must go in the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.ts_id);
        dest.writeString(this.sn);
        dest.writeString(this.amount);
        dest.writeString(this.price_rmb);
        dest.writeInt(this.source);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
    }

    public ChargeInfo() {
    }

    protected ChargeInfo(Parcel in) {
        this.uid = in.readString();
        this.ts_id = in.readString();
        this.sn = in.readString();
        this.amount = in.readString();
        this.price_rmb = in.readString();
        this.source = in.readInt();
        this.status = in.readInt();
        this.type = in.readInt();
    }

    public static final Creator<ChargeInfo> CREATOR = new Creator<ChargeInfo>() {
        @Override
        public ChargeInfo createFromParcel(Parcel source) {
            return new ChargeInfo(source);
        }

        @Override
        public ChargeInfo[] newArray(int size) {
            return new ChargeInfo[size];
        }
    };

    /**
     * Parses amount as a whole number, so "500" gives 500. A null, empty, decimal ("12.5") or
     * non-numeric amount throws inside the try; the stack trace is printed and 0 is returned, so 0
     * may mean either a zero amount or an unparseable one.
     */
    public long getAmountValue() {
        long value = 0L;
        try {
            value = Long.parseLong(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
