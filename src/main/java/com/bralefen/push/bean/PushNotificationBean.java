/*
 * Holds a notification push about a related item, with an operator profile nested under the
 * operator key. parse copies the flat fields: relateid, the numeric type, title, creation time and
 * image. It then parses the operator into author, whose uid becomes sendUserId. authorJson keeps
 * the raw text so convert can rebuild author later. writeToParcel and the Parcel constructor carry
 * seven fields after the base ones in one fixed order, and toString prints them all, including the
 * parsed author.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class PushNotificationBean extends BasePushMessage {

    public String relateid;
    public int type;
    public String image;
    public String authorJson;
    public String creatime;
    public String title;
    public AuchorBean author;

    @Override
    public void parse(JSONObject content) {
        super.parse(content);
        relateid = content.optString("relateid");
        // optInt gives 0 when type is missing or not a number.
        type = content.optInt("type");
        title = content.optString("title");
        creatime = content.optString("creatime");
        image = content.optString("image");
        try {
            authorJson = content.optString("operator");
            // author is reassigned on every parse with whatever fromJson returns for the operator
            // text. sendUserId changes only when that author has a non-empty uid.
            author = (AuchorBean) JSONUtils.fromJson(AuchorBean.class, authorJson);
            if (author != null && !TextUtils.isEmpty(author.uid)) {
                sendUserId = author.uid;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void convert() {
        try {
            if (!TextUtils.isEmpty(authorJson)) {
                author = (AuchorBean) JSONUtils.fromJson(AuchorBean.class, authorJson);
            }
            if (author != null && !TextUtils.isEmpty(author.uid)) {
                sendUserId = author.uid;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public PushNotificationBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base fields, the order is relateid, type, image, authorJson, author, title,
        // creatime. The constructor below reads the same sequence, so, for example, title and
        // creatime must not be swapped on one side only.
        super.writeToParcel(dest, flags);
        dest.writeString(this.relateid);
        dest.writeInt(this.type);
        dest.writeString(this.image);
        dest.writeString(this.authorJson);
        dest.writeParcelable(this.author, 0);
        dest.writeString(this.title);
        dest.writeString(this.creatime);
    }

    protected PushNotificationBean(Parcel in) {
        super(in);
        this.relateid = in.readString();
        this.type = in.readInt();
        this.image = in.readString();
        this.authorJson = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.title = in.readString();
        this.creatime = in.readString();
    }

    public static final Parcelable.Creator<PushNotificationBean> CREATOR = new Parcelable.Creator<PushNotificationBean>() {
        @Override
        public PushNotificationBean createFromParcel(Parcel source) {
            return new PushNotificationBean(source);
        }

        @Override
        public PushNotificationBean[] newArray(int size) {
            return new PushNotificationBean[size];
        }
    };

    @Override
    public String toString() {
        // author is printed through its own toString, so its text appears nested inside this one.
        return "PushNotificationBean{" +
                "relateid='" + relateid + '\'' +
                ", type=" + type +
                ", image='" + image + '\'' +
                ", authorJson='" + authorJson + '\'' +
                ", author=" + author +
                ", title='" + title + '\'' +
                ", creatime='" + creatime + '\'' +
                '}';
    }
}
