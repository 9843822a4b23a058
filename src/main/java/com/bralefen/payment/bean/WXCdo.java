/*
 * Holds three trade fields and can be passed through a Parcel. Two predicates compare channel_type
 * with two fixed channel names.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WXCdo implements Parcelable {
    
    public String bank_trade_code;
    public String inner_trade_code;
    public String channel_type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bank_trade_code);
        dest.writeString(this.inner_trade_code);
        dest.writeString(this.channel_type);
    }

    public WXCdo() {
    }

    @Override
    public String toString() {
        return "WXCdo{" +
                "bank_trade_code='" + bank_trade_code + '\'' +
                ", inner_trade_code='" + inner_trade_code + '\'' +
                ", channel_type='" + channel_type + '\'' +
                '}';
    }

    /**
     * Unlike the other beans, this Parcel constructor is public; it reads the three strings in the
     * order writeToParcel writes them.
     */
    public WXCdo(Parcel in) {
        this.bank_trade_code = in.readString();
        this.inner_trade_code = in.readString();
        this.channel_type = in.readString();
    }

    /**
     * The only two channel_type values the predicates below recognise.
     */
    private static final String TYPE_IPAY = "IPAY_WEIXIN";
    private static final String TYPE_HEEPAY = "HEEPAY_WEIXIN";

    public static final Creator<WXCdo> CREATOR = new Creator<WXCdo>() {
        @Override
        public WXCdo createFromParcel(Parcel source) {
            return new WXCdo(source);
        }

        @Override
        public WXCdo[] newArray(int size) {
            return new WXCdo[size];
        }
    };

    /**
     * Calling equals on the constant means a null channel_type gives false instead of throwing. A
     * value that matches neither constant makes both isIPay and isHeepay false.
     */
    public boolean isIPay() {
        return TYPE_IPAY.equals(channel_type);
    }

    /**
     * Exact, case-sensitive match against the second channel constant, with the same null handling
     * as isIPay.
     */
    public boolean isHeepay() {
        return TYPE_HEEPAY.equals(channel_type);
    }
}
