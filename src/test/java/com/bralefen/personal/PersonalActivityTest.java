/*
 * Opens PersonalActivity with a "userid" extra under Robolectric, against an AppServer shared by
 * the class, and checks what the views show once the server answers. One test creates bob with one
 * follower and waits for the nickname before checking the other fields. The other checks the toast
 * for an unknown id, and that a page built without the extra finishes at once and sends no
 * request.
 */
package com.bralefen.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bralefen.TestHelper;
import com.bralefen.plugin.R;
import com.bralefen.stub.server.AppServer;
import com.bralefen.views.TopBarView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's page as the rank lists open it (extra "userid"): the user is asked of the server through UserUtils
 * and shown; a refused request says why, and a page without a user closes without asking.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    /**
     * Shared by both tests, so users and follows made in one remain on the server for the other.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestHelper.startAppServer(null);
    }

    @Test
    public void showsTheUserTheServerSent() throws Exception {
        // bob, followed by carol
        JSONObject bob = TestHelper.user(server, "bob");
        String carol = TestHelper.user(server, "carol").getString("token");
        // Carol follows bob, which is why bob's page shows 0 followed and 1 fan.
        TestHelper.call(server, "/user/followUser", "token", carol, "uid", bob.getString("uid"));

        PersonalActivity activity = open(bob.getString("uid"));
        String nickname = bob.getString("nickname");
        // The user is loaded asynchronously; the nickname appearing marks the point at which every
        // other field has been set.
        assertTrue(TestHelper.idleUntil(5000, () -> nickname.equals(text(activity, R.id.personal_nickname_tv))));

        assertEquals(nickname, ((TopBarView) activity.findViewById(R.id.personal_top_bar)).mCenter.getText().toString());
        assertEquals("花椒号：" + bob.getString("uid"), text(activity, R.id.personal_uid_tv));
        // the server has no location for bob
        assertEquals(View.GONE, activity.findViewById(R.id.personal_location_tv).getVisibility());
        assertEquals("关注 0", text(activity, R.id.personal_focus_num_tv));
        assertEquals("粉丝 1", text(activity, R.id.personal_fans_num_tv));
    }

    @Test
    public void unknownUserSaysWhyAndNoUserClosesThePage() throws Exception {
        // The server knows no user with id "1", so the page shows its refusal toast and leaves the
        // nickname empty.
        PersonalActivity activity = open("1");
        TestHelper.waitForToast("用户不存在");
        assertEquals("", text(activity, R.id.personal_nickname_tv));

        int asked = server.getRequests().size();
        PersonalActivity empty = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        TestHelper.idleFor(200);
        // The same request count after 200 ms shows that the page without an id asked the server
        // nothing.
        assertEquals(asked, server.getRequests().size());
    }

    private static PersonalActivity open(String uid) {
        Intent intent = new Intent().putExtra("userid", uid);
        return Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
    }

    private static String text(PersonalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
