/*
 * Links a sent gift to a repeat-send run by id and count, with an optional GiftPropertyBean. Its
 * privilege and effect checks are passed on to that property and answer false when it is null. It
 * can be parceled and tested for the all-default state.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftRelativeInfo implements Parcelable {
    public String repeatId;
    public int repeatNum;
    public GiftPropertyBean property;

    @Override
    public String toString() {
        return "GiftRelativeInfo{" +
                "repeatId='" + repeatId + '\'' +
                ", repeatNum=" + repeatNum +
                ", property=" + property +
                '}';
    }

    public GiftRelativeInfo() {
    }

    public GiftRelativeInfo(String repeatId, int repeatNum, GiftPropertyBean property) {
        this.repeatId = repeatId;
        this.repeatNum = repeatNum;
        this.property = property;
    }

    public boolean isPrivilegeGift() {
        return property != null && property.isPrivilegeGift();
    }

    public boolean isSupportEffectGift() {
        return property == null ? false : property.isSupportEffectGift();
    }

    /**
     * Builds a default link: the current time in milliseconds as text for repeatId, a count of 1
     * and an empty property. isEmpty is false for it because repeatId and property are set.
     */
    public static GiftRelativeInfo createCompatible() {
        return new GiftRelativeInfo(String.valueOf(System.currentTimeMillis()), 1, GiftPropertyBean.createCompatible());
    }

    /**
     * True only when all three fields still hold their defaults, as after the no-argument
     * constructor; a nonzero repeatNum on its own makes it false.
     */
    public boolean isEmpty(){
        return repeatId == null && property == null && repeatNum == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match GiftRelativeInfo(Parcel), and a null property comes back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.repeatId);
        dest.writeInt(this.repeatNum);
        dest.writeParcelable(this.property, 0);
    }

    protected GiftRelativeInfo(Parcel in) {
        this.repeatId = in.readString();
        this.repeatNum = in.readInt();
        this.property = in.readParcelable(GiftPropertyBean.class.getClassLoader());
    }

    public static final Creator<GiftRelativeInfo> CREATOR = new Creator<GiftRelativeInfo>() {
        @Override
        public GiftRelativeInfo createFromParcel(Parcel source) {
            return new GiftRelativeInfo(source);
        }

        @Override
        public GiftRelativeInfo[] newArray(int size) {
            return new GiftRelativeInfo[size];
        }
    };
}
