/*
 * Groups a gift's shared feature flags with optional Android and iOS sub-properties, both of type
 * GiftPropertyAndroid. The capability checks look at property_android first and fall back to the
 * top-level flags only when that gives false, so either source can turn a feature on. property_ios
 * is carried through copies and parcels but no check here reads it. Parceling writes the BaseBean
 * state first, then the fields, then both sub-properties.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class GiftPropertyBean extends BaseBean {

    public int repeatGift;
    public int effectGift;//1.带工程特效礼物 0.只带帧动画
    public int effectPngGift;//1.特效礼物 0.帧动画
    public String desc;
    public String desctop;
    public String packname;
    public int level;
    public int privilege;

    public GiftPropertyAndroid property_android;
    public GiftPropertyAndroid property_ios;

    @Override
    public String toString() {
        return "GiftPropertyBean{" +
                "repeatGift=" + repeatGift +
                ", effectGift=" + effectGift +
                ", effectPngGift=" + effectPngGift +
                ", desc='" + desc + '\'' +
                ", desctop='" + desctop + '\'' +
                ", packname='" + packname + '\'' +
                ", level=" + level +
                ", privilege=" + privilege +
                ", property_android=" + property_android +
                ", property_ios=" + property_ios +
                '}';
    }

    /**
     * Returns a bean with every flag at 0 and both sub-properties null, so every capability check
     * on it answers false.
     */
    public static GiftPropertyBean createCompatible() {
        return new GiftPropertyBean();
    }

    /**
     * Example: property_android null with repeatGift 1 gives true; property_android.repeatGift 0
     * with repeatGift 0 gives false. The Android value can only turn the result on and can never
     * switch off a top-level 1.
     */
    public boolean isSupportRepeatSendGift() {
        boolean result = property_android != null ? property_android.repeatGift == 1
                : false;
        if (!result) {
            result = (repeatGift == 1);
        }
        return result;
    }

    /**
     * Same precedence as repeat sending: an Android effect flag of 1 wins, otherwise effectGift or
     * effectPngGift equal to 1 decides. faceuGift is checked only inside the Android sub-property.
     */
    public boolean isSupportEffectGift() {
        boolean result = property_android != null ? property_android.isEffectGift() : false;
        if (!result) {
            result = (effectGift == 1 || effectPngGift == 1);
        }
        return result;
    }

    /**
     * Only the exact value 1 marks a privilege gift.
     */
    public boolean isPrivilegeGift() {
        return privilege == 1;
    }

    public GiftPropertyBean() {
    }

    public GiftPropertyBean copyBean(){
        GiftPropertyBean bean = new GiftPropertyBean();
        bean.repeatGift = this.repeatGift;
        bean.effectGift = this.effectGift;
        bean.effectPngGift = this.effectPngGift;
        bean.desc = this.desc;
        bean.desctop = this.desctop;
        bean.packname = this.packname;
        bean.level = this.level;
        bean.privilege = this.privilege;
        // Each sub-property that is present is copied through its own copyBean, and a null one
        // stays null.
        if(this.property_android != null)
        {
            bean.property_android = this.property_android.copyBean();
        }
        if(this.property_ios != null)
        {
            bean.property_ios = this.property_ios.copyBean();
        }
        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.repeatGift);
        dest.writeInt(this.effectGift);
        dest.writeInt(this.effectPngGift);
        dest.writeString(this.desc);
        dest.writeString(this.desctop);
        dest.writeString(this.packname);
        dest.writeInt(this.level);
        dest.writeInt(this.privilege);
        // Here flags is passed on to the sub-properties, and GiftPropertyAndroid.writeToParcel
        // does not use it.
        dest.writeParcelable(this.property_android, flags);
        dest.writeParcelable(this.property_ios, flags);
    }

    /**
     * Reads in the write order, and both sub-properties use the GiftPropertyAndroid class loader
     * because they share that type.
     */
    protected GiftPropertyBean(Parcel in) {
        super(in);
        this.repeatGift = in.readInt();
        this.effectGift = in.readInt();
        this.effectPngGift = in.readInt();
        this.desc = in.readString();
        this.desctop = in.readString();
        this.packname = in.readString();
        this.level = in.readInt();
        this.privilege = in.readInt();
        this.property_android = in.readParcelable(GiftPropertyAndroid.class.getClassLoader());
        this.property_ios = in.readParcelable(GiftPropertyAndroid.class.getClassLoader());
    }

    public static final Parcelable.Creator<GiftPropertyBean> CREATOR = new Parcelable.Creator<GiftPropertyBean>() {
        @Override
        public GiftPropertyBean createFromParcel(Parcel source) {
            return new GiftPropertyBean(source);
        }

        @Override
        public GiftPropertyBean[] newArray(int size) {
            return new GiftPropertyBean[size];
        }
    };
}
