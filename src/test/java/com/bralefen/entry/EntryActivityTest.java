/*
 * Drives EntryActivity with the extras a host sends, against one local AppServer shared by every
 * test. A valid start signs the host's uid in, records the channel and uid, and opens
 * CycleLivePlayerActivity with liveId as playtid. It then finishes, and the user, black-list,
 * comment and gift requests follow. A second start for the same uid skips /user/active. An empty
 * uid gives the invalid-operation toast, and an account the server blocks gets the ban toast and
 * stays signed out. Neither case opens a screen.
 */
package com.bralefen.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.bralefen.TestHelper;
import com.bralefen.detail.CycleLivePlayerActivity;
import com.bralefen.network.HttpConstant;
import com.bralefen.stub.server.AppServer;
import com.bralefen.user.UserUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    // HttpConstant reads the server address once per sandbox, so one server serves every test
    private static AppServer sServer;

    @Before
    public void startServer() throws Exception {
        // The server is started only on the first test and kept in the static field, because the
        // app's address cannot be pointed at a new one later.
        if (sServer == null) {
            sServer = new AppServer().start().useAsAppServer();
        }
        // This fails at once if the app reads a different server address, instead of letting every
        // request go elsewhere.
        assertEquals(sServer.getAddress(), HttpConstant.HOST_LIVING);
    }

    @Test
    public void entersThePlayerSignedIn() throws Exception {
        Bundle args = new Bundle();
        args.putString("liveId", "123");
        EntryActivity activity = enter(intent("host", "u1", EntryManager.ACTION_LIVE_PLAYER, args));

        // The server keys the account it made by the host's channel and uid; a null here means the
        // sign-in never reached /user/active.
        JSONObject user = sServer.getUser("host", "u1");
        assertNotNull(user);
        assertEquals(user.getString("uid"), UserUtils.getUserId());
        assertEquals(user.getString("token"), UserUtils.getUserToken());
        assertEquals("host", ChannelManager.getChannel());
        assertEquals("u1", ChannelManager.getUid());
        // getNextStartedActivity removes the intent it returns, so the second start below is
        // checked against a fresh entry.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CycleLivePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("123", started.getStringExtra("playtid"));
        assertTrue(activity.isFinishing());
        // These are request paths as the server records them; containsAll ignores their order and
        // any repeats.
        List<String> asked = Arrays.asList(
                "/user/active", "/user/getUser", "/user/blackList", "/wallet/flyComment", "/wallet/getGiftList");
        assertTrue(TestHelper.idleUntil(5 * 1000, () -> sServer.getRequests().containsAll(asked)));

        // a second start with the same uid while signed in skips the sign-in
        int actives = Collections.frequency(sServer.getRequests(), "/user/active");
        enter(intent("host", "u1", EntryManager.ACTION_LIVE_PLAYER, args));
        assertEquals(actives, Collections.frequency(sServer.getRequests(), "/user/active"));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyExtraIsInvalid() throws Exception {
        // The uid is empty, so the start is refused with a toast and nothing is opened.
        EntryActivity activity = enter(intent("host", "", EntryManager.ACTION_LIVE_PLAYER, new Bundle()));
        assertEquals("无效的操作", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusedSignInToastsAndFinishes() throws Exception {
        // The server refuses sign-in for this channel and uid pair, so the entry must end with the
        // ban toast.
        sServer.blockAccount("host", "banned");
        Bundle args = new Bundle();
        args.putString("liveId", "123");
        EntryActivity activity = enter(intent("host", "banned", EntryManager.ACTION_LIVE_PLAYER, args));
        assertEquals("您的账号已被封禁，请联系客服", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(UserUtils.isLogin());
    }

    /**
     * Builds the start intent with every key EntryActivity reads; the nickname and host token are
     * the same for all tests.
     */
    private static Intent intent(String channel, String uid, String action, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class);
        intent.putExtra(EntryActivity.KEY_CHANNEL, channel);
        intent.putExtra(EntryActivity.KEY_UID, uid);
        intent.putExtra(EntryActivity.KEY_NICK_NAME, "nick");
        intent.putExtra(EntryActivity.KEY_TOKEN, "host-token");
        intent.putExtra(EntryActivity.KEY_ACTION, action);
        intent.putExtra(EntryActivity.KEY_ARGS, args);
        return intent;
    }

    // starts EntryActivity and runs the main looper until it finishes (the HTTP answers come from worker threads)
    private static EntryActivity enter(Intent intent) throws Exception {
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        // The result of idleUntil is ignored; the tests assert isFinishing themselves where it
        // matters.
        TestHelper.idleUntil(10 * 1000, activity::isFinishing);
        return activity;
    }
}
