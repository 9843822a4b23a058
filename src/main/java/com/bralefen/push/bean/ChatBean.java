/*
 * Turns one raw chat-room JSON message into flat public fields plus user objects, and moves the
 * result across an Android Parcel. parse first reads the top-level type, text, time and room id.
 * It then reads the "extends" object for user, gift, balance, red-packet and follower data, and
 * finally the "audiences" array. Its boolean result tells the caller whether to keep the message.
 * The shield flag, set at construction, decides whether some message types sent by the current
 * user are dropped. Later steps in parse may replace anchorBean wholesale, so the order of those
 * steps decides which user it ends up describing.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.google.gson.annotations.SerializedName;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.VerifiedBean;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.wallet.RedBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatBean implements Parcelable {
    /**
     * While true, parse rejects messages of types 8, 9, 17, 33 and 34 whose userid equals the
     * current user's id.
     */
    public boolean shield = true;

    public int _id;
    /**
     * Copied from type after the remap in parse, so an incoming 12 shows up here as 10.
     */
    public int action;
    public String roomId;
    public int totalNum;
    public int watches;

    @SerializedName("extends")
    public String mExtends;

    public int type;
    public String liveid;
    public String text;
    public int giftComment;
    public int memberCount;
    public int num;
    public long time;
    public int total;
    public int praise;
    /**
     * Read from the "type" key inside "extends", which is separate from the top-level type.
     */
    public int closeType;
    public int amount;
    public int totalamount;
    public long balance;
    public long income;
    public String creatime;
    public String senderid;
    public String receiverid;
    public String anchor_describe;
    public String audience_describe;
    public GiftBean giftInfo;
    public AuchorBean sender;
    public AuchorBean receiver;
    public long senderBalance;
    public long receiverBalance;
    public long receiverIncome;
    public long receiver_income_b;
    public long receiver_income_p;
    public long votes;
    public RedBean redBean;
    public String subAction;
    public String sysname;

    /**
     * Starts as an empty object so parse can fill it field by field; parse may then swap it for
     * the parsed follower or sender.
     */
    public AuchorBean anchorBean = new AuchorBean();
    public List<AuchorBean> audiences = new ArrayList<AuchorBean>();
    public AuchorBean following;

    public boolean isSender;

    public int errno;
    public String errmsg;

    public ChatBean(boolean shieldMySelf) {
        shield = shieldMySelf;
    }

    public ChatBean() {
    }

    /**
     * Returns false when the input is empty, when the message is the current user's own and
     * shielded, when a type 9 sender is blacklisted, or when any exception is thrown. Fields
     * assigned before that point stay assigned. Returns true otherwise, even without "extends", in
     * which case only the top-level fields and audiences are filled.
     */
    public boolean parse(String strData) {
        if (TextUtils.isEmpty(strData)) {
            return false;
        }
        if (strData == null || strData.length() <= 0)
            return false;
        try {
            // The JSONObject constructor throws on malformed text; the catch below turns that into
            // false.
            JSONObject jsonobj = new JSONObject(strData);

            type = jsonobj.optInt("type");
            text = jsonobj.optString("text");
            time = jsonobj.optLong("time");
            roomId = jsonobj.optString("roomid");
            //如果type是12,则标记为游客并设置type为10
            if (type == 12) {
                anchorBean.isYouke = true;
                type = 10;
            }
            action = type;

            LivingLog.d("chat", "type***************************************" + action);

            JSONObject extendsobj = jsonobj.optJSONObject("extends");
            if (extendsobj != null) {
                liveid = extendsobj.optString("liveid");
                String userid = extendsobj.optString("userid");

                // "userid" takes precedence, and "uid" is used only when userid is empty and that
                // key exists.
                if (TextUtils.isEmpty(userid) && extendsobj.has("uid")) {
                    userid = extendsobj.optString("uid");
                }
                if (extendsobj.has("sysname")) {
                    sysname = extendsobj.optString("sysname");
                }
                // The shield check runs before most of "extends" is read, so a dropped message
                // leaves most fields at their defaults. Example: with shield true, type 9 and
                // userid equal to UserUtils.getUserId(), parse returns false here.
                switch (type) {
                    case 8:
                    case 9:
                    case 17:
                    case 33:
                    case 34:
                        if (userid.equals(UserUtils.getUserId()) && shield) {
                            return false;
                        }
                }
                giftComment = extendsobj.optInt("gift");
                // The blacklist check applies only to type 9; other types from a blocked user
                // still parse.
                switch (type) {
                    case 9:
                        if (BlackManager.getInstance().isUserBlackedByMeFromSet(userid)) {
                            return false;
                        }
                }

                watches = extendsobj.optInt("watches");
                int rank = extendsobj.optInt("rank");

                String nickname = extendsobj.optString("nickname");
                String avatar = extendsobj.optString("avatar");
                int level = extendsobj.optInt("level");
                long exp = extendsobj.optLong("exp");
                anchorBean.uid = userid;
                anchorBean.nickname = nickname;
                anchorBean.avatar = avatar;
                anchorBean.level = level;
                anchorBean.exp = exp;
                // Any uid of 20 or more characters is marked isYouke, independent of the type-12
                // path; a 19-character uid is not marked by this check.
                if (anchorBean.uid != null && anchorBean.uid.length() >= 20) {
                    anchorBean.isYouke = true;
                }

                num = extendsobj.optInt("num");
                praise = extendsobj.optInt("praise");

                closeType = extendsobj.optInt("type");
                total = extendsobj.optInt("total");

                boolean verified = extendsobj.optBoolean("verified");
                anchorBean.verified = verified;
                // A fresh VerifiedBean is assigned even when "verifiedinfo" is absent, so the
                // anchorBean built here never has a null verifiedinfo.
                anchorBean.verifiedinfo = new VerifiedBean();

                if (extendsobj.has("verifiedinfo")) {
                    // getJSONObject throws if the value is not an object, which ends parse with
                    // false.
                    JSONObject verifiedinfoobj = extendsobj.getJSONObject("verifiedinfo");
                    if (verifiedinfoobj != null) {
                        anchorBean.verifiedinfo.type = verifiedinfoobj.optInt("type");
                        String realname = verifiedinfoobj.optString("realname");
                        anchorBean.verifiedinfo.realname = realname;
                        anchorBean.verifiedinfo.credentials = verifiedinfoobj.optString("credentials");
                        anchorBean.verifiedinfo.official = verifiedinfoobj.optBoolean("official");
                    }

                }
                if (anchorBean != null) {
                    anchorBean.rank = rank;
                }

                // Replaces the anchorBean built above, so the nickname, level, verification and
                // rank just set are discarded. uid is filled from the parsed userid so later uid
                // checks see the same id.
                if (extendsobj.has("follower")) {
                    anchorBean = JSONUtils.fromJson(AuchorBean.class, extendsobj.getString("follower"));
                    anchorBean.uid = anchorBean.userid;
                }
                if (extendsobj.has("following")) {
                    following = JSONUtils.fromJson(AuchorBean.class, extendsobj.getString("following"));
                    following.uid = following.userid;
                }

                votes = extendsobj.optInt("votes");
                subAction = extendsobj.optString("action");
                //赠送礼物赋值
                amount = extendsobj.optInt("amount");
                totalamount = extendsobj.optInt("totalamount");
                balance = extendsobj.optInt("balance");
                income = extendsobj.optInt("income");
                creatime = extendsobj.optString("creatime");
                senderid = extendsobj.optString("senderid");
                receiverid = extendsobj.optString("receiverid");

                anchor_describe = extendsobj.optString("anchor_describe");
                audience_describe = extendsobj.optString("audience_describe");
                receiverBalance = extendsobj.optLong("receiver_balance");
                senderBalance = extendsobj.optLong("sender_balance");
                receiverIncome = extendsobj.optLong("receiver_income");
                receiver_income_b = extendsobj.optLong("receiver_income_b");
                receiver_income_p = extendsobj.optLong("receiver_income_p");
                if (extendsobj.has("giftinfo")) {
                    giftInfo = JSONUtils.fromJson(GiftBean.class, extendsobj.getString("giftinfo"));
                }
                // When present, sender also becomes anchorBean, overriding any follower set just
                // above; from then on anchorBean and sender are the same object.
                if (extendsobj.has("sender")) {
                    sender = JSONUtils.fromJson(AuchorBean.class, extendsobj.getString("sender"));
                    anchorBean = sender;
                }
                if (extendsobj.has("receiver")) {
                    receiver = JSONUtils.fromJson(AuchorBean.class, extendsobj.getString("receiver"));
                }

                // The host_amount and host_income values from "extends" are combined with the
                // iteminfo fields into one RedBean. redBean stays null when "iteminfo" is absent.
                if (extendsobj.has("iteminfo")) {
                    int hostAmount = extendsobj.optInt("host_amount");
                    int hostIncome = extendsobj.optInt("host_income");
                    redBean = new RedBean();
                    JSONObject iteminfo = extendsobj.optJSONObject("iteminfo");
                    redBean.tsId = iteminfo.optString("ts_id");
                    redBean.type = iteminfo.optInt("type");
                    redBean.amount = iteminfo.optInt("amount");
                    redBean.hostAmount = hostAmount;
                    redBean.hostIncome = hostIncome;
                    redBean.shares = iteminfo.optInt("shares");
                    redBean.comment = iteminfo.optString("comment");
                }
            }

            // Each array element is parsed into its own AuchorBean. rank is read from the raw
            // element, elements that parse to null are skipped, and the same 20-character uid rule
            // is applied. Entries are appended, so calling parse twice adds them again.
            if (jsonobj.has("audiences")) {
                JSONArray jsonArray = jsonobj.optJSONArray("audiences");
                AuchorBean auchorBean = null;
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    auchorBean = JSONUtils.fromJson(AuchorBean.class, jsonArray.getJSONObject(i).toString());
                    if (auchorBean != null) {
                        auchorBean.rank = jsonArray.getJSONObject(i).optInt("rank");
                        if (auchorBean != null && auchorBean.uid != null && auchorBean.uid.length() >= 20) {
                            auchorBean.isYouke = true;
                        }
                        audiences.add(auchorBean);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String toString() {
        return "ChatBean{" +
                "shield=" + shield +
                ", _id=" + _id +
                ", action=" + action +
                ", roomId='" + roomId + '\'' +
                ", totalNum=" + totalNum +
                ", watches=" + watches +
                ", mExtends='" + mExtends + '\'' +
                ", type=" + type +
                ", liveid='" + liveid + '\'' +
                ", text='" + text + '\'' +
                ", memberCount=" + memberCount +
                ", num=" + num +
                ", time=" + time +
                ", total=" + total +
                ", praise=" + praise +
                ", closeType=" + closeType +
                ", amount=" + amount +
                ", totalamount=" + totalamount +
                ", balance=" + balance +
                ", income=" + income +
                ", creatime='" + creatime + '\'' +
                ", senderid='" + senderid + '\'' +
                ", receiverid='" + receiverid + '\'' +
                ", anchor_describe='" + anchor_describe + '\'' +
                ", audience_describe='" + audience_describe + '\'' +
                ", giftInfo=" + giftInfo +
                ", sender=" + sender +
                ", receiver=" + receiver +
                ", senderBalance=" + senderBalance +
                ", receiverBalance=" + receiverBalance +
                ", receiverIncome=" + receiverIncome +
                ", redBean=" + redBean +
                ", anchorBean=" + anchorBean +
                ", audiences=" + audiences +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field. Only the fields
        // written here survive; votes, subAction, sysname, receiver_income_b and receiver_income_p
        // come back at their defaults.
        dest.writeByte(this.shield ? (byte) 1 : (byte) 0);
        dest.writeInt(this._id);
        dest.writeInt(this.errno);
        dest.writeString(this.errmsg);
        dest.writeInt(this.action);
        dest.writeString(this.roomId);
        dest.writeInt(this.totalNum);
        dest.writeInt(this.watches);
        dest.writeString(this.mExtends);
        dest.writeInt(this.type);
        dest.writeString(this.liveid);
        dest.writeString(this.text);
        dest.writeInt(this.giftComment);
        dest.writeInt(this.memberCount);
        dest.writeInt(this.num);
        dest.writeLong(this.time);
        dest.writeInt(this.total);
        dest.writeInt(this.praise);
        dest.writeInt(this.closeType);
        dest.writeByte(this.isSender ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.following, 0);
        dest.writeInt(this.amount);
        dest.writeInt(this.totalamount);
        dest.writeLong(this.balance);
        dest.writeLong(this.income);
        dest.writeString(this.creatime);
        dest.writeString(this.senderid);
        dest.writeString(this.receiverid);
        dest.writeString(this.anchor_describe);
        dest.writeString(this.audience_describe);
        dest.writeParcelable(this.giftInfo, 0);
        dest.writeParcelable(this.sender, 0);
        dest.writeParcelable(this.receiver, 0);
        dest.writeLong(this.senderBalance);
        dest.writeLong(this.receiverBalance);
        dest.writeLong(this.receiverIncome);
        dest.writeParcelable(this.redBean, 0);
        dest.writeParcelable(this.anchorBean, 0);
        // Each element is written with its own writeToParcel; the list is read back through
        // AuchorBean.CREATOR into a new list.
        dest.writeTypedList(this.audiences);
    }

    /**
     * Mirrors writeToParcel exactly; the two booleans travel as bytes, where any nonzero byte
     * reads as true.
     */
    protected ChatBean(Parcel in) {
        this.shield = in.readByte() != 0;
        this._id = in.readInt();
        this.errno = in.readInt();
        this.errmsg = in.readString();
        this.action = in.readInt();
        this.roomId = in.readString();
        this.totalNum = in.readInt();
        this.watches = in.readInt();
        this.mExtends = in.readString();
        this.type = in.readInt();
        this.liveid = in.readString();
        this.text = in.readString();
        this.giftComment = in.readInt();
        this.memberCount = in.readInt();
        this.num = in.readInt();
        this.time = in.readLong();
        this.total = in.readInt();
        this.praise = in.readInt();
        this.closeType = in.readInt();
        this.isSender = in.readByte() != 0;
        this.following = in.readParcelable(AuchorBean.class.getClassLoader());
        this.amount = in.readInt();
        this.totalamount = in.readInt();
        this.balance = in.readLong();
        this.income = in.readLong();
        this.creatime = in.readString();
        this.senderid = in.readString();
        this.receiverid = in.readString();
        this.anchor_describe = in.readString();
        this.audience_describe = in.readString();
        this.giftInfo = in.readParcelable(GiftBean.class.getClassLoader());
        this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
        this.receiver = in.readParcelable(AuchorBean.class.getClassLoader());
        this.senderBalance = in.readLong();
        this.receiverBalance = in.readLong();
        this.receiverIncome = in.readLong();
        this.redBean = in.readParcelable(RedBean.class.getClassLoader());
        this.anchorBean = in.readParcelable(AuchorBean.class.getClassLoader());
        this.audiences = in.createTypedArrayList(AuchorBean.CREATOR);
    }

    public static final Parcelable.Creator<ChatBean> CREATOR = new Parcelable.Creator<ChatBean>() {
        @Override
        public ChatBean createFromParcel(Parcel source) {
            return new ChatBean(source);
        }

        @Override
        public ChatBean[] newArray(int size) {
            return new ChatBean[size];
        }
    };
}
