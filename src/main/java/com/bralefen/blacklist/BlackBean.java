/*
 * Represents one blacklist entry, pairing a blocked uid with the id of the user who blocked them.
 * BlackManager saves these beans as database rows, and they also travel through Parcels.
 */
package com.bralefen.blacklist;

import android.os.Parcel;
import android.os.Parcelable;

public class BlackBean implements Parcelable{
    /**
     * This field is serialized and printed but left out of equals and hashCode, so a bean from the
     * server and the stored row for the same pair compare equal even when their _id values differ.
     */
    public int _id;
    public String uid;
    //当前用户id
    public String hostUserId;

    public BlackBean() {

    }

    public BlackBean(String uid) {
        this.uid = uid;
    }

    /**
     * Two beans are equal when both hostUserId and uid match, with null equal only to null.
     * BlackManager's contains and removeAll calls rely on this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlackBean that = (BlackBean) o;

        if (hostUserId != null ? !hostUserId.equals(that.hostUserId) : that.hostUserId != null)
            return false;
        if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals uses, so equal beans always hash alike.
        int result = hostUserId != null ? hostUserId.hashCode() : 0;
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BlackBean{" +
                "_id=" + _id +
                ", uid='" + uid + '\'' +
                ", hostUserId='" + hostUserId + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeString(this.uid);
        dest.writeString(this.hostUserId);
    }

    protected BlackBean(Parcel in) {
        this._id = in.readInt();
        this.uid = in.readString();
        this.hostUserId = in.readString();
    }

    public static final Parcelable.Creator<BlackBean> CREATOR = new Parcelable.Creator<BlackBean>() {
        @Override
        public BlackBean createFromParcel(Parcel source) {
            return new BlackBean(source);
        }

        @Override
        public BlackBean[] newArray(int size) {
            return new BlackBean[size];
        }
    };
}
