/*
 * Carries a success flag and a numeric amount, and can be passed through a Parcel.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargeResult implements Parcelable {

    public boolean success;
    public long amount;

    @Override
    public String toString() {
        return "ChargeResult{" +
                "success=" + success +
                ", amount=" + amount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no boolean write here, so the flag is stored as a byte 1 or 0; the reader
        // treats any non-zero byte as true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeLong(this.amount);
    }

    public ChargeResult() {
    }

    /**
     * Reads the byte and then the long, the same order that writeToParcel uses.
     */
    protected ChargeResult(Parcel in) {
        this.success = in.readByte() != 0;
        this.amount = in.readLong();
    }

    public static final Creator<ChargeResult> CREATOR = new Creator<ChargeResult>() {
        @Override
        public ChargeResult createFromParcel(Parcel source) {
            return new ChargeResult(source);
        }

        @Override
        public ChargeResult[] newArray(int size) {
            return new ChargeResult[size];
        }
    };
}
