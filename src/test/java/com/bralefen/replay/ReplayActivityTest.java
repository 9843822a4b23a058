package com.bralefen.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralefen.TestHelper;
import com.bralefen.entry.EntryManager;
import com.bralefen.network.TestServer;
import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;
import com.bralefen.views.live.LiveLoadingView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Replay: ReplayActivity, started by EntryManager on a replay id, fetches the replay's feed, has the LiveCloud
 * dispatcher turn its m3u8 into the address to play and plays that playlist; its comments open in
 * CommentActivity, which loads them from /reply/getReplies and sends a reply through /reply/sendReply.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayActivityTest {

    private static final String REPLAY = "r1";
    // the LiveCloud SDK asks its replay dispatcher at this fixed host (LiveCloudDispatch.DISPATCH_URL_REPLAY)
    private static final String DISPATCH_HOST = "replay.example";

    private static TestServer server;
    private static ProxySelector systemProxies;
    private ReplayActivity activity;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestServer.startAsAppServer();
        // the test server stands in for the dispatcher: requests to its host go to the test server as a proxy
        systemProxies = ProxySelector.getDefault();
        final List<Proxy> toServer = Collections.singletonList(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return DISPATCH_HOST.equals(uri.getHost()) ? toServer : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        ProxySelector.setDefault(systemProxies);
        server.stop();
    }

    @Before
    public void setUp() {
        server.reset();
        server.answerOthers(TestServer.OK);
        server.answer("/replay", request -> {
            String json = "{\"main\":\"" + url("/cdn/r1.m3u8") + "\"}";
            String encoded = Base64.getEncoder().encodeToString(json.getBytes("UTF-8"));
            // the dispatcher's answer carries three filler characters after the first three
            return encoded.substring(0, 3) + "xyz" + encoded.substring(3);
        });
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < 9; i++) {
            playlist.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
        }
        playlist.append("#EXTINF:5.5,\nseg9.ts\n#EXT-X-ENDLIST\n");
        server.answer("/cdn/r1.m3u8", 200, playlist.toString());
    }

    // the job: the replay's feed gives the m3u8, the dispatcher the address, and the player plays its
    // 95.5 s playlist: the loading ends, the seek bar spans the duration and the time left counts down
    @Test
    public void replayPlaysTheDispatchedPlaylist() throws Exception {
        answerFeed("\"m3u8\":\"" + url("/vod/r1.m3u8") + "\",");
        openReplay();

        final SeekBar seekBar = (SeekBar) activity.findViewById(R.id.replay_progress);
        assertTrue(waitFor(() -> seekBar.getMax() == 95500));
        assertEquals(REPLAY, server.last("/feed/getFeed").params.get("relateid"));
        TestServer.Request dispatch = server.last("/replay");
        assertEquals(url("/vod/r1.m3u8"), dispatch.params.get("sn"));
        assertEquals("m3u8", dispatch.params.get("stype"));
        assertEquals(1, server.count("/cdn/r1.m3u8"));

        String left = ((TextView) activity.findViewById(R.id.replay_seek)).getText().toString();
        assertTrue(left, left.matches("-01:3[0-5]"));
        assertFalse(((LiveLoadingView) activity.findViewById(R.id.replay_loading)).isLoading());
        assertEquals(View.GONE, activity.findViewById(R.id.replay_finish).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.replay_control).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.replay_comment_layout).getVisibility());

        // back leaves the replay at once
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // a replay whose feed has no m3u8 cannot play: the screen shows the finish view instead
    @Test
    public void replayWithoutPlaylistShowsTheFinishView() throws Exception {
        answerFeed("");
        openReplay();

        assertTrue(waitFor(() -> activity.findViewById(R.id.replay_control).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.replay_finish).getVisibility());
        assertEquals(0, server.count("/replay"));
        assertEquals(View.GONE, activity.findViewById(R.id.replay_play).getVisibility());
    }

    // the replay's comments: the comment button opens CommentActivity on the replay, which lists the replies
    // and puts a sent reply at the top
    @Test
    public void commentsLoadAndAReplyIsSent() throws Exception {
        signIn();
        server.answer("/reply/sendReply", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"rid\":\"12\",\"pid\":\"r1\","
                + "\"content\":\"再来一次\",\"addtime\":\"2016-01-28 21:05:00\","
                + "\"user\":{\"uid\":\"1001\",\"nickname\":\"小明\"}}}");
        CommentActivity comments = openComments();
        assertEquals("0", server.last("/reply/getReplies").params.get("offset"));
        assertEquals("1", server.last("/reply/getReplies").params.get("direct"));
        assertEquals("好看", contentAt(comments, 0));

        send(comments, "再来一次");
        assertTrue(waitFor(() -> replies(comments).getCount() == 2));
        TestServer.Request sent = server.last("/reply/sendReply");
        assertEquals(REPLAY, sent.params.get("pid"));
        assertEquals("再来一次", sent.params.get("content"));
        assertEquals("replay", sent.params.get("type"));
        assertEquals("再来一次", contentAt(comments, 0));
        assertEquals("好看", contentAt(comments, 1));
    }

    // a reply the server refuses to a blocked user: the user is told and the text is back in the input
    @Test
    public void blockedReplyIsToldAndTheTextKept() throws Exception {
        signIn();
        server.answer("/reply/sendReply", 200, "{\"errno\":1550,\"errmsg\":\"blocked\",\"data\":{}}");
        CommentActivity comments = openComments();

        send(comments, "再来一次");
        TestHelper.waitForToast("您已被屏蔽，无法再发送评论");
        assertEquals("再来一次", edit(comments).getText().toString());
        assertEquals(1, replies(comments).getCount());
    }

    // ---- helpers ----

    private static String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private static void signIn() {
        UserUtils.setUserId("1001");
        UserUtils.setUserToken("token-1001");
    }

    private static void answerFeed(String m3u8) {
        server.answer("/feed/getFeed", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"type\":2,"
                + "\"author\":{\"uid\":\"2002\",\"nickname\":\"主播\"},"
                + "\"feed\":{\"relateid\":\"" + REPLAY + "\"," + m3u8 + "\"title\":\"夜跑\",\"replies\":1,"
                + "\"praises\":7,\"watches\":30,\"publishtime\":\"2016-01-28 20:00:00\"}}}");
    }

    // as the host app opens a replay: EntryManager starts ReplayActivity on the replay's id
    private void openReplay() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("replayId", REPLAY);
        assertTrue(EntryManager.dispatch(host, EntryManager.ACTION_LIVE_REPLAY, args));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReplayActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(ReplayActivity.class, started).setup().get();
    }

    private CommentActivity openComments() throws Exception {
        server.answer("/reply/getReplies", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"more\":false,\"total\":1,"
                + "\"replies\":[{\"rid\":\"11\",\"pid\":\"r1\",\"content\":\"好看\",\"addtime\":\"2016-01-28 21:00:00\","
                + "\"user\":{\"uid\":\"3003\",\"nickname\":\"小红\"}}]}}");
        answerFeed("");
        openReplay();
        activity.findViewById(R.id.replay_comment).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(REPLAY, started.getStringExtra("relateid"));
        final CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
        assertTrue(waitFor(() -> replies(comments).getCount() == 1));
        assertEquals(REPLAY, server.last("/reply/getReplies").params.get("pid"));
        return comments;
    }

    private static EditText edit(Activity comments) {
        return (EditText) comments.findViewById(R.id.frag_emojiedit).findViewById(R.id.edit);
    }

    private static void send(Activity comments, String text) {
        edit(comments).setText(text);
        comments.findViewById(R.id.frag_emojiedit).findViewById(R.id.btn_send).performClick();
    }

    private static ListAdapter replies(Activity comments) {
        ListAdapter adapter = ((ListView) comments.findViewById(R.id.replay_comment_list)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String contentAt(Activity comments, int position) {
        ListView list = (ListView) comments.findViewById(R.id.replay_comment_list);
        View item = replies(comments).getView(position, null, list);
        return ((TextView) item.findViewById(R.id.replay_comment_content)).getText().toString();
    }

    // runs the main looper, its clock and real time together (the player and the answers come from other
    // threads), for at most 10 s
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return done.call();
    }
}
