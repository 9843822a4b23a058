/*
 * Holds per-platform gift flags and display texts: effect kind, repeat sending, vibration,
 * identity, image, level and privilege. Each int flag counts as on only when it equals 1, and
 * isEffectGift combines three of them. The same data can be exported with toJSON, copied with
 * copyBean or moved through a Parcel, and each of these paths covers all twelve fields.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPropertyAndroid implements Parcelable {
    public String desc;
    public String desctop;
    public String screenshottime;
    public int effectPngGift;//1.png特效gift 0.帧动画
    public int repeatGift;//1.支持连送 0.不支持连送
    public int effectGift;//1.带工程特效礼物 0.只带帧动画
    public int faceuGift;//1.faceu特效礼物
    public String isVibrate;
    public String giftIdentity;
    public String pic;
    public int level;
    public int privilege;//0:普通礼物，1:特权礼物

    @Override
    public String toString() {
        return "GiftPropertyAndroid{" +
                "desc='" + desc + '\'' +
                ", desctop='" + desctop + '\'' +
                ", screenshottime='" + screenshottime + '\'' +
                ", effectPngGift=" + effectPngGift +
                ", repeatGift=" + repeatGift +
                ", effectGift=" + effectGift +
                ", faceuGift=" + faceuGift +
                ", isVibrate='" + isVibrate + '\'' +
                ", giftIdentity='" + giftIdentity + '\'' +
                ", pic='" + pic + '\'' +
                ", level=" + level +
                ", privilege=" + privilege +
                '}';
    }

    public GiftPropertyAndroid() {
    }

    /**
     * True when any of the three effect flags equals exactly 1, so a value such as 2 does not
     * count. Example: effectPngGift 0, effectGift 0 and faceuGift 1 give true.
     */
    public boolean isEffectGift() {
        return effectPngGift == 1 || effectGift == 1 || faceuGift == 1;
    }

    /**
     * Each key matches its field name. With org.json, putting a null String value removes the key,
     * so a null field is left out of the object.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("screenshottime", screenshottime);
            jsonObject.put("effectPngGift", effectPngGift);
            jsonObject.put("repeatGift", repeatGift);
            jsonObject.put("effectGift", effectGift);
            jsonObject.put("faceuGift", faceuGift);
            jsonObject.put("isVibrate", isVibrate);
            jsonObject.put("giftIdentity", giftIdentity);
            jsonObject.put("desc", desc);
            jsonObject.put("desctop", desctop);
            jsonObject.put("pic", pic);
            jsonObject.put("level", level);
            jsonObject.put("privilege", privilege);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Every field is a String or an int, so plain assignment gives a copy that can be changed
     * without affecting this one.
     */
    public GiftPropertyAndroid copyBean(){
        GiftPropertyAndroid bean = new GiftPropertyAndroid();
        bean.screenshottime = this.screenshottime;
        bean.effectPngGift = this.effectPngGift;
        bean.repeatGift = this.repeatGift;
        bean.effectGift = this.effectGift;
        bean.faceuGift = this.faceuGift;
        bean.isVibrate = this.isVibrate;
        bean.giftIdentity = this.giftIdentity;
        bean.desc = this.desc;
        bean.desctop = this.desctop;
        bean.pic = this.pic;
        bean.level = this.level;
        bean.privilege = this.privilege;
        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * GiftPropertyAndroid(Parcel) must read in exactly this order, because a Parcel carries no
     * field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.desc);
        dest.writeString(this.desctop);
        dest.writeString(this.screenshottime);
        dest.writeInt(this.effectPngGift);
        dest.writeInt(this.repeatGift);
        dest.writeInt(this.effectGift);
        dest.writeInt(this.faceuGift);
        dest.writeString(this.isVibrate);
        dest.writeString(this.giftIdentity);
        dest.writeString(this.pic);
        dest.writeInt(this.level);
        dest.writeInt(this.privilege);
    }

    /**
     * There is no base-class state here, unlike the BaseBean subclasses, so reading starts
     * directly with desc.
     */
    protected GiftPropertyAndroid(Parcel in) {
        this.desc = in.readString();
        this.desctop = in.readString();
        this.screenshottime = in.readString();
        this.effectPngGift = in.readInt();
        this.repeatGift = in.readInt();
        this.effectGift = in.readInt();
        this.faceuGift = in.readInt();
        this.isVibrate = in.readString();
        this.giftIdentity = in.readString();
        this.pic = in.readString();
        this.level = in.readInt();
        this.privilege = in.readInt();
    }

    public static final Parcelable.Creator<GiftPropertyAndroid> CREATOR = new Parcelable.Creator<GiftPropertyAndroid>() {
        @Override
        public GiftPropertyAndroid createFromParcel(Parcel source) {
            return new GiftPropertyAndroid(source);
        }

        @Override
        public GiftPropertyAndroid[] newArray(int size) {
            return new GiftPropertyAndroid[size];
        }
    };
}
