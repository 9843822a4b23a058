package com.bralefen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alimon.lib.asocial.share.ShareListener;
import com.alimon.lib.asocial.share.ShareManager;
import com.bralefen.TestHelper;
import com.bralefen.stub.server.AppServer;
import com.bralefen.user.UserUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The share flow as PrepareActivity joins it: ShareOperation asks the server for the share text, builds the
 * content with ShareContentBuilder, opens ShareFunctionActivity, which hands it to ShareManager, and the
 * result comes back to the caller's ShareListener.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static AppServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = TestHelper.startAppServer(null);
    }

    @Before
    public void setUp() throws Exception {
        // ShareManager keeps the Application it was first built with; each test here has a new one
        TestHelper.clearStatic(ShareManager.class, "sInstance");
    }

    @Test
    public void sharesTheServersTextAndReportsSuccess() throws Exception {
        TestHelper.signIn("me");
        JSONObject author = TestHelper.user(sServer, "author");
        ShareInfo info = info(ShareManager.ShareChannel.WEIXIN, ShareInfo.FROM_LIVE, false);
        info.author = author.getString("uid");
        info.releateId = TestHelper.call(sServer, "/live/start", "token", author.getString("token"), "sn", "sn1",
                "content", "夜跑").getJSONObject("live").getString("liveid");
        Listener listener = new Listener();
        Activity activity = share(info, listener);

        // the text the server makes for the live, as another app asks it
        JSONObject text = TestHelper.call(sServer, "/other/getShareInfo", "author", info.author,
                "relateid", info.releateId, "type", "live", "towhere", "wx");
        Intent send = runShareScreen(activity);
        assertEquals(text.getString("title"), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text.getString("content") + " " + text.getString("url") + "?platform=android&reference=weixin"
                + "&userid=" + UserUtils.getUserId() + "&from=0", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Collections.singletonList("success:" + ShareOperation.TYPE_SOCIAL + ":WEIXIN"), listener.calls);
        // the success is counted on the server: the author's share rank lists the user
        assertTrue(TestHelper.idleUntil(10 * 1000, () -> TestHelper.call(sServer, "/rank/getShareRank",
                "author", info.author).getJSONArray("rank").length() == 1));
    }

    // the server has no share text for a live it does not have
    @Test
    public void withoutTheServersTextUsesTheDefaultTemplate() throws Exception {
        Listener listener = new Listener();
        Activity activity = share(info(ShareManager.ShareChannel.WEIBO, ShareInfo.FROM_REPLAY, true), listener);

        Intent send = runShareScreen(activity);
        assertEquals("直播标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("#花椒直播# 我直播了夜跑，快来围观吧。 http://www.app.example/l/r1?"));
        assertEquals(Collections.singletonList("success:" + ShareOperation.TYPE_SOCIAL + ":WEIBO"), listener.calls);
    }

    @Test
    public void qqWithoutTheQQAppIsAnError() throws Exception {
        Listener listener = new Listener();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int asked = sServer.getRequests().size();
        ShareOperation operation = new ShareOperation();
        operation.setShareInfo(info(ShareManager.ShareChannel.QQ, ShareInfo.FROM_LIVE, false));
        operation.setShareListener(listener);
        operation.doSocialShare(activity, true, false);

        assertEquals(Collections.singletonList("error:1001"), listener.calls);
        assertEquals("快快安装一个QQ客户端吧！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(asked, sServer.getRequests().size());
    }

    @Test
    public void noAppToTakeTheShareIsAnError() throws Exception {
        Listener listener = new Listener();
        Activity activity = share(info(ShareManager.ShareChannel.CIRCLE, ShareInfo.FROM_LIVE, false), listener);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        try {
            Robolectric.buildActivity(ShareFunctionActivity.class, started).create();
        } finally {
            shadowOf(app).checkActivities(false);
        }
        assertEquals(Collections.singletonList("error:" + ShareManager.ERROR_NO_APP), listener.calls);
        assertEquals("没有可以分享的应用", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    static class Listener implements ShareListener {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onSuccess(Object result, ShareManager.ShareChannel channel) {
            calls.add("success:" + result + ":" + channel);
        }

        @Override
        public void onError(String status, String errmsg) {
            calls.add("error:" + status);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    }

    private static ShareInfo info(ShareManager.ShareChannel channel, int from, boolean isMe) {
        ShareInfo info = new ShareInfo();
        info.author = "20002";
        info.releateId = "r1";
        info.url = ShareContentBuilder.createDefaultShareUrl("r1", "20002", UserUtils.getUserId());
        info.title = "直播标题";
        info.desc = "desc";
        info.nickName = "小明";
        info.content = "夜跑";
        info.isMe = isMe;
        info.from = from;
        info.channel = channel;
        info.page = "live";
        return info;
    }

    // starts the share as PrepareActivity does and waits until the share screen is opened
    private static Activity share(ShareInfo info, ShareListener listener) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareOperation operation = new ShareOperation();
        operation.setShareInfo(info);
        operation.setShareListener(listener);
        operation.doSocialShare(activity, true, false);
        TestHelper.idleUntil(10 * 1000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    // runs ShareFunctionActivity with the Intent the operation sent; returns the ACTION_SEND it handed on
    private static Intent runShareScreen(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the share screen was not opened", started);
        assertEquals(ShareFunctionActivity.class.getName(), started.getComponent().getClassName());
        ShareFunctionActivity screen = Robolectric.buildActivity(ShareFunctionActivity.class, started).create().get();
        assertTrue(screen.isFinishing());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }
}
