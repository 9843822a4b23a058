/*
 * Describes one gift with its price, images, subtype and an optional nested GiftPropertyBean, and
 * answers display and pricing questions from those fields. The repeat-send, effect and privilege
 * checks all go to property and fall back to false or 0 when it is null. Instances move between
 * components as a Parcelable, with the BaseBean state written first. copyBean builds a separate
 * instance whose property is copied as well.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lidroid.xutils.BaseBean;

public class GiftBean extends BaseBean {
    public String giftid;
    public String giftname;
    public long amount;
    public String icon;//小图
    public String pic;//大图
    public String content;
    public String platform;
    public int ordernum;
    public boolean is_show;
    public String addtime;
    public String modtime;

    public long discount;
    /**
     * isRedPacket and isGift compare this with TYPE_REDPACKET and TYPE_GIFT, so any other value
     * makes both of them false.
     */
    public int subtype;//1 红包礼物 2 普通礼物
    public GiftPropertyBean property;

    public GiftRelativeInfo relativeInfo;

    public static final int TYPE_REDPACKET = 1;
    public static final int TYPE_GIFT = 2;

    public boolean isSupportRepeatSendGift() {
        return property == null ? false : property.isSupportRepeatSendGift();
    }

    public int repeatGift() {
        return property == null ? 0 : property.repeatGift;
    }

    public int effectGift() {
        return property == null ? 0 : property.effectGift;
    }

    public int effectPngGift() {
        return property == null ? 0 : property.effectPngGift;
    }

    /**
     * A gift has a reduced price only while discount is positive; a zero or negative discount
     * leaves the price at amount.
     */
    public boolean isActivity() {
        return discount > 0;
    }

    public boolean isRedPacket() {
        return subtype == TYPE_REDPACKET;
    }

    public boolean isGift() {
        return subtype == TYPE_GIFT;
    }

    /**
     * Example: amount 100 with discount 30 gives 70; with discount 0 the full 100 comes back.
     */
    public long getAfterDiscountPrice() {
        if (isActivity()) {
            return amount - discount;
        }
        return amount;
    }

    public boolean isPrivilegeGift() {
        return property != null && property.isPrivilegeGift();
    }

    public long getPrice() {
        return amount;
    }

    @Override
    public String toString() {
        return "GiftBean{" +
                "giftid='" + giftid + '\'' +
                ", giftname='" + giftname + '\'' +
                ", amount=" + amount +
                ", icon='" + icon + '\'' +
                ", pic='" + pic + '\'' +
                ", content='" + content + '\'' +
                ", platform='" + platform + '\'' +
                ", ordernum=" + ordernum +
                ", is_show=" + is_show +
                ", addtime='" + addtime + '\'' +
                ", modtime='" + modtime + '\'' +
                ", discount=" + discount +
                ", subtype=" + subtype +
                ", property=" + property +
                ", relativeInfo=" + relativeInfo +
                '}';
    }

    public GiftBean() {
    }

    /**
     * Falls back to the small icon when the large pic is null or empty, so callers get the large
     * image whenever one exists.
     */
    public String getAnimPic() {
        return TextUtils.isEmpty(pic) ? icon : pic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel is read back by position, so GiftBean(Parcel) must read these fields in exactly
     * this order and with the same types. is_show travels as a single byte, 1 for true, and a null
     * property or relativeInfo comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.giftid);
        dest.writeString(this.giftname);
        dest.writeLong(this.amount);
        dest.writeString(this.icon);
        dest.writeString(this.pic);
        dest.writeString(this.content);
        dest.writeString(this.platform);
        dest.writeInt(this.ordernum);
        dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        dest.writeString(this.addtime);
        dest.writeString(this.modtime);
        dest.writeLong(this.discount);
        dest.writeInt(this.subtype);
        dest.writeParcelable(this.property, 0);
        dest.writeParcelable(this.relativeInfo, 0);
    }

    /**
     * Mirrors writeToParcel, and super(in) must come first because the base state is written
     * first.
     */
    protected GiftBean(Parcel in) {
        super(in);
        this.giftid = in.readString();
        this.giftname = in.readString();
        this.amount = in.readLong();
        this.icon = in.readString();
        this.pic = in.readString();
        this.content = in.readString();
        this.platform = in.readString();
        this.ordernum = in.readInt();
        this.is_show = in.readByte() != 0;
        this.addtime = in.readString();
        this.modtime = in.readString();
        this.discount = in.readLong();
        this.subtype = in.readInt();
        this.property = in.readParcelable(GiftPropertyBean.class.getClassLoader());
        this.relativeInfo = in.readParcelable(GiftRelativeInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<GiftBean> CREATOR = new Parcelable.Creator<GiftBean>() {
        @Override
        public GiftBean createFromParcel(Parcel source) {
            return new GiftBean(source);
        }

        @Override
        public GiftBean[] newArray(int size) {
            return new GiftBean[size];
        }
    };

    public GiftBean copyBean(){
        GiftBean bean = new GiftBean();
        bean.giftid = this.giftid;
        bean.giftname = this.giftname;
        bean.amount = this.amount;
        bean.icon = this.icon;
        bean.pic = this.pic;
        bean.content = this.content;
        bean.platform = this.platform;
        bean.ordernum = this.ordernum;
        bean.is_show = this.is_show;
        bean.addtime = this.addtime;
        bean.modtime = this.modtime;
        bean.discount = this.discount;
        bean.subtype = this.subtype;
        // property gets its own copy, so changes to the copy's property leave this gift untouched.
        // The String fields are shared, which does no harm because strings are immutable.
        if(this.property != null)
        {
            bean.property = this.property.copyBean();
        }
        return bean;
    }
}
