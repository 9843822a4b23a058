/*
 * Carries a tsId, a type code, three amounts, a share count and a comment across Android Parcels,
 * writing and reading its seven fields in one fixed order.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public class RedBean implements Parcelable {
    /**
     * 平均
     */
    public static final int TYPE_AVERAGE = 1;
    /**
     * 随机
     */
    public static final int TYPE_RANDOM = 2;

    public static final int TYPE_FOR_ANCHOR = 3;

    public String tsId;

    /**
     * Nothing in this class limits type to the three TYPE_ values, and a fresh instance holds 0,
     * which matches none of them.
     */
    public int type;

    public int amount;

    public int hostAmount;

    public int hostIncome;

    public int shares;

    public String comment;

    public RedBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tsId);
        dest.writeInt(this.type);
        dest.writeInt(this.amount);
        dest.writeInt(this.hostAmount);
        dest.writeInt(this.hostIncome);
        dest.writeInt(this.shares);
        dest.writeString(this.comment);
    }

    /**
     * Mirrors writeToParcel: a string at each end with five ints between, so a field added to one
     * method must go in at the same position in the other.
     */
    protected RedBean(Parcel in) {
        this.tsId = in.readString();
        this.type = in.readInt();
        this.amount = in.readInt();
        this.hostAmount = in.readInt();
        this.hostIncome = in.readInt();
        this.shares = in.readInt();
        this.comment = in.readString();
    }

    public static final Parcelable.Creator<RedBean> CREATOR = new Parcelable.Creator<RedBean>() {
        @Override
        public RedBean createFromParcel(Parcel source) {
            return new RedBean(source);
        }

        @Override
        public RedBean[] newArray(int size) {
            return new RedBean[size];
        }
    };
}
