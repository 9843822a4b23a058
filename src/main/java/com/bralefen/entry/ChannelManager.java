/*
 * Keeps the plugin's channel and uid in preferences under fixed keys; setters store null as an
 * empty string.
 */
package com.bralefen.entry;

import com.bralefen.manager.PreferenceManager;

public class ChannelManager {

    public static final String KEY_CHANNEL = "key.plugin.channel";

    public static final String KEY_UID = "key.plugin.uid";

    public static String getChannel() {
        return PreferenceManager.getString(KEY_CHANNEL);
    }

    public static void setChannel(String channel) {
        PreferenceManager.setString(KEY_CHANNEL, channel == null ? "" : channel);
    }

    public static String getUid() {
        return PreferenceManager.getString(KEY_UID);
    }

    public static void setUid(String uid) {
        PreferenceManager.setString(KEY_UID, uid == null ? "" : uid);
    }

}
