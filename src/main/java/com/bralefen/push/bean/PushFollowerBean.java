/*
 * Holds a push payload about a follow event. The base parse runs first, then the live id, the
 * creation time and the follower profile are read from the same JSON object. The profile is kept
 * twice: as the JSON text userJson and as the parsed AuchorBean user. The kept text lets convert
 * rebuild user and sendUserId without the original object. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushFollowerBean extends BasePushMessage {

    public String liveid;
    public AuchorBean user;
    public String creatime;
    public String userJson;

    @Override
    public void parse(JSONObject content) {
        super.parse(content);
        liveid = content.optString("liveid");
        creatime = content.optString("creatime");
        try {
            // optString gives an empty string when userid is absent, so uid is then empty and the
            // check below leaves sendUserId unchanged. The put also changes the caller's
            // JSONObject itself.
            String uid = content.optString("userid");
            content.put("uid", uid);
            // userJson is the whole message object, not a nested user field. After the put it
            // carries the id under both userid and uid, so {"userid":"42",...} becomes
            // {"userid":"42","uid":"42",...} before it reaches JSONUtils.fromJson.
            userJson = content.toString();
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
        } catch (JSONException e) {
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

    public PushFollowerBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order (liveid, userJson, user, creatime, after the base fields) must match the
        // reads in the Parcel constructor exactly. Any reordering makes fields read the wrong
        // values.
        dest.writeString(this.liveid);
        dest.writeString(this.userJson);
        // A null user is allowed here: writeParcelable records a null marker and readParcelable
        // gives null back for it.
        dest.writeParcelable(this.user, 0);
        dest.writeString(this.creatime);
    }

    protected PushFollowerBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.creatime = in.readString();
    }

    public static final Parcelable.Creator<PushFollowerBean> CREATOR = new Parcelable.Creator<PushFollowerBean>() {
        public PushFollowerBean createFromParcel(Parcel source) {
            return new PushFollowerBean(source);
        }

        public PushFollowerBean[] newArray(int size) {
            return new PushFollowerBean[size];
        }
    };
}
