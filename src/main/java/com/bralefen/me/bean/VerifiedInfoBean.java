/*
 * Carries a user's real-name verification details: masked and unmasked forms of the name and ID
 * number, plus nickname, title and bound phone. It parcels its own fields after the BaseBean
 * fields, and VerifiedInfoData nests it so it can be passed between Android components.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class VerifiedInfoBean extends BaseBean {

    public String realname;//真实姓名
    public String hide_realname;//打码后的真实姓名
    public String credentials;//证件号码
    public String hide_credentials;//打码后的证件号码
    public String nickname;//主播昵称
    public String signature;//主播头衔
    public String mobile;//绑定的手机号码
    public VerifiedInfoBean() {
    }

    @Override
    public String toString() {
        // Lists every field by name, and fields that are null print as null.
        return "VerifiedInfoBean{" +
                "realname='" + realname + '\'' +
                ", hide_realname='" + hide_realname + '\'' +
                ", credentials='" + credentials + '\'' +
                ", hide_credentials='" + hide_credentials + '\'' +
                ", nickname='" + nickname + '\'' +
                ", signature='" + signature + '\'' +
                ", mobile='" + mobile + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean state is written first and super(in) reads it first; the seven strings follow
        // in declaration order, and the Parcel constructor must read them in that same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.realname);
        dest.writeString(this.hide_realname);
        dest.writeString(this.credentials);
        dest.writeString(this.hide_credentials);
        dest.writeString(this.nickname);
        dest.writeString(this.signature);
        dest.writeString(this.mobile);
    }

    protected VerifiedInfoBean(Parcel in) {
        super(in);
        this.realname = in.readString();
        this.hide_realname = in.readString();
        this.credentials = in.readString();
        this.hide_credentials = in.readString();
        this.nickname = in.readString();
        this.signature = in.readString();
        this.mobile = in.readString();
    }

    /**
     * Lets Parcel.readParcelable, as used by VerifiedInfoData, rebuild the bean through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<VerifiedInfoBean> CREATOR = new Parcelable.Creator<VerifiedInfoBean>() {
        @Override
        public VerifiedInfoBean createFromParcel(Parcel source) {
            return new VerifiedInfoBean(source);
        }

        @Override
        public VerifiedInfoBean[] newArray(int size) {
            return new VerifiedInfoBean[size];
        }
    };
}
