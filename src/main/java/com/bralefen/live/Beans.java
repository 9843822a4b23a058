/*
 * Groups the Parcelable result objects for the live-start, image-upload and live-stop requests.
 * Each extends BaseBean and writes the base state to the Parcel before its own fields. Its Parcel
 * constructor calls super(in) first and then reads the same fields in the same order. Each one
 * exposes the static CREATOR that Android looks up to rebuild it from a Parcel.
 */
package com.bralefen.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.LiveBean;
import com.lidroid.xutils.BaseBean;

/**
 * 开播流程中各接口的返回数据
 */
public class Beans {

    /**
     * 开播接口（/live/start）返回：创建的直播
     */
    public static class LiveInfo extends BaseBean {
        public LiveBean live;

        public LiveInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The base state must be written before the subclass fields, because the Parcel
            // constructor reads super(in) first. Swapping this order would shift every value read
            // back.
            super.writeToParcel(dest, flags);
            // writeParcelable also records the concrete class, which is why reading it back needs
            // LiveBean's class loader. A null live is written and read back as null.
            dest.writeParcelable(this.live, flags);
        }

        protected LiveInfo(Parcel in) {
            super(in);
            // Uses LiveBean's class loader so the bean's class can be resolved when the Parcel is
            // unmarshalled.
            this.live = in.readParcelable(LiveBean.class.getClassLoader());
        }

        /**
         * Android finds this public static field named CREATOR by reflection. Without it, the
         * class cannot be read from a Parcel or an Intent extra.
         */
        public static final Parcelable.Creator<LiveInfo> CREATOR = new Parcelable.Creator<LiveInfo>() {
            @Override
            public LiveInfo createFromParcel(Parcel source) {
                return new LiveInfo(source);
            }

            @Override
            public LiveInfo[] newArray(int size) {
                return new LiveInfo[size];
            }
        };
    }

    /**
     * 图片上传接口（UploadImage）返回：图片地址
     */
    public static class ImageUploadBean extends BaseBean {
        public String url;

        public ImageUploadBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // writeString accepts null, so a missing url round-trips as null.
            dest.writeString(this.url);
        }

        protected ImageUploadBean(Parcel in) {
            super(in);
            this.url = in.readString();
        }

        public static final Parcelable.Creator<ImageUploadBean> CREATOR = new Parcelable.Creator<ImageUploadBean>() {
            @Override
            public ImageUploadBean createFromParcel(Parcel source) {
                return new ImageUploadBean(source);
            }

            @Override
            public ImageUploadBean[] newArray(int size) {
                return new ImageUploadBean[size];
            }
        };
    }

    /**
     * 停播接口（/live/stop）返回：本场的点赞数和观看数
     */
    public static class LiveStopBean extends BaseBean {
        public int praises;
        public int watches;

        public LiveStopBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // praises is written before watches, and the Parcel constructor must read them in the
            // same order.
            dest.writeInt(this.praises);
            dest.writeInt(this.watches);
        }

        protected LiveStopBean(Parcel in) {
            super(in);
            this.praises = in.readInt();
            this.watches = in.readInt();
        }

        public static final Parcelable.Creator<LiveStopBean> CREATOR = new Parcelable.Creator<LiveStopBean>() {
            @Override
            public LiveStopBean createFromParcel(Parcel source) {
                return new LiveStopBean(source);
            }

            @Override
            public LiveStopBean[] newArray(int size) {
                return new LiveStopBean[size];
            }
        };
    }
}
