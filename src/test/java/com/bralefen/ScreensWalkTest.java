/*
 * Drives the plugin's screens in Robolectric against one local app server that all the tests
 * share, entering each screen through EntryActivity as a host would. Each test first builds the
 * server state it needs through TestHelper.call: a token, a started or stopped live, a reply. It
 * then enters a screen with enter, which waits for EntryActivity to finish and builds the activity
 * it started. Every touch goes through touch, which first calls assertOnScreen, so a control that
 * is hidden, has no size or is clipped fails the test instead of being clicked directly.
 */
package com.bralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.bralefen.entry.EntryActivity;
import com.bralefen.entry.EntryManager;
import com.bralefen.live.LiveActivity;
import com.bralefen.plugin.R;
import com.bralefen.ranklist.hostranks.HostRankListFragmentsActivity;
import com.bralefen.replay.CommentActivity;
import com.bralefen.stub.chat.ChatServer;
import com.bralefen.stub.server.AppServer;
import com.qihoo.livecloud.LiveCloudRecorder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A user's ways in by touch on a phone of 360 by 740 dp, drawn with native graphics: the host starts EntryActivity,
 * which signs in and opens the player; from there the comment bar and its emoji panel, the gift panel and its
 * recharge dialog, the share menu, the host's profile, the rank list, and the end view once the host stops; and
 * the broadcast: PrepareActivity's start, LiveActivity's comments, its close with the confirm dialog and its end view;
 * and the replay: its play control, share menu, comment page and close. Each control touched or looked for is shown with a
 * size inside its window, and a touch at its centre, dispatched to the window, does what the control is for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreensWalkTest {

    private static AppServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before all tests, with a ChatServer handed to the app server.
        sServer = TestHelper.startAppServer(new ChatServer()).routeFixedHosts();
    }

    @Test
    public void theControlsOfThePlayerAreReachedByTouch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = TestHelper.user(sServer, "host").getString("token");
        // The live id from the start reply is the one the player is later asked to open; the
        // replay test starts its own live with a different sn.
        String liveId = TestHelper.call(sServer, "/live/start", "token", token, "sn", "sn_walk")
                .getJSONObject("live").getString("liveid");
        Bundle args = new Bundle();
        args.putString("liveId", liveId);
        Activity player = enter(EntryManager.ACTION_LIVE_PLAYER, args);
        View loading = player.findViewById(R.id.loading_view);
        // The controls are checked only after the loading view hides, since before that they may
        // not yet be shown.
        assertTrue(TestHelper.runUntil(() -> !loading.isShown()));
        assertOnScreen(player.findViewById(R.id.btn_close));

        touch(player.findViewById(R.id.btn_comment));
        assertOnScreen(player.findViewById(R.id.edit));
        assertOnScreen(player.findViewById(R.id.btn_send));
        touch(player.findViewById(R.id.btn_face));
        // The emoji pager appears after the touch is handled, so the test waits for it before
        // checking its bounds.
        assertTrue(TestHelper.runUntil(() -> player.findViewById(R.id.emoji_pager).isShown()));
        assertOnScreen(player.findViewById(R.id.emoji_pager));
        // Touching the blank area closes the comment bar; the comment button showing again is the
        // sign that it closed, and later steps wait on the same sign.
        touch(player.findViewById(R.id.blank));
        View comment = player.findViewById(R.id.btn_comment);
        assertTrue(TestHelper.runUntil(comment::isShown));

        touch(player.findViewById(R.id.btn_present_gift));
        assertTrue(TestHelper.runUntil(() -> player.findViewById(R.id.gift_view).isShown()));
        // a gift chosen and sent without money: the dialog offers a recharge
        touch(player.findViewById(R.id.img_gift));
        touch(player.findViewById(R.id.tv_send));
        // getLatestDialog gives the most recently shown dialog, so it must be read right after the
        // send touch.
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertTrue(recharge.isShowing());
        touch(recharge.findViewById(R.id.dlg_cancle));
        assertFalse(recharge.isShowing());
        // Back closes the gift panel; the wait on the comment button confirms the player is back
        // to its normal controls.
        player.onBackPressed();
        assertTrue(TestHelper.runUntil(comment::isShown));

        touchOpensTheShareMenu(player.findViewById(R.id.btn_share));

        touch(player.findViewById(R.id.img_icon));
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(profile.isShowing());
        profile.dismiss();

        touch(player.findViewById(R.id.income_view));
        // getNextStartedActivity takes the queued intent off the application's list, so each
        // started screen is read only once.
        Intent ranks = shadowOf(app).getNextStartedActivity();
        assertNotNull(ranks);
        assertEquals(HostRankListFragmentsActivity.class.getName(), ranks.getComponent().getClassName());

        // the host ends the live: the end view's close word leaves the player
        TestHelper.call(sServer, "/live/stop", "token", token, "liveid", liveId, "duration", "60");
        // The end view appears only after the player learns the live has stopped, which happens
        // asynchronously, hence the wait.
        View close = player.findViewById(R.id.finish_close);
        assertTrue(TestHelper.runUntil(close::isShown));
        touch(close);
        assertTrue(player.isFinishing());
    }

    @Test
    public void theControlsOfTheBroadcastAreReachedByTouch() throws Exception {
        // Registers a front-facing camera at index 0 with ShadowCamera, so camera queries made
        // while preparing see one front camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity prepare = enter(EntryManager.ACTION_LIVE_RECORDER, new Bundle());
        // Gives the prepare screen 300 ms of idle time before its begin button is touched.
        TestHelper.idleFor(300);

        touch(prepare.findViewById(R.id.btn_begin_live));
        // Robolectric only records the start; the broadcast screen is built here from the intent
        // that the prepare screen queued.
        Activity live = Robolectric.buildActivity(LiveActivity.class,
                shadowOf(prepare).getNextStartedActivity()).setup().get();
        View comments = live.findViewById(R.id.play_comment_listview);
        assertTrue(TestHelper.runUntil(comments::isShown));
        assertOnScreen(comments);
        touch(live.findViewById(R.id.btn_close_top));
        // Closing from the top asks for confirmation; only after the OK button is pressed does the
        // end view with its close control appear.
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok));
        View close = live.findViewById(R.id.finish_close);
        assertTrue(TestHelper.runUntil(close::isShown));
        touch(close);
        assertTrue(live.isFinishing());
        LiveCloudRecorder.staticCreate().release();
    }

    @Test
    public void theControlsOfTheReplayAreReachedByTouch() throws Exception {
        String token = TestHelper.user(sServer, "host").getString("token");
        String liveId = TestHelper.call(sServer, "/live/start", "token", token, "sn", "sn_replay")
                .getJSONObject("live").getString("liveid");
        // Stopping with duration 95 sets the replay's length to 95 seconds; the seek bar counts in
        // milliseconds, so the wait below looks for a max of 95 * 1000 = 95000.
        TestHelper.call(sServer, "/live/stop", "token", token, "liveid", liveId, "duration", "95");
        // A reply whose pid is the live id gives the comment page something to list.
        TestHelper.call(sServer, "/reply/sendReply", "token", token, "pid", liveId, "content", "好看");
        Bundle args = new Bundle();
        args.putString("replayId", liveId);
        Activity replay = enter(EntryManager.ACTION_LIVE_REPLAY, args);
        SeekBar progress = (SeekBar) replay.findViewById(R.id.replay_progress);
        // The max reaches 95000 only once the replay's details have loaded.
        assertTrue(TestHelper.runUntil(() -> progress.getMax() == 95 * 1000));
        assertOnScreen(progress);
        assertOnScreen(replay.findViewById(R.id.replay_seek));

        touchOpensTheShareMenu(replay.findViewById(R.id.replay_forward));

        touch(replay.findViewById(R.id.replay_comment));
        Intent comments = shadowOf(replay).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comment page is built on its own while the replay stays alive, so the replay's close
        // button can still be touched afterwards.
        Activity page = Robolectric.buildActivity(CommentActivity.class, comments).setup().get();
        View list = page.findViewById(R.id.replay_comment_list);
        assertTrue(TestHelper.runUntil(list::isShown));
        assertOnScreen(list);
        assertOnScreen(page.findViewById(R.id.edit));
        assertOnScreen(page.findViewById(R.id.btn_send));

        touch(replay.findViewById(R.id.replay_close));
        assertTrue(replay.isFinishing());
    }

    /** the host starts EntryActivity with the action and args; returns the screen it opens once signed in */
    private static Activity enter(String action, Bundle args) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, EntryActivity.class);
        intent.putExtra(EntryActivity.KEY_CHANNEL, "host");
        intent.putExtra(EntryActivity.KEY_UID, "walker");
        intent.putExtra(EntryActivity.KEY_NICK_NAME, "walker");
        intent.putExtra(EntryActivity.KEY_TOKEN, "host-token");
        intent.putExtra(EntryActivity.KEY_ACTION, action);
        intent.putExtra(EntryActivity.KEY_ARGS, args);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        // EntryActivity finishes once it has signed in and started the next screen; the test
        // allows up to 10 seconds for this.
        assertTrue(TestHelper.idleUntil(10 * 1000, entry::isFinishing));
        // The next screen is read from the application's queue.
        Intent next = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** touches the button: the share menu shows with its channels on the screen; then closes it */
    private static void touchOpensTheShareMenu(View button) {
        touch(button);
        // The share menu is a PopupWindow rather than a dialog, so it is read from the
        // application's latest popup.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        assertOnScreen(share.getContentView().findViewById(R.id.btn_share_wx));
        share.dismiss();
    }

    /** the view is shown, has a size and lies wholly inside its window */
    private static void assertOnScreen(View view) {
        // getResourceEntryName needs the view to have a resource id; every view checked here was
        // found by id.
        String name = view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        // Location and size are compared in the same window pixels: in a window 1080 wide, a view
        // at x 1000 with width 100 ends at 1100 and fails.
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
    }

    /**
     * touches the view at its centre as a finger would: down and up, dispatched to its window; the clock moves on
     * past the pressed state, after which a list performs its item's click
     */
    private static void touch(View view) {
        assertOnScreen(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        // For a view at (40, 600) of size 100 by 48, the touch lands at (90, 624).
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Events go to the root view, so the window's own touch routing picks the receiver; a
        // control covered by another view would not get the touch.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event shares the down time and is stamped 50 ms later, a short tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // On the up event a view posts its click rather than running it at once; idling the main
        // looper runs that click before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }
}
