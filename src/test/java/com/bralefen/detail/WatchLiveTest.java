/*
 * Tests the viewer's path into a live. One app server and one chat server are started once for the
 * whole class and shared by all tests. Each test opens the player with only a live id through
 * TestHelper.openPlayer. It then waits with runUntil, which advances the main looper and runs
 * started services until the server-driven state appears. The player's controller is torn down
 * after each test. The chat server counts members per live, so each live test starts its own live.
 */
package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bralefen.TestHelper;
import com.bralefen.entry.EntryManager;
import com.bralefen.plugin.R;
import com.bralefen.stub.chat.ChatServer;
import com.bralefen.stub.server.AppServer;
import com.bralefen.user.UserUtils;
import com.bralefen.views.live.LiveLoadingView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Watching as a viewer reaches it: EntryManager opens CycleLivePlayerActivity with only the live's id; the screen
 * asks the server for the live (/feed/getFeed), plays it, joins its chat room, and shows its end state once the
 * broadcaster stops it or for a live the server does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {

    /**
     * Static, so it lives across tests; its member counts are looked up by live id.
     */
    private static final ChatServer CHAT = new ChatServer();
    private static AppServer sServer;

    private ActivityController<CycleLivePlayerActivity> mController;

    @BeforeClass
    public static void startServer() throws Exception {
        // Also starts CHAT and points both the app and the app server at it.
        sServer = TestHelper.startAppServer(CHAT);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            // Runs the player through the rest of its lifecycle, so one test's screen is not left
            // running into the next.
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void liveIsFetchedPlayedAndItsStopShowsTheEnd() throws Exception {
        // The host acts through the server as another user's app would; the token then starts and
        // stops the live.
        String token = TestHelper.user(sServer, "host").getString("token");
        String liveId = TestHelper.call(sServer, "/live/start", "token", token, "sn", "sn_host")
                .getJSONObject("live").getString("liveid");
        CycleLivePlayerActivity activity = open(liveId);
        LiveLoadingView loading = (LiveLoadingView) activity.findViewById(R.id.loading_view);
        // Checked right after setup, before any server answer has been looped in.
        assertTrue(loading.isLoading());

        assertTrue(TestHelper.runUntil(() -> !loading.isLoading()));
        // /feed/livePlay told the room of the viewer; the screen joined the room
        assertTrue(TestHelper.runUntil(() -> CHAT.getMemberCount(liveId) == 1));
        // The server records room messages in order; the first one, type 10, is the one it sent
        // for the viewer's /feed/livePlay.
        assertTrue(sServer.getRoomMessages(liveId).get(0).contains("\"type\":10"));
        View finish = activity.findViewById(R.id.finish_view);
        assertEquals(View.GONE, finish.getVisibility());
        assertFalse(activity.isFinishing());

        // The host stops the live directly on the server; the player learns of it only through the
        // server or the room.
        TestHelper.call(sServer, "/live/stop", "token", token, "liveid", liveId, "duration", "60");
        assertTrue(TestHelper.runUntil(() -> finish.getVisibility() == View.VISIBLE));
        // the viewer may share the live from its end
        assertEquals(View.VISIBLE, activity.findViewById(R.id.finish_share_layout).getVisibility());
    }

    @Test
    public void viewerKickedByTheHostLeavesTheLive() throws Exception {
        // Signing in as "viewer" gives the app a uid, which the kick below names.
        TestHelper.signIn("viewer");
        String token = TestHelper.user(sServer, "kicking host").getString("token");
        String liveId = TestHelper.call(sServer, "/live/start", "token", token, "sn", "sn_kick")
                .getJSONObject("live").getString("liveid");
        CycleLivePlayerActivity activity = open(liveId);
        assertTrue(TestHelper.runUntil(() -> CHAT.getMemberCount(liveId) == 1));

        // The live id is also the chat room's id, so it goes in as rid.
        TestHelper.call(sServer, "/user/kickUser", "token", token, "rid", liveId, "uid", UserUtils.getUserId());
        assertTrue(TestHelper.runUntil(activity::isFinishing));
        assertEquals("你已被踢出聊天室！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveTheServerDoesNotHaveShowsTheEnd() throws Exception {
        // The server is shared by the class, so earlier tests' /feed/livePlay requests are counted
        // first and only the change is checked.
        int plays = Collections.frequency(sServer.getRequests(), "/feed/livePlay");
        CycleLivePlayerActivity activity = open("124");
        View finish = activity.findViewById(R.id.finish_view);

        assertTrue(TestHelper.runUntil(() -> finish.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.live_finish_view_error).getVisibility());
        // The sleep gives a late /feed/livePlay time to arrive before checking that none was sent
        // for a live the server does not have.
        Thread.sleep(200);
        assertEquals(plays, Collections.frequency(sServer.getRequests(), "/feed/livePlay"));
    }

    // as EntryActivity hands a player action on
    private CycleLivePlayerActivity open(String liveId) {
        mController = TestHelper.openPlayer(liveId);
        return mController.get();
    }
}
