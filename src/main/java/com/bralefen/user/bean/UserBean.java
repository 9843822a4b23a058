/*
 * Holds a user's login state and profile data, including nested anchor and verification
 * Parcelables and a list of BindBean records, and moves it through a Parcel. The two static flags
 * are shared by every instance and are not parcelled. writeToParcel and the Parcel constructor
 * must keep exactly the same field order, so a new field has to go at the same position in both.
 */
package com.bralefen.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.me.bean.VerifiedInfoBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class UserBean extends BaseBean{

	/**
	 * 被踢掉线了
	 */
	public static boolean tokenFail = false;

	/**
	 * 未绑定，需要去绑定
	 */
	public static boolean needAuth = false;

	public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
		@Override
		public UserBean createFromParcel(Parcel source) {
			return new UserBean(source);
		}

		@Override
		public UserBean[] newArray(int size) {
			return new UserBean[size];
		}
	};

	/**
	 * 登录状态
	 */
	public int type;
	public String mUserId;
	public String mUserName;
    /**
     * 主播数据
     */
    public AuchorBean anchorBean;
    public String mRelateId;
    /**
     * 验证码
     */
    public String captcha;
    public String source;
	/**
	 * 认证信息
	 */
	public VerifiedInfoBean verifiedInfo;

    @Override
    public String toString() {
        return "UserBean{" +
                "type=" + type +
                ", mUserId='" + mUserId + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", anchorBean=" + anchorBean +
                ", mRelateId='" + mRelateId + '\'' +
                ", captcha='" + captcha + '\'' +
                ", source='" + source + '\'' +
                ", binds=" + binds +
                '}';
    }

    public ArrayList<BindBean> binds;
	public String notice;

    /**
     * Only type is set; every other field stays null until assigned.
     */
    public UserBean(int type){
        this.type = type;
    }

	public UserBean() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.type);
		dest.writeString(this.mUserId);
		dest.writeString(this.mUserName);
		dest.writeParcelable(this.anchorBean, flags);
		dest.writeString(this.mRelateId);
        dest.writeString(this.captcha);
        dest.writeString(this.source);
		dest.writeParcelable(this.verifiedInfo, flags);
		// binds takes its Parcel position from this order, after verifiedInfo, not from where the
		// field is declared.
		dest.writeTypedList(binds);
		dest.writeString(this.notice);
	}

	protected UserBean(Parcel in) {
		super(in);
		this.type = in.readInt();
		this.mUserId = in.readString();
		this.mUserName = in.readString();
		// Each nested Parcelable is read with its own class's loader so the class named in the
		// Parcel can be found.
		this.anchorBean = in.readParcelable(AuchorBean.class.getClassLoader());
		this.mRelateId = in.readString();
        this.captcha = in.readString();
        this.source = in.readString();
		this.verifiedInfo = in.readParcelable(VerifiedInfoBean.class.getClassLoader());
		this.binds = in.createTypedArrayList(BindBean.CREATOR);
		this.notice = in.readString();
	}
}
