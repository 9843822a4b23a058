/*
 * Describes one purchasable charge pack, with all six fields held as strings. It round-trips
 * through a Parcel, and two helpers turn the amount and price strings into numbers, returning 0
 * when parsing fails.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargePackItem implements Parcelable {
    /**
     * Sent to the server as charge_pack when WXPaymentHelper.payChargePack is called with this
     * item.
     */
    public String pack_id;
    public String pack_name;
    public String amount;
    public String rmb;
    public String pack_desc;
    public String platform;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Six strings in a fixed order; the Parcel constructor must read them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pack_id);
        dest.writeString(this.pack_name);
        dest.writeString(this.amount);
        dest.writeString(this.rmb);
        dest.writeString(this.pack_desc);
        dest.writeString(this.platform);
    }

    public ChargePackItem() {
    }

    protected ChargePackItem(Parcel in) {
        this.pack_id = in.readString();
        this.pack_name = in.readString();
        this.amount = in.readString();
        this.rmb = in.readString();
        this.pack_desc = in.readString();
        this.platform = in.readString();
    }

    @Override
    public String toString() {
        return "ChargePackItem{" +
                "pack_id='" + pack_id + '\'' +
                ", pack_name='" + pack_name + '\'' +
                ", amount='" + amount + '\'' +
                ", rmb='" + rmb + '\'' +
                ", pack_desc='" + pack_desc + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }

    public static final Creator<ChargePackItem> CREATOR = new Creator<ChargePackItem>() {
        @Override
        public ChargePackItem createFromParcel(Parcel source) {
            return new ChargePackItem(source);
        }

        @Override
        public ChargePackItem[] newArray(int size) {
            return new ChargePackItem[size];
        }
    };

    /**
     * Whole-number parse of amount: "300" gives 300, while a null, decimal or non-numeric value
     * prints a stack trace and gives 0.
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

    /**
     * Float parse of rmb, so decimals work: "6" gives 6.0 and "6.50" gives 6.5. A null or
     * non-numeric value prints a stack trace and yields 0f.
     */
    public float getRMBValue() {
        float value = 0f;
        try {
            value = Float.parseFloat(rmb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
