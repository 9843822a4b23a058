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
import com.bralefen.network.TestServer;
import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * The profile card of the live screens, opened for a tapped user as the player does: it shows the name it was
 * given at once and then the user a local server sent; its black-list button asks for a confirmation, blacks
 * the user on the server and, on the next opening, takes the user off the list again.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileDialogTest {

    private static TestServer server;

    private Activity activity;
    private DialogUserProfileManager manager;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestServer.startAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // each test has a fresh data dir: the database and the black list holding it start again
        TestHelper.clearStatic(DbManager.class, "mDbManager");
        TestHelper.clearStatic(BlackManager.class, "instance");
        server.reset();
        server.answerOthers(TestServer.OK);
        server.answer("/user/getUser", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"uid\":\"2001\","
                + "\"nickname\":\"Bobby\",\"signature\":\"hello there\",\"gender\":\"F\",\"location\":\"上海\","
                + "\"followings\":5,\"followers\":34,\"followed\":false,\"level\":3}}");
        UserUtils.setUserId("500");
        UserUtils.setUserToken("tok-500");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new DialogUserProfileManager(activity);
        manager.setFromWhere(DialogUserProfileManager.FROM_LIVING);
    }

    @Test
    public void showsTheTappedUserFromTheServer() throws Exception {
        manager.showDialogForUserLookAtUser("2001", "Bob");
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("Bob", text(card, R.id.username_tv));
        assertEquals("花椒号：2001", text(card, R.id.tv_user_id));
        assertEquals("粉丝 0", text(card, R.id.fans_num_tv));

        assertTrue(TestHelper.idleUntil(5000, () -> "Bobby".equals(text(card, R.id.username_tv))));
        assertEquals("2001", server.last("/user/getUser").params.get("uid"));
        assertEquals("hello there", text(card, R.id.signature_tv));
        assertEquals("上海", text(card, R.id.host_location_tv));
        assertEquals("关注 5", text(card, R.id.tv_focus_num));
        assertEquals("粉丝 34", text(card, R.id.fans_num_tv));
        assertEquals(android.view.View.VISIBLE, card.findViewById(R.id.img_sex).getVisibility());
    }

    @Test
    public void blackListButtonBlacksTheUserOnTheServerAndTakesItOffAgain() throws Exception {
        manager.showDialogForUserLookAtUser("2001", "Bob");
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("拉黑", text(card, R.id.black_tv));

        card.findViewById(R.id.black_tv).performClick();
        assertFalse(card.isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CustomDialog && confirm.isShowing());
        confirm.findViewById(R.id.dlg_ok).performClick();
        TestHelper.waitForToast("拉黑成功");
        assertEquals("2001", server.last("/user/blackUser").params.get("uid"));
        assertEquals("tok-500", server.last("/user/blackUser").params.get("token"));

        manager.showDialogForUserLookAtUser("2001", "Bob");
        assertTrue(card.isShowing());
        assertEquals("已拉黑", text(card, R.id.black_tv));
        card.findViewById(R.id.black_tv).performClick();
        TestHelper.waitForToast("移出黑名单成功");
        assertEquals("2001", server.last("/user/blackCancelUser").params.get("uid"));
        assertFalse(BlackManager.getInstance().isUserBlackedByMeFromSet("2001"));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
