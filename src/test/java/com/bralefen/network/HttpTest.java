/*
 * Tests the app's HTTP layer end to end against a TestServer on 127.0.0.1. Each test sets the
 * server's answer for a path, triggers a real caller (UserUtils, BlackManager or GiftListManager),
 * and runs the main looper until a callback or an EventBus event arrives. It then checks both the
 * request the server recorded and the result. The server starts once per class, and the app is
 * pointed at it through a system property. setUp clears the server's state, signs in a fixed user
 * id and token, and registers the subscriber that collects UserBean events.
 */
package com.bralefen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.bralefen.TestHelper;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.detail.Comment.GiftListManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.engine.http.adapter.HttpCallBack;
import com.engine.utils.HttpEncryptUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The HTTP layer against {@link TestServer} on 127.0.0.1, through the first commit's callers.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private static final String TOKEN = "tok-1";

    private static TestServer server;

    /**
     * Shared with the subscriber, which appends during EventBus delivery while the test thread
     * reads.
     */
    private final List<UserBean> events = Collections.synchronizedList(new ArrayList<UserBean>());
    private final UserBeanSubscriber subscriber = new UserBeanSubscriber(events);

    @BeforeClass
    public static void startServer() throws Exception {
        // Sets HttpConstant.KEY_SERVER before any test builds a URL, so the app's URLs point at
        // this server.
        server = TestServer.startAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property stops later test classes from using the address of the stopped
        // server.
        System.clearProperty(HttpConstant.KEY_SERVER);
    }

    @Before
    public void setUp() {
        // Drops the answers, holds and recorded requests left by the previous test.
        server.reset();
        UserUtils.setUserId("1000");
        UserUtils.setUserToken(TOKEN);
        // Registered for each test and unregistered in tearDown, so events from one test do not
        // land in another test's list.
        EventBusManager.register(subscriber);
    }

    @After
    public void tearDown() {
        EventBusManager.unregister(subscriber);
    }

    @Test
    public void getUserReachesServerWithParamsAndAnswerArrivesAsBeanOnMainThread() throws Exception {
        // The GetUser URL is built from the system property, so it carries this server's port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/user/getUser", HttpConstant.Login.GetUser);
        server.answer("/user/getUser", 200, "{\"errno\":0,\"errmsg\":\"\",\"time\":1500000000,"
                + "\"data\":{\"uid\":\"42\",\"nickname\":\"小明\",\"followers\":7,\"verified\":true}}");
        final List<AuchorBean> beans = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        UserUtils.getInstance().getUser("42", new HttpCallBack<AuchorBean>(AuchorBean.class) {
            @Override
            public void onSuccess(ResponseInfo<AuchorBean> responseInfo) {
                // Records whether the callback ran on the main looper; the test asserts that it
                // did.
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
                beans.add(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                beans.add(null);
            }
        });
        // waitFor idles the main looper, where the callback is delivered.
        waitFor(beans);

        TestServer.Request request = server.last();
        assertEquals("POST", request.method);
        assertEquals("/user/getUser", request.path);
        assertEquals("42", request.params.get("uid"));
        // getUser sends uid and the signed-in token as POST form parameters.
        assertEquals(TOKEN, request.params.get("token"));
        AuchorBean bean = beans.get(0);
        assertNotNull(bean);
        assertEquals("42", bean.uid);
        assertEquals("小明", bean.nickname);
        assertEquals(7, bean.followers);
        assertTrue(bean.verified);
        // time is read from the top level of the answer, outside data.
        assertEquals(1500000000L, bean.time);
        assertEquals(Boolean.TRUE, onMain.get(0));
    }

    @Test
    public void blackListGetCarriesTokenInQueryAndFillsLocalList() throws Exception {
        server.answer("/user/blackList", 200, "{\"errno\":0,\"errmsg\":\"\","
                + "\"data\":{\"users\":[{\"uid\":\"501\"},{\"uid\":\"502\"}]}}");
        BlackManager.getInstance().updateDatabaseBlackList();
        // BlackManager reports only through an EventBus UserBean, so the test waits on events.
        waitFor(events);

        TestServer.Request request = server.last();
        assertEquals("GET", request.method);
        assertEquals("/user/blackList", request.path);
        // blackList is a GET, so the token is taken from the query string.
        assertEquals(TOKEN, request.params.get("token"));
        assertEquals(27, events.get(0).type);
        assertTrue(BlackManager.getInstance().isUserBlackedByMeFromLocal("501"));
        assertTrue(BlackManager.getInstance().isUserBlackedByMeFromLocal("502"));
    }

    @Test
    public void nonZeroErrnoEndsInOnFailureWithServersErrno() throws Exception {
        // The status is 200 but errno is 1121: the HTTP call succeeds, yet the caller takes the
        // failure path and passes the server's errno on.
        server.answer("/user/blackUser", 200, "{\"errno\":1121,\"errmsg\":\"too many\",\"data\":{}}");
        BlackManager.getInstance().blackUser("601");
        waitFor(events);

        assertEquals("601", server.last().params.get("uid"));
        UserBean event = events.get(0);
        assertEquals(28, event.type);
        assertEquals("601", event.mUserId);
        assertEquals(1121, event.errno);
        // The toast for errno 1121 differs from the generic failure toast checked in the next
        // test.
        assertEquals("亲，你拉黑的用户已超过限制", ShadowToast.getTextOfLatestToast());
        // A rejected block adds nothing to the local list.
        assertFalse(BlackManager.getInstance().isUserBlackedByMeFromLocal("601"));
    }

    @Test
    public void httpErrorAndUnreachableServerEndInOnFailureWithMinusOne() throws Exception {
        // A 500 status ends with errno -1 even though the body claims errno 0.
        server.answer("/user/blackUser", 500, "{\"errno\":0}");
        BlackManager.getInstance().blackUser("701");
        waitFor(events);
        assertEquals(-1, events.get(0).errno);
        assertEquals("拉黑失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        events.clear();
        // The port is kept so the server can come back on it, because the app's URLs still carry
        // this port.
        int port = server.getPort();
        server.stop();
        try {
            BlackManager.getInstance().blackUser("702");
            waitFor(events);
        } finally {
            // Restarted in finally so later tests have a server even if waiting fails; setUp's
            // reset then works on the new instance.
            server = TestServer.start(port);
        }
        assertEquals("702", events.get(0).mUserId);
        assertEquals(-1, events.get(0).errno);
        assertEquals("拉黑失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // Neither failed call adds a user locally.
        assertFalse(BlackManager.getInstance().isUserBlackedByMeFromLocal("701"));
        assertFalse(BlackManager.getInstance().isUserBlackedByMeFromLocal("702"));
    }

    @Test
    public void logoutCancelsRunningRequestWithoutAnyCallback() throws Exception {
        // The hold keeps this request open until release is counted down, so logout happens while
        // it is in flight.
        CountDownLatch release = server.hold("/user/getUser");
        server.answer("/user/getUser", 200, "{\"errno\":0,\"data\":{\"uid\":\"43\"}}");
        final List<String> calls = new ArrayList<>();
        UserUtils.getInstance().getUser("43", new HttpCallBack<AuchorBean>(AuchorBean.class) {
            @Override
            public void onSuccess(ResponseInfo<AuchorBean> responseInfo) {
                calls.add("success");
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                calls.add("failure " + errno);
            }
        });
        // Waits until the server has the request, so it is known to be running when loginOut is
        // called.
        assertTrue(server.awaitRequests(1));
        UserUtils.getInstance().loginOut(0);
        // Lets the server send its answer after logout; that answer must not reach the callback.
        release.countDown();

        // Idles for one second so that a late callback would have time to arrive in calls.
        TestHelper.idleFor(1000);
        assertEquals(new ArrayList<String>(), calls);
    }

    @Test
    public void encryptedGiftListRequestAndAnswerRoundTrip() throws Exception {
        // The body is encrypted with the same helper the app uses to decrypt.
        server.encryptedAnswer("/wallet/getGiftList", "{\"errno\":0,\"errmsg\":\"\","
                + "\"data\":{\"gift_list\":[{\"giftid\":\"g1\",\"giftname\":\"玫瑰\",\"amount\":10}]}}");
        final List<List<GiftBean>> lists = new ArrayList<>();
        GiftListManager.getInstance().updateGiftList(new GiftListManager.GetListCallBack() {
            @Override
            public void cached(List<GiftBean> cacheList) {
            }

            @Override
            public void success(List<GiftBean> serveList, boolean needCache) {
                lists.add(serveList);
            }

            @Override
            public void failed() {
                lists.add(null);
            }
        });
        waitFor(lists);

        TestServer.Request request = server.last();
        assertEquals("/wallet/getGiftList", request.path);
        // The encrypted request carries a single parameter, data, holding the whole payload.
        assertEquals(1, request.params.size());
        // Decrypting data gives JSON with platform, version and token.
        JSONObject sent = new JSONObject(HttpEncryptUtils.decryptWithBase64AndAES(request.params.get("data")));
        assertEquals("1", sent.getString("platform"));
        assertEquals("1", sent.getString("version"));
        assertEquals(TOKEN, sent.getString("token"));
        assertNotNull(lists.get(0));
        assertEquals(1, lists.get(0).size());
        GiftBean rose = lists.get(0).get(0);
        assertEquals("g1", rose.giftid);
        assertEquals("玫瑰", rose.giftname);
        assertEquals(10, rose.amount);
        // The raw encrypted answer, as sent, is stored in preferences under p_k_g_l.
        assertEquals(server.lastAnswer(), PreferenceManager.getString("p_k_g_l"));
    }

    /**
     * Runs the main looper until the list has an element, for at most 5 seconds.
     */
    private static void waitFor(List<?> list) throws Exception {
        assertTrue("no answer within 5 s", TestHelper.idleUntil(5000, () -> !list.isEmpty()));
    }

    /**
     * Collects each UserBean event posted while it is registered into the shared list.
     */
    public static class UserBeanSubscriber {
        private final List<UserBean> mEvents;

        UserBeanSubscriber(List<UserBean> events) {
            mEvents = events;
        }

        public void onEvent(UserBean bean) {
            mEvents.add(bean);
        }
    }
}
