package com.bralefen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.alimon.lib.asocial.share.ShareListener;
import com.alimon.lib.asocial.share.ShareManager;
import com.bralefen.TestHelper;
import com.bralefen.detail.CycleLivePlayerActivity;
import com.bralefen.entry.BraleFenCallbackService;
import com.bralefen.host.HostCallbackService;
import com.bralefen.plugin.R;
import com.bralefen.stub.chat.ChatServer;
import com.bralefen.stub.server.AppServer;
import com.bralefen.user.UserUtils;
import com.bralefen.views.live.LiveLoadingView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The share flow as the app joins it: ShareOperation asks the server for the share text, builds the content
 * with ShareContentBuilder, opens ShareFunctionActivity, which hands it through ShareManager to the host's
 * service (BraleFenCallbackService), and the host's answer comes back to the caller's ShareListener.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Handed to the app server when it starts.
     */
    private static final ChatServer CHAT = new ChatServer();
    private static AppServer sServer;

    private ActivityController<CycleLivePlayerActivity> mPlayer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = TestHelper.startAppServer(CHAT);
    }

    @Before
    public void setUp() throws Exception {
        // A binding left by an earlier test would make the host look connected.
        // withoutTheHostTheShareFails needs it gone.
        TestHelper.clearStatic(BraleFenCallbackService.class, "sService");
        // The host service's switches are static, so they are reset for each test.
        HostCallbackService.customShare = false;
        HostCallbackService.lastShare = null;
    }

    @After
    public void tearDown() {
        if (mPlayer != null) {
            // Only the test that opened a player has one to tear down.
            mPlayer.pause().stop().destroy();
        }
        TestHelper.stopServices();
    }

    // the job: 分享 → 微信 on the player; the host shares the server's text and the success is counted
    @Test
    public void shareFromThePlayerReachesTheHost() throws Exception {
        TestHelper.signIn("me");
        bindHost();
        JSONObject author = TestHelper.user(sServer, "author");
        String liveId = TestHelper.call(sServer, "/live/start", "token", author.getString("token"), "sn", "sn1",
                "content", "夜跑").getJSONObject("live").getString("liveid");
        mPlayer = TestHelper.openPlayer(liveId);
        Activity player = mPlayer.get();
        LiveLoadingView loading = (LiveLoadingView) player.findViewById(R.id.loading_view);
        // The share button is used only after the live has loaded, when the player knows which
        // live it shows.
        assertTrue(TestHelper.runUntil(() -> !loading.isLoading()));

        shareToWeixin(player);

        // the text the server makes for the live, as another app asks it
        JSONObject text = shareText(author, liveId);
        String shared = HostCallbackService.lastShare;
        // The host gets the server's title, content and url. The url gains the platform, the
        // channel, the signed-in user's id and from=0.
        assertTrue(shared, shared.startsWith("Shared to weixin: " + text.getString("title") + ", "
                + text.getString("content") + ", " + text.getString("url") + "?platform=android&reference=weixin"
                + "&userid=" + UserUtils.getUserId() + "&from=0, "));
        // the success is counted on the server: the author's share rank lists the user
        assertTrue(TestHelper.runUntil(() -> TestHelper.call(sServer, "/rank/getShareRank",
                "author", author.getString("uid")).getJSONArray("rank").length() == 1));

        // the player moves to another live, as a new intent to it does: the next share is that live's
        JSONObject other = TestHelper.user(sServer, "other");
        String otherId = TestHelper.call(sServer, "/live/start", "token", other.getString("token"), "sn", "sn2",
                "content", "晨跑").getJSONObject("live").getString("liveid");
        // The same activity takes the new intent. The loading view found above is still the one to
        // watch.
        mPlayer.newIntent(TestHelper.playerIntent(otherId));
        assertTrue(TestHelper.runUntil(() -> !loading.isLoading()));
        shareToWeixin(player);
        JSONObject otherText = shareText(other, otherId);
        assertTrue(HostCallbackService.lastShare, HostCallbackService.lastShare.startsWith("Shared to weixin: "
                + otherText.getString("title") + ", " + otherText.getString("content") + ", "));
    }

    // a host with its own share screen gets the share's data; the server has no text for this replay, so the
    // content is the default template
    @Test
    public void customShareHandsTheDataToTheHost() throws Exception {
        HostCallbackService.customShare = true;
        bindHost();
        Listener listener = new Listener();
        runShareScreen(share(info(ShareManager.ShareChannel.WEIBO, ShareInfo.FROM_REPLAY, true), listener));

        String shared = HostCallbackService.lastShare;
        assertTrue(shared, shared.startsWith("Shared to weibo: Bundle[{"));
        // A Bundle's string form has no fixed order, so each entry is checked on its own. sn is
        // empty because info sets none. The content is the default template built around
        // info.content.
        for (String entry : new String[] {"releateId=r1", "sn=", "type=" + ShareInfo.FROM_REPLAY, "title=直播标题",
                "content=#花椒直播# 我直播了夜跑，快来围观吧。", "author=20002", "nickname=小明", "isMe=true"}) {
            assertTrue(entry, shared.contains(entry));
        }
        // The listener gets TYPE_SOCIAL and the channel as the result.
        assertEquals(Collections.singletonList("success:" + ShareOperation.TYPE_SOCIAL + ":WEIBO"), listener.calls);
    }

    @Test
    public void withoutTheHostTheShareFails() throws Exception {
        Listener listener = new Listener();
        // bindHost is not called, and setUp cleared any earlier binding, so the service is
        // unconnected.
        runShareScreen(share(info(ShareManager.ShareChannel.CIRCLE, ShareInfo.FROM_LIVE, false), listener));

        assertEquals(Collections.singletonList("error:" + BraleFenCallbackService.CODE_UNCONNECTED), listener.calls);
        assertEquals("Unconnected BraleFenCallbackService.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqWithoutTheQQAppIsAnError() throws Exception {
        Listener listener = new Listener();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Snapshot of the request log. Without the QQ app the share fails before asking the server
        // or opening a screen.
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

    // ---- helpers ----

    // 分享 → 微信 on the player, then the share screen it opens runs
    private static void shareToWeixin(Activity player) throws Exception {
        player.findViewById(R.id.btn_share).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_share_wx).performClick();
        // peek leaves the Intent in place, so runShareScreen can still take it with
        // getNextStartedActivity.
        assertTrue(TestHelper.runUntil(() -> shadowOf(player).peekNextStartedActivity() != null));
        runShareScreen(shadowOf(player).getNextStartedActivity());
    }

    // the server's share text for the author's live
    private static JSONObject shareText(JSONObject author, String liveId) throws Exception {
        return TestHelper.call(sServer, "/other/getShareInfo", "author", author.getString("uid"),
                "relateid", liveId, "type", "live", "towhere", "wx");
    }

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

    // the host provides its service; the plug-in binds it as EntryActivity does
    private static void bindHost() throws Exception {
        // The ".host" suffix pairs with the "host" that bind is given below.
        TestHelper.provideService(HostCallbackService.class, BraleFenCallbackService.ACTION + ".host");
        BraleFenCallbackService.bind(RuntimeEnvironment.getApplication(), "host");
        // Runs the posted work, so the binding is complete before the share starts.
        TestHelper.idleFor(0);
    }

    private static ShareInfo info(ShareManager.ShareChannel channel, int from, boolean isMe) {
        ShareInfo info = new ShareInfo();
        info.author = "20002";
        info.releateId = "r1";
        // Built by the same builder the app uses, with the current user's id.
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

    // starts the share as PrepareActivity does; returns the share screen's Intent once it is opened
    private static Intent share(ShareInfo info, ShareListener listener) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareOperation operation = new ShareOperation();
        operation.setShareInfo(info);
        operation.setShareListener(listener);
        operation.doSocialShare(activity, true, false);
        // Allows up to 10 s, because the operation first asks the server for the share text.
        assertTrue(TestHelper.idleUntil(10 * 1000, () -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    // runs ShareFunctionActivity with the Intent the operation sent, until the host's answer is handed on
    private static void runShareScreen(Intent started) throws Exception {
        assertEquals(ShareFunctionActivity.class.getName(), started.getComponent().getClassName());
        // Only create(). The screen hands the answer on and finishes by itself, which is asserted
        // below.
        ShareFunctionActivity screen = Robolectric.buildActivity(ShareFunctionActivity.class, started).create().get();
        TestHelper.idleFor(0);
        assertTrue(screen.isFinishing());
    }
}
