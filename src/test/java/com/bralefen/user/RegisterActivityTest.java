package com.bralefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.bralefen.TestHelper;
import com.bralefen.manager.EventBusManager;
import com.bralefen.plugin.R;
import com.bralefen.stub.server.AppServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;

/**
 * Registering with a mobile, through the app-server stand-in: RegisterActivity checks the input (ValidateUtils) and
 * asks for the SMS code, ValidateCodeActivity registers with the code the user received.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static final String MOBILE = "13912345678";
    private static AppServer server;

    private RegisterActivity activity;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new AppServer().start().useAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // a fresh bus: one whose main-thread delivery was pending when the last test's looper was reset delivers no more
        TestHelper.clearStatic(EventBusManager.class, "sEventBus");
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    // the job: the code sent to the mobile registers a new user with it, who is then signed in
    @Test
    public void theSentCodeRegistersTheUser() throws Exception {
        ValidateCodeActivity validate = askForCode(MOBILE).get();
        enterCode(validate, server.getSentCode(MOBILE));

        assertTrue(TestHelper.idleUntil(5000, validate::isFinishing));
        JSONObject user = server.getUser("mobile", MOBILE);
        assertEquals(user.getString("uid"), UserUtils.getUserId());
        assertEquals(user.getString("token"), UserUtils.getUserToken());
    }

    // a wrong code: the user is told, stays on the code screen, and no account is made
    @Test
    public void aWrongCodeIsRefused() throws Exception {
        ValidateCodeActivity validate = askForCode("13700000000").get();
        enterCode(validate, "x" + server.getSentCode("13700000000"));

        TestHelper.waitForToast("验证码输入不正确");
        assertFalse(validate.isFinishing());
        assertNull(server.getUser("mobile", "13700000000"));
    }

    // the user leaves the code screen while the registration is on its way: its answer is still handled
    @Test
    public void registrationAnsweredWhileAwayIsHandled() throws Exception {
        ActivityController<ValidateCodeActivity> validate = askForCode("13512345678");
        enterCode(validate.get(), server.getSentCode("13512345678"));
        validate.pause().stop();

        assertTrue(TestHelper.idleUntil(5000, () -> server.getUser("mobile", "13512345678") != null));
        TestHelper.idleFor(300);
        validate.restart().resume();
        assertTrue(TestHelper.idleUntil(5000, validate.get()::isFinishing));
    }

    @Test
    public void invalidInputIsStoppedOnTheScreen() throws Exception {
        View safety = activity.findViewById(R.id.pwd_safey_tv);
        int asked = Collections.frequency(server.getRequests(), "/user/getCode");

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
        assertEquals(asked, Collections.frequency(server.getRequests(), "/user/getCode"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // the eye shows the password as text and hides it again, both with the text keyboard
    @Test
    public void eyeShowsAndHidesThePassword() {
        EditText pwd = (EditText) activity.findViewById(R.id.pwd_et);
        activity.findViewById(R.id.pwd_visible_iv).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        activity.findViewById(R.id.pwd_visible_iv).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
    }

    // valid input asks for the code, which opens the code screen on the mobile and password
    private ActivityController<ValidateCodeActivity> askForCode(String mobile) throws Exception {
        enter(mobile, "a1b2c3");
        TestHelper.waitForToast("验证码已发送");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ValidateCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.pwd_safey_tv).getVisibility());
        return Robolectric.buildActivity(ValidateCodeActivity.class, next).setup();
    }

    private static void enterCode(ValidateCodeActivity validate, String code) {
        ((EditText) validate.findViewById(R.id.code_et)).setText(code);
        validate.findViewById(R.id.goto_bralefen_btn).performClick();
    }

    private void enter(String mobile, String pwd) {
        ((EditText) activity.findViewById(R.id.mobile_et)).setText(mobile);
        ((EditText) activity.findViewById(R.id.pwd_et)).setText(pwd);
        activity.findViewById(R.id.next_btn).performClick();
    }
}
