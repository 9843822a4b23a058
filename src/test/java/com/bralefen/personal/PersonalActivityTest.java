package com.bralefen.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bralefen.TestHelper;
import com.bralefen.network.TestServer;
import com.bralefen.plugin.R;
import com.bralefen.views.TopBarView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The user's page as the rank lists open it (extra "userid"): the user is asked of a local server through
 * UserUtils and shown; a refused request says why, and a page without a user closes without asking.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    private static TestServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestServer.startAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        server.reset();
    }

    @Test
    public void showsTheUserTheServerSent() throws Exception {
        server.answer("/user/getUser", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"uid\":\"2001\","
                + "\"nickname\":\"Bob\",\"signature\":\"hello there\",\"location\":\"北京\","
                + "\"followings\":12,\"followers\":34}}");

        PersonalActivity activity = open("2001");
        TextView nickname = (TextView) activity.findViewById(R.id.personal_nickname_tv);
        assertTrue(TestHelper.idleUntil(5000, () -> "Bob".equals(nickname.getText().toString())));

        assertEquals("2001", server.last("/user/getUser").params.get("uid"));
        assertEquals("Bob", ((TopBarView) activity.findViewById(R.id.personal_top_bar)).mCenter.getText().toString());
        assertEquals("花椒号：2001", text(activity, R.id.personal_uid_tv));
        assertEquals("hello there", text(activity, R.id.personal_signature_tv));
        assertEquals("北京", text(activity, R.id.personal_location_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.personal_location_tv).getVisibility());
        assertEquals("关注 12", text(activity, R.id.personal_focus_num_tv));
        assertEquals("粉丝 34", text(activity, R.id.personal_fans_num_tv));
    }

    @Test
    public void refusedUserSaysWhyAndNoUserClosesThePage() throws Exception {
        server.answer("/user/getUser", 200, "{\"errno\":1105,\"errmsg\":\"该用户已被封禁\",\"data\":{}}");
        PersonalActivity activity = open("2002");
        TestHelper.waitForToast("该用户已被封禁");
        assertEquals("", text(activity, R.id.personal_nickname_tv));

        PersonalActivity empty = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        TestHelper.idleFor(200);
        assertEquals(1, server.count("/user/getUser"));
    }

    private static PersonalActivity open(String uid) {
        Intent intent = new Intent().putExtra("userid", uid);
        return Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
    }

    private static String text(PersonalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
