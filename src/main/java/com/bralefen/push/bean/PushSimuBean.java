/*
 * Holds a push whose user profile is built by hand from flat userid, nickname and avatar keys
 * rather than parsed from nested JSON. user starts as an empty AuchorBean, so parse can set its
 * fields directly after the base parse. Only the base fields and user go through the Parcel.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSimuBean extends BasePushMessage {

    public AuchorBean user = new AuchorBean();

    public PushSimuBean() {
        super();
    }

    protected PushSimuBean(Parcel in) {
        super(in);
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    @Override
    public void parse(JSONObject content) {
        super.parse(content);
        try {
            String uid = content.optString("userid");
            // Also writes the id into the caller's JSONObject under uid. A missing userid gives an
            // empty uid, which leaves sendUserId unchanged.
            content.put("uid", uid);
            user.uid = uid;
            user.nickname = content.optString("nickname");
            user.avatar = content.optString("avatar");
            if (user != null && !TextUtils.isEmpty(user.uid)) {
                sendUserId = user.uid;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<PushSimuBean> CREATOR = new Parcelable.Creator<PushSimuBean>() {
        public PushSimuBean createFromParcel(Parcel source) {
            return new PushSimuBean(source);
        }

        public PushSimuBean[] newArray(int size) {
            return new PushSimuBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then user, matching super(in) followed by readParcelable in the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.user, 0);
    }
}
