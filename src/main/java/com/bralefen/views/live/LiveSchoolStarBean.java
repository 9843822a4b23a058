/*
 * Parcelable response model for the school-star check. It holds whether the anchor takes part, a
 * vote count, and a string t that the vote request later sends back. The fields are written to a
 * Parcel after the BaseBean part and read back in the same order by the protected constructor,
 * which CREATOR calls.
 */
package com.bralefen.views.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class LiveSchoolStarBean extends BaseBean {

    public boolean result;
    public long votes;
    public String t;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The boolean is stored as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.result ? (byte) 1 : (byte) 0);
        dest.writeLong(this.votes);
        dest.writeString(this.t);
    }

    public LiveSchoolStarBean() {
    }

    /**
     * Reads must follow the exact order of writeToParcel: superclass fields, then result, votes,
     * t.
     */
    protected LiveSchoolStarBean(Parcel in) {
        super(in);
        this.result = in.readByte() != 0;
        this.votes = in.readLong();
        this.t = in.readString();
    }

    public static final Parcelable.Creator<LiveSchoolStarBean> CREATOR = new Parcelable.Creator<LiveSchoolStarBean>() {
        @Override
        public LiveSchoolStarBean createFromParcel(Parcel source) {
            return new LiveSchoolStarBean(source);
        }

        @Override
        public LiveSchoolStarBean[] newArray(int size) {
            return new LiveSchoolStarBean[size];
        }
    };

    @Override
    public String toString() {
        return "LiveSchoolStarBean{" +
                "result=" + result +
                ", votes=" + votes +
                ", t='" + t + '\'' +
                '}';
    }
}
