/*
 * Holds a chat message push whose sender profile sits under the extends key as JSON text. parse
 * turns that text into an AuchorBean. From the bean it sets sendUserId, the title, and a
 * per-partner notification tag and id. convert later rebuilds user from the kept text. The JSON
 * text and the bean are both written to the Parcel after the base fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class PushMessageBean extends BasePushMessage {

    public AuchorBean user;
    public String userJson;

    @Override
    public void parse(JSONObject content) {
        try {
            // Only the extends key is read from the message object here. An empty or missing value
            // leaves user as it was.
            userJson = content.optString("extends");
            if (!TextUtils.isEmpty(userJson)) {
                user = (AuchorBean) JSONUtils.fromJson(AuchorBean.class, userJson);
            }
            if (user != null) {
                if (!TextUtils.isEmpty(user.userid)) {
                    sendUserId = user.userid;
                }

                // mTitle is replaced only by a non-empty nickname; otherwise it keeps its earlier
                // value.
                if (!TextUtils.isEmpty(user.nickname)) {
                    mTitle = user.nickname;
                }

                if (!TextUtils.isEmpty(user.userid)) {
                    // one notification per chat partner
                    tag = "hj_im_ntf_" + user.userid;
                    // String.hashCode is fixed for a given string, so userid 42 always gives tag
                    // hj_im_ntf_42 and the same mnID. A different partner gives a different tag.
                    mnID = tag.hashCode();
                    LivingLog.d("fzh_chat", "PushMessageBean parse tag:" + tag + ",mnID:" + mnID);
                }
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
            if (!TextUtils.isEmpty(userJson)) {
                user = (AuchorBean) JSONUtils.fromJson(AuchorBean.class, userJson);
            }
            if (user != null && !TextUtils.isEmpty(user.uid)) {
                sendUserId = user.uid;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public PushMessageBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // userJson is written before user, after the base fields. The Parcel constructor reads
        // them in that same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.userJson);
        dest.writeParcelable(this.user, 0);
    }

    protected PushMessageBean(Parcel in) {
        super(in);
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushMessageBean> CREATOR = new Parcelable.Creator<PushMessageBean>() {
        @Override
        public PushMessageBean createFromParcel(Parcel source) {
            return new PushMessageBean(source);
        }

        @Override
        public PushMessageBean[] newArray(int size) {
            return new PushMessageBean[size];
        }
    };
}
