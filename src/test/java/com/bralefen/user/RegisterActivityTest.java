package com.bralefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bralefen.network.HttpConstant;
import com.bralefen.plugin.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Input checks of the register screen (ValidateUtils as RegisterActivity uses them) before it asks a local
 * server for the SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static HttpServer server;
    /** bodies of the requests for an SMS code */
    private static final List<String> codeRequests = new CopyOnWriteArrayList<String>();

    private RegisterActivity activity;

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/user/getCode", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                codeRequests.add(URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
                byte[] bytes = "{\"errno\":0,\"errmsg\":\"\",\"data\":{}}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.setProperty(HttpConstant.KEY_SERVER, "127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        codeRequests.clear();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void validInputAsksForTheCodeAndOpensTheCodeScreen() throws Exception {
        enter("13912345678", "a1b2c3");
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(1, codeRequests.size());
        assertTrue(codeRequests.get(0), codeRequests.get(0).contains("mobile=13912345678"));
        assertTrue(codeRequests.get(0), codeRequests.get(0).contains("type=reg"));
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

        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, codeRequests.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void enter(String mobile, String pwd) {
        ((EditText) activity.findViewById(R.id.mobile_et)).setText(mobile);
        ((EditText) activity.findViewById(R.id.pwd_et)).setText(pwd);
        activity.findViewById(R.id.next_btn).performClick();
    }
}
