package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.bralefen.entry.EntryManager;
import com.bralefen.network.TestServer;
import com.bralefen.plugin.R;
import com.bralefen.views.live.LiveLoadingView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Watching as a viewer reaches it: EntryManager opens CycleLivePlayerActivity with only the live's id; the screen
 * asks the server for the live (/feed/getFeed), plays the sn the server gives, and shows its end state for a live
 * the server no longer has.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {

    private static TestServer sServer;

    private ActivityController<CycleLivePlayerActivity> mController;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = TestServer.startAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        sServer.reset();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void liveIdIsFetchedAndItsSnPlays() throws Exception {
        sServer.answer("/feed/getFeed", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"type\":1,"
                + "\"feed\":{\"relateid\":\"123\",\"sn\":\"sn_from_server\",\"watches\":7,\"praises\":3},"
                + "\"author\":{\"uid\":\"2001\",\"nickname\":\"主播\"}}}");
        CycleLivePlayerActivity activity = open("123");
        LiveLoadingView loading = (LiveLoadingView) activity.findViewById(R.id.loading_view);
        assertTrue(loading.isLoading());

        assertTrue(waitFor(() -> !loading.isLoading()));
        assertEquals("123", sServer.last("/feed/getFeed").params.get("relateid"));
        assertTrue(waitFor(() -> sServer.count("/feed/livePlay") == 1));
        assertEquals("123", sServer.last("/feed/livePlay").params.get("liveid"));
        assertEquals(View.GONE, activity.findViewById(R.id.finish_view).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void liveTheServerNoLongerHasShowsTheEnd() throws Exception {
        // 1506: the live does not exist (any more)
        sServer.answer("/feed/getFeed", 200, "{\"errno\":1506,\"errmsg\":\"直播不存在\",\"data\":{}}");
        CycleLivePlayerActivity activity = open("124");
        View finish = activity.findViewById(R.id.finish_view);

        assertTrue(waitFor(() -> finish.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.live_finish_view_error).getVisibility());
        Thread.sleep(200);
        assertEquals(0, sServer.count("/feed/livePlay"));
    }

    // the screen's delays run on the looper's clock and the answers on worker threads: move both on, for at most 5 s
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return done.call();
    }

    // as EntryActivity hands a player action on
    private CycleLivePlayerActivity open(String liveId) {
        Activity entry = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("liveId", liveId);
        assertTrue(EntryManager.dispatch(entry, EntryManager.ACTION_LIVE_PLAYER, args));
        Intent intent = shadowOf(entry).getNextStartedActivity();
        mController = Robolectric.buildActivity(CycleLivePlayerActivity.class, intent).setup();
        return mController.get();
    }
}
