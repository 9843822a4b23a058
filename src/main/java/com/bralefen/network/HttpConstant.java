/*
 * Holds the absolute URL of every server endpoint, grouped in nested classes by the first segment
 * of the path. readServer picks the server address once into HOST_LIVING, HOST adds the scheme,
 * and each endpoint is HOST plus a fixed path, joined when its class is initialized. Nested
 * classes initialize only on first use, but reading HOST first initializes the outer class, so all
 * of them share one address.
 */
package com.bralefen.network;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;

/**
 * 服务器接口地址。
 * <p>
 * Every address is built from one server address (host or host:port), read once when this
 * class is first used: the System property {@value #KEY_SERVER}, else the default
 * SharedPreferences string of the same key, else {@value #DEFAULT_SERVER}.
 * Tests and local runs set the property (e.g. -Dbralefen.server=127.0.0.1:8080) before
 * the first request.
 */
public class HttpConstant {

    /** name of the setting: System property and preference key */
    public static final String KEY_SERVER = "bralefen.server";

    /** the app's own server, used when the setting is absent */
    public static final String DEFAULT_SERVER = "www.bralefen.com";

    /** the server address, bare (host or host:port); callers prepend "http://" */
    public static final String HOST_LIVING = readServer();

    private static final String HOST = "http://" + HOST_LIVING;

    private static String readServer() {
        String server = System.getProperty(KEY_SERVER);
        if (TextUtils.isEmpty(server)) {
            Context context = BaseApplication.getContext();
            // When getContext returns null the preference step is skipped and the default is used.
            if (context != null) {
                server = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SERVER, null);
            }
        }
        if (TextUtils.isEmpty(server)) {
            server = DEFAULT_SERVER;
        }
        return server.trim();
    }

    /**
     * Each constant here and in the groups below is a complete URL, ready to pass straight to
     * Http.get or Http.post.
     */
    public static class FEED {
        public static final String GetFeed = HOST + "/feed/getFeed";
        public static final String GetFeeds = HOST + "/feed/getFeeds";
        public static final String LivePlay = HOST + "/feed/livePlay";
        public static final String PraiseFeed = HOST + "/feed/praiseFeed";
        public static final String MessageCheck = HOST + "/feed/messageCheck";
        public static final String CommentFeed = HOST + "/feed/commentFeed";
    }

    /**
     * Holds every /user/ path, not only sign-in ones; its constant Login shares the class name and
     * is reached as HttpConstant.Login.Login.
     */
    public static class Login {
        public static final String FirstLogin = HOST + "/user/firstLogin";
        public static final String GetCode = HOST + "/user/getCode";
        public static final String Active = HOST + "/user/active";
        public static final String GetUser = HOST + "/user/getUser";
        public static final String ModifyUser = HOST + "/user/modifyUser";
        public static final String FollowUser = HOST + "/user/followUser";
        public static final String FollowMulti = HOST + "/user/followMulti";
        public static final String FollowCancel = HOST + "/user/followCancel";
        public static final String Settings = HOST + "/user/settings";
        public static final String ReportUser = HOST + "/user/reportUser";
        public static final String ReportFeed = HOST + "/user/reportFeed";
        public static final String Forward = HOST + "/user/forward";
        public static final String AddFavorite = HOST + "/user/addFavorite";
        public static final String Register = HOST + "/user/register";
        public static final String Login = HOST + "/user/login";
        public static final String Captcha = HOST + "/user/captcha";
        public static final String ResetPassword = HOST + "/user/resetPassword";
        public static final String SetPassword = HOST + "/user/setPassword";
        public static final String ModPassword = HOST + "/user/modPassword";
        public static final String Bind = HOST + "/user/bind";
        public static final String GetBinds = HOST + "/user/getBinds";
        public static final String Unbind = HOST + "/user/unbind";
        public static final String ChangeMobile = HOST + "/user/changeMobile";
        public static final String GetVerifiedInfo = HOST + "/user/getVerifiedInfo";
        public static final String ModifyVerifiedInfo = HOST + "/user/modifyVerifiedInfo";
        public static final String CheckNickname = HOST + "/user/checkNickname";
        public static final String OptionNotice = HOST + "/user/optionNotice";
        public static final String BlackList = HOST + "/user/blackList";
        public static final String BlackUser = HOST + "/user/blackUser";
        public static final String BlackCancelUser = HOST + "/user/blackCancelUser";
        public static final String KickUser = HOST + "/user/kickUser";
        public static final String SilenceUser = HOST + "/user/silenceUser";
    }

    public static class Other {
        public static final String CloudControl = HOST + "/other/cloudControl";
        public static final String GetShareInfo = HOST + "/other/getShareInfo";
        public static final String UploadImage = HOST + "/other/uploadImage";
        public static final String UploadCapture = HOST + "/other/uploadCapture";
    }

    public static class WALLET {
        public static final String GetWallet = HOST + "/wallet/getWallet";
        public static final String GetUserPocket = HOST + "/wallet/getUserPocket";
        public static final String GetGiftList = HOST + "/wallet/getGiftList";
        public static final String SendGift = HOST + "/wallet/sendGift";
        public static final String FlyComment = HOST + "/wallet/flyComment";
        public static final String GrabRedPacket = HOST + "/wallet/grabRedPacket";
        public static final String GetRedPacket = HOST + "/wallet/getRedPacket";
        public static final String SendRedPacket = HOST + "/wallet/sendRedPacket";
        public static final String SendAuchorRedPacket = HOST + "/wallet/sendAuchorRedPacket";
        public static final String GetChargePack = HOST + "/wallet/getChargePack";
        public static final String DoChargePack = HOST + "/wallet/doChargePack";
        public static final String DoCharge = HOST + "/wallet/doCharge";
    }

    public static class RANK {
        public static final String GetAuthorRank = HOST + "/rank/getAuthorRank";
        public static final String GetShareRank = HOST + "/rank/getShareRank";
        public static final String DisGiftSend = HOST + "/rank/disGiftSend";
    }

    public static class REPLY {
        public static final String GetReplies = HOST + "/reply/getReplies";
        public static final String SendReply = HOST + "/reply/sendReply";
        public static final String DeleteReply = HOST + "/reply/deleteReply";
        public static final String ReportReply = HOST + "/reply/reportReply";
    }

    public static class ACTIVITY {
        public static final String SchoolStarIsPlayer = HOST + "/activity/schoolStarIsPlayer";
        public static final String SchoolStarVote = HOST + "/activity/schoolStarVote";
    }

    public static class SHARE {
        public static final String ShareStatistic = HOST + "/share/shareStatistic";
    }

    public static class TASK {
        public static final String ExeTask = HOST + "/task/exeTask";
    }
}
