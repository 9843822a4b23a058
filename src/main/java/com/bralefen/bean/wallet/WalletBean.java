/*
 * Wraps the account part of the wallet response and parcels it after the fields handled by the
 * base class.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * 钱包接口（GetWallet）返回的数据
 */
public class WalletBean extends BaseBean {
    //账户信息
    public PocketBean account;

    public WalletBean() {
    }

    @Override
    public String toString() {
        return "WalletBean{" +
                "account=" + account +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its fields first, and the Parcel constructor reads them in the
        // same order through super(in).
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.account, flags);
    }

    protected WalletBean(Parcel in) {
        super(in);
        // PocketBean's class loader is passed so the nested parcelable can be recreated.
        this.account = in.readParcelable(PocketBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<WalletBean> CREATOR = new Parcelable.Creator<WalletBean>() {
        @Override
        public WalletBean createFromParcel(Parcel source) {
            return new WalletBean(source);
        }

        @Override
        public WalletBean[] newArray(int size) {
            return new WalletBean[size];
        }
    };
}
