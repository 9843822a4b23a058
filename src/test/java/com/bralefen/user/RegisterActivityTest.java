package com.bralefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.bralefen.TestHelper;
import com.bralefen.network.TestServer;
import com.bralefen.plugin.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Input checks of the register screen (ValidateUtils as RegisterActivity uses them) before it asks a local
 * server for the SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static TestServer server;

    private RegisterActivity activity;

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
        server.answer("/user/getCode", 200, TestServer.OK);
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void validInputAsksForTheCodeAndOpensTheCodeScreen() throws Exception {
        enter("13912345678", "a1b2c3");
        TestHelper.idleUntil(5000, () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(1, server.count("/user/getCode"));
        assertEquals("13912345678", server.last("/user/getCode").params.get("mobile"));
        assertEquals("reg", server.last("/user/getCode").params.get("type"));
        assertEquals(View.GONE, activity.findViewById(R.id.pwd_safey_tv).getVisibility());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ValidateCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13912345678", next.getStringExtra("mobile"));
        assertEquals("a1b2c3", next.getStringExtra("password"));
    }

    @Test
    public void invalidInputIsStoppedOnTheScreen() throws Exception {
        View safety = activity.findViewById(R.id.pwd_safey_tv);

        enter("12912345678", "a1b2c3");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        enter("1391234567", "a1b2c3");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        enter("13912345678", "a1b2c");
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
        enter("13912345678", "a1b2c3d4e5f6g7h8i");
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());

        for (String weak : new String[]{"888888", "123456", "fedcba"}) {
            safety.setVisibility(View.GONE);
            enter("13912345678", weak);
            assertEquals(weak, View.VISIBLE, safety.getVisibility());
        }

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        enter("13912345678", "a1b2c3");
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());

        TestHelper.idleFor(200);
        assertEquals(0, server.count("/user/getCode"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void enter(String mobile, String pwd) {
        ((EditText) activity.findViewById(R.id.mobile_et)).setText(mobile);
        ((EditText) activity.findViewById(R.id.pwd_et)).setText(pwd);
        activity.findViewById(R.id.next_btn).performClick();
    }
}
