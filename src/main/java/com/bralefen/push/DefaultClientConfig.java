/*
 * Holds the app id and chatroom service id that PushHelper puts on its login and chatroom packets,
 * and looks up the chat server address each time getServer is called.
 */
package com.bralefen.push;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;

/**
 * 长连接客户端配置：应用 id、聊天室服务 id 和聊天服务器地址。
 */
public class DefaultClientConfig {

    /**
     * 聊天服务器地址（host:port）的设置项。和 HTTP 服务器地址（HttpConstant.KEY_SERVER）一样，
     * 先读 System property，再读默认 SharedPreferences 中同名的字符串；都没有时不连接。
     */
    public static final String SERVER_PROPERTY = "bralefen.chat.server";

    public static final DefaultClientConfig TantanConfig = new DefaultClientConfig(2000, 10);

    private final int appId;
    private final int chatroomServiceId;

    public DefaultClientConfig(int appId, int chatroomServiceId) {
        this.appId = appId;
        this.chatroomServiceId = chatroomServiceId;
    }

    public int getAppId() {
        return appId;
    }

    public int getChatroomServiceId() {
        return chatroomServiceId;
    }

    /**
     * Nothing is cached, so a changed property or preference takes effect on the next connect.
     * Returns null when both sources are empty or no context exists yet; otherwise returns the
     * value with surrounding whitespace trimmed.
     */
    public String getServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            Context context = BaseApplication.getContext();
            if (context != null) {
                server = PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_PROPERTY, null);
            }
        }
        return TextUtils.isEmpty(server) ? null : server.trim();
    }
}
