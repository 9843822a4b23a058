package com.bralefen.dialog.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.bralefen.TestHelper;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.manager.DbManager;
import com.bralefen.plugin.R;
import com.bralefen.stub.server.AppServer;
import com.bralefen.user.UserUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile card of the live screens, opened for a tapped user as the player does: it shows the name it was
 * given at once and then the user the server sent; its follow button follows the user on the server, which
 * raises the fans shown; its black-list button asks for a confirmation, blacks the user on the server and, on
 * the next opening, takes the user off the list again.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileDialogTest {

    /**
     * Started once for the class, so users made in one test stay on the server for the next ones.
     */
    private static AppServer server;
    /**
     * Counts users made so far: each test's user gets a new name ("bob1", "bob2", ...) and no
     * follow or black entry from an earlier test carries over.
     */
    private static int users;

    private JSONObject bob;
    private DialogUserProfileManager manager;
    private Dialog card;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestHelper.startAppServer(null);
    }

    @Before
    public void setUp() throws Exception {
        // each test has a fresh data dir: the database and the black list holding it start again
        TestHelper.clearStatic(DbManager.class, "mDbManager");
        // Also cleared, so the local black set does not keep a user blacked in an earlier test.
        TestHelper.clearStatic(BlackManager.class, "instance");
        TestHelper.signIn("viewer");
        // a user of its own for each test, who follows the viewer
        bob = TestHelper.user(server, "bob" + ++users);
        // Because Bob follows the viewer, his card shows one follow and no fans until the viewer
        // follows back.
        TestHelper.call(server, "/user/followUser", "token", bob.getString("token"), "uid", UserUtils.getUserId());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new DialogUserProfileManager(activity);
        manager.setFromWhere(DialogUserProfileManager.FROM_LIVING);
        manager.showDialogForUserLookAtUser(bob.getString("uid"), "Bob");
        // The manager reuses this Dialog: the second opening shows the same object again.
        card = ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheTappedUserFromTheServerAndAFollowRaisesItsFans() throws Exception {
        assertTrue(card.isShowing());
        // The name passed in shows before the server answers. The id line is built from the uid
        // alone.
        assertEquals("Bob", text(R.id.username_tv));
        assertEquals("花椒号：" + bob.getString("uid"), text(R.id.tv_user_id));
        String nickname = bob.getString("nickname");
        // The server's user replaces the name given at opening. The counts below are only checked
        // after this.
        assertTrue(TestHelper.idleUntil(5000, () -> nickname.equals(text(R.id.username_tv))));
        assertEquals("关注 1", text(R.id.tv_focus_num));
        assertEquals("粉丝 0", text(R.id.fans_num_tv));

        card.findViewById(R.id.user_follow_tv).performClick();
        assertTrue(TestHelper.idleUntil(5000, () -> "已关注".equals(text(R.id.user_follow_tv))));
        // Fans go from 0 to 1 on the card once the follow succeeds.
        assertEquals("粉丝 1", text(R.id.fans_num_tv));
        // the server counts the fan: the user as it sends it now
        JSONObject user = TestHelper.call(server, "/user/getUser", "uid", bob.getString("uid"),
                "token", UserUtils.getUserToken());
        assertEquals(1, user.getInt("followers"));
        assertTrue(user.getBoolean("followed"));
    }

    // the user has blacked the viewer: the follow is refused (1136) and said so
    @Test
    public void followOfAUserWhoBlackedTheViewerIsRefused() throws Exception {
        TestHelper.call(server, "/user/blackUser", "token", bob.getString("token"), "uid", UserUtils.getUserId());
        // Waits for the server's user to load before tapping follow, so the click acts on the
        // loaded card.
        assertTrue(TestHelper.idleUntil(5000, () -> bob.getString("nickname").equals(text(R.id.username_tv))));
        card.findViewById(R.id.user_follow_tv).performClick();
        TestHelper.waitForToast("已经被对方拉黑");
        // A refused follow leaves the fans count and the button text unchanged.
        assertEquals("粉丝 0", text(R.id.fans_num_tv));
        assertEquals("关注", text(R.id.user_follow_tv));
    }

    @Test
    public void blackListButtonBlacksTheUserOnTheServerAndTakesItOffAgain() throws Exception {
        assertEquals("拉黑", text(R.id.black_tv));
        card.findViewById(R.id.black_tv).performClick();
        // The card closes before the confirmation opens, so the latest dialog is the confirmation.
        assertFalse(card.isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CustomDialog && confirm.isShowing());
        confirm.findViewById(R.id.dlg_ok).performClick();
        TestHelper.waitForToast("拉黑成功");
        // The viewer's server list holds only Bob, so he is its first entry.
        assertEquals(bob.getString("uid"), blackList().getJSONObject(0).getString("uid"));

        manager.showDialogForUserLookAtUser(bob.getString("uid"), "Bob");
        // The reopened card is the same dialog, now showing the user as blacked.
        assertTrue(card.isShowing());
        assertEquals("已拉黑", text(R.id.black_tv));
        card.findViewById(R.id.black_tv).performClick();
        TestHelper.waitForToast("移出黑名单成功");
        assertEquals(0, blackList().length());
        // Removal clears the local black set as well as the server's list.
        assertFalse(BlackManager.getInstance().isUserBlackedByMeFromSet(bob.getString("uid")));
    }

    private static JSONArray blackList() throws Exception {
        // The black list of whoever is signed in, read with the app's own token.
        return TestHelper.call(server, "/user/blackList", "token", UserUtils.getUserToken()).getJSONArray("users");
    }

    private String text(int id) {
        // Every id passed in must name a TextView, or the cast throws.
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
