/*
 * Turns an action string into a launch of one of three activities, passing args as extras, and
 * reports whether startActivity succeeded. Player and replay actions need an id key in args, which
 * is copied under a second key before launch. The recorder action needs no keys. ACTION_MAIN, like
 * an empty or unknown action, returns false.
 */
package com.bralefen.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralefen.detail.CycleLivePlayerActivity;
import com.bralefen.live.PrepareActivity;
import com.bralefen.replay.ReplayActivity;

public final class EntryManager {

    public static final String ACTION_MAIN = "action.com.bralefen.main";

    public static final String ACTION_LIVE_PLAYER = "action.com.bralefen.live.player";

    public static final String ACTION_LIVE_RECORDER = "action.com.bralefen.live.recorder";

    public static final String ACTION_LIVE_REPLAY = "action.com.bralefen.live.replay";

    public static final int REQUEST_LIVE_RECORDER = 0x1;

    private EntryManager() {

    }

    public static boolean dispatch(Context context, String action, Bundle args) {
        boolean success = false;
        if (!TextUtils.isEmpty(action) && !action.equals(ACTION_MAIN)) {
            if (action.equals(ACTION_LIVE_PLAYER)) {
                if (checkValid(args, "liveId")) {
                    // Copies the id under a second key, playtid, while keeping liveId; args is
                    // known to be non-null here.
                    args.putString("playtid", args.getString("liveId"));
                    success = launch(context, CycleLivePlayerActivity.class, args);
                }
            } else if (action.equals(ACTION_LIVE_RECORDER)) {
                // Args may be null here; launch then starts the Activity with no extras.
                success = launch(context, PrepareActivity.class, args);
            } else if (action.equals(ACTION_LIVE_REPLAY)) {
                if (checkValid(args, "replayId")) {
                    args.putString("replayid", args.getString("replayId"));
                    success = launch(context, ReplayActivity.class, args);
                }
            }
        }
        return success;
    }

    private static boolean launch(Context context, Class<? extends Activity> activity, Bundle args) {
        try {
            Intent intent = new Intent(context, activity);
            if (args != null) {
                intent.putExtras(args);
            }
            // A failing startActivity, such as one from a non-Activity context without a new-task
            // flag, is caught and reported as false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when args is non-null and holds every key; a key counts even if its value is null,
     * and an empty key list with non-null args passes.
     */
    private static boolean checkValid(Bundle args, String... keys) {
        boolean success = false;
        if (args != null && keys != null) {
            success = true;
            for (int i = 0; i < keys.length; i++) {
                if (!args.containsKey(keys[i])) {
                    success = false;
                    break;
                }
            }
        }
        return success;
    }

}
