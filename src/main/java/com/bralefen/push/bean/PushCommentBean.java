/*
 * Push message for a comment event: extends the base with the comment's ids, image, title and
 * text, plus three nested objects for author, operator and quote. parse keeps each nested object
 * both as raw JSON text and as a parsed bean. convert rebuilds the beans from the raw text alone,
 * so an instance whose strings were filled some other way can be completed later. When the
 * operator has a uid, it becomes sendUserId, which the base class checks against the blacklist and
 * the current user. The parcel form appends these fields after the base fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.QuoteBean;

import org.json.JSONObject;

public class PushCommentBean extends BasePushMessage {
    public AuchorBean author;
    public AuchorBean operator;
    public QuoteBean quote;
    /**
     * The raw JSON strings are kept alongside the beans so convert can rebuild them.
     */
    public String operatorJson;
    public String quoteJson;
    public String authorJson;

    public String relateid;
    /**
     * Comes from the content object and is separate from the base mType, which is taken from the
     * push header.
     */
    public int type;
    public String image;
    public String rid;
    public String comments;
    public String title;
    public String creatime;

    @Override
    public void parse(JSONObject content) {
        // The base call runs first to set mnID and tag from mTraceid. content must be non-null for
        // the optString calls below.
        super.parse(content);
        relateid = content.optString("relateid");
        type = content.optInt("type");
        image = content.optString("image");
        title = content.optString("title");
        rid = content.optString("rid");
        comments = content.optString("comments");
        creatime = content.optString("creatime");
        try {
            authorJson = content.optString("author");
            // optString yields an empty string for a missing key, so in that case the bean keeps
            // its previous value.
            if (!TextUtils.isEmpty(authorJson)) {
                author = JSONUtils.fromJson(AuchorBean.class, authorJson);
            }
            operatorJson = content.optString("operator");
            if (!TextUtils.isEmpty(operatorJson)) {
                operator = JSONUtils.fromJson(AuchorBean.class, operatorJson);
            }
            // The operator's uid overrides the header sender. Example: header sender A and
            // operator uid B give sendUserId B, so the blacklist and self-send checks use B.
            if (operator != null && !TextUtils.isEmpty(operator.uid)) {
                sendUserId = operator.uid;
            }
            quoteJson = content.optString("quote");
            if (!TextUtils.isEmpty(quoteJson)) {
                quote = JSONUtils.fromJson(QuoteBean.class, quoteJson);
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
                author = JSONUtils.fromJson(AuchorBean.class, authorJson);
            }
            if (!TextUtils.isEmpty(operatorJson)) {
                operator = JSONUtils.fromJson(AuchorBean.class, operatorJson);
            }
            if (operator != null && !TextUtils.isEmpty(operator.uid)) {
                sendUserId = operator.uid;
            }
            if (!TextUtils.isEmpty(quoteJson)) {
                quote = JSONUtils.fromJson(QuoteBean.class, quoteJson);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

    }


    public PushCommentBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, then these fields in the order the Parcel constructor reads
        // them back.
        super.writeToParcel(dest, flags);
        dest.writeString(this.relateid);
        dest.writeInt(this.type);
        dest.writeString(this.image);
        dest.writeString(this.authorJson);
        // Both the raw JSON and the parsed bean travel in the parcel, so a restored instance has
        // its beans without calling convert.
        dest.writeParcelable(this.author, 0);
        dest.writeString(this.operatorJson);
        dest.writeParcelable(this.operator, 0);
        dest.writeString(this.rid);
        dest.writeString(this.comments);
        dest.writeString(this.quoteJson);
        dest.writeParcelable(this.quote, 0);
        dest.writeString(this.title);
        dest.writeString(this.creatime);
    }

    protected PushCommentBean(Parcel in) {
        super(in);
        this.relateid = in.readString();
        this.type = in.readInt();
        this.image = in.readString();
        this.authorJson = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.operatorJson = in.readString();
        this.operator = in.readParcelable(AuchorBean.class.getClassLoader());
        this.rid = in.readString();
        this.comments = in.readString();
        this.quoteJson = in.readString();
        this.quote = in.readParcelable(QuoteBean.class.getClassLoader());
        this.title = in.readString();
        this.creatime = in.readString();
    }

    public static final Parcelable.Creator<PushCommentBean> CREATOR = new Parcelable.Creator<PushCommentBean>() {
        @Override
        public PushCommentBean createFromParcel(Parcel source) {
            return new PushCommentBean(source);
        }

        @Override
        public PushCommentBean[] newArray(int size) {
            return new PushCommentBean[size];
        }
    };
}
