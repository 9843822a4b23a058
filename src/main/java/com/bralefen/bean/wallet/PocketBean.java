/*
 * Holds one user's wallet figures as public fields and carries them through Android Parcels on top
 * of BaseBean's own parcel state. writeToParcel and the Parcel constructor handle the same
 * thirteen fields in the same order after the superclass's part, and CREATOR rebuilds instances
 * through that constructor. The uid constructor fills only uid, and every other field keeps its
 * Java default until set.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * 钱包相关
 */
public class PocketBean extends BaseBean {
    public String uid;
    //用户R币余额
    public long balance;
    //用户总收益，过期失效
    public long income;
    //判断提现是否需要手续费
    public float charge;
    //提现7天处于处理状态的金额，7天未拒绝提现的金额
    public long dealwith;
    //提现7天处于处理状态的人民币金额 单位元
    public float dealwith_rmb;
    //冻结标识，0正常，1冻结
    public int locked;
    //--- creation date
    public String addtime;
    //--- modification date
    public String modtime;
    //骚币余额
    public long balance_p;
    //冻结的骚币
    public long frozen;
    //总新增R币
    public long income_b;
    //总新增骚币
    public long income_p;


    /**
     * Returns income_p, not the income field, so income can be read only through the public field
     * itself.
     */
    public long getIncome() {
        return income_p;
    }

    public PocketBean(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "PocketBean{" +
                "uid='" + uid + '\'' +
                ", balance=" + balance +
                ", income=" + income +
                ", charge=" + charge +
                ", dealwith=" + dealwith +
                ", dealwith_rmb=" + dealwith_rmb +
                ", locked=" + locked +
                ", addtime='" + addtime + '\'' +
                ", modtime='" + modtime + '\'' +
                ", balance_p=" + balance_p +
                ", frozen=" + frozen +
                ", income_b=" + income_b +
                ", income_p=" + income_p +
                '}';
    }

    public PocketBean() {
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parceled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, matching the super(in) call that reads first in the Parcel
        // constructor; if the two sides drift apart, every later field is read from the wrong
        // position.
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeLong(this.balance);
        dest.writeLong(this.income);
        dest.writeFloat(this.charge);
        dest.writeLong(this.dealwith);
        dest.writeFloat(this.dealwith_rmb);
        dest.writeInt(this.locked);
        dest.writeString(this.addtime);
        dest.writeString(this.modtime);
        dest.writeLong(this.balance_p);
        dest.writeLong(this.frozen);
        dest.writeLong(this.income_b);
        dest.writeLong(this.income_p);
    }

    /**
     * Reads each value back in the order writeToParcel wrote it, so adding or reordering a field
     * means changing both methods together; a long read where a float was written would misalign
     * everything after it.
     */
    protected PocketBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.balance = in.readLong();
        this.income = in.readLong();
        this.charge = in.readFloat();
        this.dealwith = in.readLong();
        this.dealwith_rmb = in.readFloat();
        this.locked = in.readInt();
        this.addtime = in.readString();
        this.modtime = in.readString();
        this.balance_p = in.readLong();
        this.frozen = in.readLong();
        this.income_b = in.readLong();
        this.income_p = in.readLong();
    }

    /**
     * Android calls createFromParcel when unparceling a PocketBean, and newArray when it needs a
     * typed array of them.
     */
    public static final Parcelable.Creator<PocketBean> CREATOR = new Parcelable.Creator<PocketBean>() {
        @Override
        public PocketBean createFromParcel(Parcel source) {
            return new PocketBean(source);
        }

        @Override
        public PocketBean[] newArray(int size) {
            return new PocketBean[size];
        }
    };
}
