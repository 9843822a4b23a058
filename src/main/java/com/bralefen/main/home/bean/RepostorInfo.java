/*
 * Parcelable pair of uid and nickname strings. writeToParcel writes uid then nickname, and the
 * Parcel constructor reads them in that order, so the two must change in step. CREATOR builds
 * instances from a Parcel and allocates typed arrays.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RepostorInfo implements Parcelable {
    public String uid;
    public String nickname;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
    }

    public RepostorInfo() {
    }

    protected RepostorInfo(Parcel in) {
        this.uid = in.readString();
        this.nickname = in.readString();
    }

    public static final Creator<RepostorInfo> CREATOR = new Creator<RepostorInfo>() {

        @Override
        public RepostorInfo createFromParcel(Parcel source) {
            return new RepostorInfo(source);
        }

        @Override
        public RepostorInfo[] newArray(int size) {
            return new RepostorInfo[size];
        }
    };
}
