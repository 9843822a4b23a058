/*
 * Holds one AuchorBean user and parcels it after the base class's state. Reading uses AuchorBean's
 * class loader to rebuild the nested Parcelable.
 */
package com.bralefen.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class ChangeUserBean extends BaseBean {
    public AuchorBean user;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the concrete class, so readParcelable needs a class loader that
        // can find it; a null user is written as null and read back as null.
        dest.writeParcelable(this.user, flags);
    }

    public ChangeUserBean() {
    }

    protected ChangeUserBean(Parcel in) {
        super(in);
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChangeUserBean> CREATOR = new Parcelable.Creator<ChangeUserBean>() {
        @Override
        public ChangeUserBean createFromParcel(Parcel source) {
            return new ChangeUserBean(source);
        }

        @Override
        public ChangeUserBean[] newArray(int size) {
            return new ChangeUserBean[size];
        }
    };
}
