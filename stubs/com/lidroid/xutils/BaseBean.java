// Stand-in for the BaseBean of this project's xUtils fork (not served by any reachable registry): only the members this project calls.
package com.lidroid.xutils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Common part of every server answer: the envelope fields
 * {errno, errmsg, time, consume, taskticket, data}. {@link #data} holds the raw
 * text of the envelope's inner "data" object; subclasses add the fields read from it.
 */
public class BaseBean implements Parcelable {

    public int errno;
    public String errmsg;
    public String data;
    public long time;
    public int consume;
    public List<TaskTicket> taskticket;

    public BaseBean() {
    }

    protected BaseBean(Parcel in) {
        this.errno = in.readInt();
        this.errmsg = in.readString();
        this.data = in.readString();
        this.time = in.readLong();
        this.consume = in.readInt();
        this.taskticket = in.createTypedArrayList(TaskTicket.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errno);
        dest.writeString(this.errmsg);
        dest.writeString(this.data);
        dest.writeLong(this.time);
        dest.writeInt(this.consume);
        dest.writeTypedList(this.taskticket);
    }

    public static final Parcelable.Creator<BaseBean> CREATOR = new Parcelable.Creator<BaseBean>() {
        @Override
        public BaseBean createFromParcel(Parcel source) {
            return new BaseBean(source);
        }

        @Override
        public BaseBean[] newArray(int size) {
            return new BaseBean[size];
        }
    };

    /**
     * One entry of the envelope's "taskticket" array: the ticket that lets the client report a task.
     */
    public static class TaskTicket implements Parcelable {

        public String ticket;

        public TaskTicket() {
        }

        protected TaskTicket(Parcel in) {
            this.ticket = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ticket);
        }

        public static final Parcelable.Creator<TaskTicket> CREATOR = new Parcelable.Creator<TaskTicket>() {
            @Override
            public TaskTicket createFromParcel(Parcel source) {
                return new TaskTicket(source);
            }

            @Override
            public TaskTicket[] newArray(int size) {
                return new TaskTicket[size];
            }
        };
    }
}
