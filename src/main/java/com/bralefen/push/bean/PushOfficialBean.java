/*
 * Holds an official announcement push: title, body text, a scheme string and a creation time, plus
 * a sender profile parsed from the sender key into an AuchorBean. parse runs the base parse first
 * and ends by deriving the notification id mnID from mTraceid. That step sits outside the try
 * block, so it still runs after a caught sender-parse exception. convert rebuilds sender and
 * sendUserId from the kept senderJson. writeToParcel and the Parcel constructor share one fixed
 * field order, and toString prints every field.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class PushOfficialBean extends BasePushMessage {

    public int action;
    public String senderJson;
    public String title;
    public String contents;
    public String scheme;
    public String creatime;
    public AuchorBean sender;

    @Override
    public void parse(JSONObject content) {
        super.parse(content);
        try {
            title = content.optString("title");
            contents = content.optString("contents");
            scheme = content.optString("scheme");
            // On Android, optString renders a JSON null as the text null, so this check turns that
            // case into an empty scheme. A missing key already yields an empty string.
            if ("null".equals(scheme))
                scheme = "";
            creatime = content.optString("creatime");
            senderJson = content.optString("sender");
            if (!TextUtils.isEmpty(senderJson)) {
                sender = (AuchorBean) JSONUtils.fromJson(AuchorBean.class, senderJson);
            }
            // sendUserId is taken from the sender profile only when it has a non-empty uid;
            // otherwise the base value stays.
            if (sender != null && !TextUtils.isEmpty(sender.uid)) {
                sendUserId = sender.uid;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // mnID depends only on the trace id set before this point. Two pushes with the same trace
        // id get the same id, because a given string always yields the same hashCode.
        mnID = mTraceid.hashCode();

    }

    @Override
    public void convert() {
        try {
            if (!TextUtils.isEmpty(senderJson)) {
                sender = (AuchorBean) JSONUtils.fromJson(AuchorBean.class, senderJson);
            }
            if (sender != null && !TextUtils.isEmpty(sender.uid)) {
                sendUserId = sender.uid;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public PushOfficialBean() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // After the base fields, the order is action, senderJson, sender, title, contents, scheme,
        // creatime. This must match the reads in the Parcel constructor.
        dest.writeInt(this.action);
        dest.writeString(this.senderJson);
        dest.writeParcelable(this.sender, 0);
        dest.writeString(this.title);
        dest.writeString(this.contents);
        dest.writeString(this.scheme);
        dest.writeString(this.creatime);
    }

    protected PushOfficialBean(Parcel in) {
        super(in);
        this.action = in.readInt();
        this.senderJson = in.readString();
        this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
        this.title = in.readString();
        this.contents = in.readString();
        this.scheme = in.readString();
        this.creatime = in.readString();
    }

    public static final Parcelable.Creator<PushOfficialBean> CREATOR = new Parcelable.Creator<PushOfficialBean>() {
        public PushOfficialBean createFromParcel(Parcel source) {
            return new PushOfficialBean(source);
        }

        public PushOfficialBean[] newArray(int size) {
            return new PushOfficialBean[size];
        }
    };

    @Override
    public String toString() {
        return "PushOfficialBean{" +
                "action=" + action +
                ", senderJson='" + senderJson + '\'' +
                ", sender=" + sender +
                ", title='" + title + '\'' +
                ", contents='" + contents + '\'' +
                ", scheme='" + scheme + '\'' +
                ", creatime='" + creatime + '\'' +
                '}';
    }
}
