/*
 * Keeps one pageable list of replies together with the server's total and more flag, and merges
 * new responses into it. addAll either replaces the list on a refresh or appends a later page.
 * Every response first passes through processBlock, which rewrites replies from blocked authors
 * before they are stored. The public mutators are synchronized on this object, so concurrent loads
 * and local inserts do not interleave.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.blacklist.BlackManager;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ReplyInfo extends BaseBean {
    public List<ReplyBean> replies;
    public boolean more;//是否还有更多评论
    public int total;//总评论数

    public ReplyInfo() {
    }

    public void clear() {
        if (replies != null) {
            replies.clear();
        }
        total = 0;
    }

    /**
     * response must not be null, because its total and more are read unconditionally. When
     * refreshView is false and no list exists yet, nothing is appended, but total and more are
     * still taken from the response.
     */
    public synchronized void addAll(boolean refreshView, ReplyInfo response) {
        if (refreshView) {
            clear();
            if (replies == null) {
                replies = new ArrayList<>();
            }
            replies.addAll(processBlock(response));
        } else if (replies != null) {
            replies.addAll(processBlock(response));
        }
        total = response.total;
        more = response.more;
    }

    /**
     * Marks replies in place on the response's own beans and returns the response's own list
     * rather than a copy; a null response or list yields a new empty list. Each blocked reply gets
     * blocked set to true, a fixed notice as its content and no quote.
     */
    private synchronized List<ReplyBean> processBlock(ReplyInfo response) {
        List<ReplyBean> replies = null;
        if (response != null && response.replies != null) {
            ReplyBean reply = null;
            int size = response.replies.size();
            for (int i = size - 1; i >= 0; i--) {
                reply = response.replies.get(i);
                if ((reply.user != null) && BlackManager.getInstance().isUserBlackedByMeFromSet(reply.user.uid)) {
                    reply.blocked = true;
                    reply.content = "该用户已被您屏蔽";
                    reply.quote = null;
                }
            }
            replies = response.replies;
        } else {
            replies = new ArrayList<>();
        }
        return replies;
    }

    /**
     * Inserts at index 0 so the newest local reply shows first; total is left unchanged.
     */
    public synchronized void add(ReplyBean reply) {
        if (replies == null) {
            replies = new ArrayList<>();
        }
        replies.add(0, reply);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList pairs with createTypedArrayList(ReplyBean.CREATOR) in the Parcel constructor,
     * and the field order must match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.replies);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.total);
    }

    protected ReplyInfo(Parcel in) {
        super(in);
        this.replies = in.createTypedArrayList(ReplyBean.CREATOR);
        this.more = in.readByte() != 0;
        this.total = in.readInt();
    }

    public static final Parcelable.Creator<ReplyInfo> CREATOR = new Parcelable.Creator<ReplyInfo>() {
        @Override
        public ReplyInfo createFromParcel(Parcel source) {
            return new ReplyInfo(source);
        }

        @Override
        public ReplyInfo[] newArray(int size) {
            return new ReplyInfo[size];
        }
    };
}
