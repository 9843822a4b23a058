/*
 * Holds a push payload in which one user follows another. After the base parse, the nested user
 * and following entries are read as JSON text and each is turned into an AuchorBean. sendUserId
 * comes from the follower in user, never from the followed profile. Both JSON texts are kept so
 * convert can rebuild the two beans without the source object, and they also travel through the
 * Parcel alongside the parsed beans.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class PushFollowingBean extends BasePushMessage {

    public String liveid;
    public AuchorBean user;
    public AuchorBean following;
    public String creatime;

    public String userJson;
    public String followingJson;

    @Override
    public void parse(JSONObject content) {
        super.parse(content);
        try {
            creatime = content.optString("creatime");
            // optString gives the nested value as JSON text, or an empty string when the key is
            // missing. An empty string skips the parse and leaves user as it was.
            userJson = content.optString("user");
            if (!TextUtils.isEmpty(userJson)) {
                user = (AuchorBean) JSONUtils.fromJson(AuchorBean.class, userJson);
            }
            if (user != null && !TextUtils.isEmpty(user.uid)) {
                sendUserId = user.uid;
            }
            // The followed profile is parsed separately and never affects sendUserId. An empty or
            // missing following key leaves following untouched.
            followingJson = content.optString("following");
            if (!TextUtils.isEmpty(followingJson)) {
                following = (AuchorBean) JSONUtils.fromJson(AuchorBean.class, followingJson);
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
            if (!TextUtils.isEmpty(followingJson)) {
                following = (AuchorBean) JSONUtils.fromJson(AuchorBean.class, followingJson);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public PushFollowingBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base fields, the order is liveid, userJson, user, followingJson, following,
        // creatime. The Parcel constructor reads them back in exactly this sequence.
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.userJson);
        dest.writeParcelable(this.user, 0);
        dest.writeString(this.followingJson);
        dest.writeParcelable(this.following, 0);
        dest.writeString(this.creatime);
    }

    /**
     * super(in) must come first because writeToParcel writes the base fields before this class's
     * own.
     */
    protected PushFollowingBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.followingJson = in.readString();
        this.following = in.readParcelable(AuchorBean.class.getClassLoader());
        this.creatime = in.readString();
    }

    public static final Parcelable.Creator<PushFollowingBean> CREATOR = new Parcelable.Creator<PushFollowingBean>() {
        @Override
        public PushFollowingBean createFromParcel(Parcel source) {
            return new PushFollowingBean(source);
        }

        @Override
        public PushFollowingBean[] newArray(int size) {
            return new PushFollowingBean[size];
        }
    };
}
