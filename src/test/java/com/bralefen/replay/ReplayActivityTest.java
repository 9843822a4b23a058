package com.bralefen.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralefen.TestHelper;
import com.bralefen.entry.EntryManager;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.stub.server.AppServer;
import com.bralefen.user.UserUtils;
import com.bralefen.views.gradual.GradualLayout;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Replay, through the app-server stand-in: a live started, commented and stopped there is opened by EntryManager as
 * a replay; ReplayActivity fetches its feed, has the LiveCloud dispatcher (at its fixed host, routed to the stand-in)
 * turn the m3u8 into the playlist to play, and replays the room's chat from the subtitle. Its comments open in
 * CommentActivity (/reply/getReplies, /reply/sendReply).
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayActivityTest {

    private static AppServer server;
    private JSONObject host;
    private String liveid;
    private ReplayActivity activity;

    @BeforeClass
    public static void startServer() throws IOException {
        // Routes the LiveCloud dispatcher's fixed host to this server, so the playlist request is
        // answered here.
        server = new AppServer().start().useAsAppServer().routeFixedHosts();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // the broadcaster's live: started, commented and stopped after 95 s
    @Before
    public void recordLive() throws Exception {
        // @Before records a new live for each test. Every test works on its own liveid and its own
        // comments.
        host = TestHelper.user(server, "host");
        String token = host.getString("token");
        liveid = TestHelper.call(server, "/live/start", "token", token, "sn", "sn1").getJSONObject("live")
                .getString("liveid");
        TestHelper.call(server, "/feed/commentFeed", "token", token, "liveid", liveid, "content", "好看");
        // The live lasts 95 s, which the seek bar shows as a max of 95000 ms.
        TestHelper.call(server, "/live/stop", "token", token, "liveid", liveid, "duration", "95");
    }

    // the job: the replay plays the 95 s playlist the dispatcher names, shows the live's comment as the chat
    // replays, and shows it again after a seek (the chat up to the seek is handed over at once)
    @Test
    public void endedLivePlaysWithItsChat() throws Exception {
        openReplay();
        final SeekBar seekBar = (SeekBar) activity.findViewById(R.id.replay_progress);
        assertTrue(TestHelper.runUntil(() -> seekBar.getMax() == 95000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.replay_control).getVisibility());
        assertTrue(TestHelper.runUntil(() -> chatShows("好看")));

        // 60000 ms is 60 s into the 95 s live.
        seekBar.setProgress(60000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The seek empties the chat at once. The handed-over chat arrives only once the looper
        // runs, so the 0 is read before running.
        assertEquals(0, chat().getCount());
        assertTrue(TestHelper.runUntil(() -> chatShows("好看")));
    }

    // the replay's comments: the list shows the replies so far, and a sent reply joins it at the top and is kept
    @Test
    public void sentReplyJoinsTheList() throws Exception {
        // The host posts the first reply before the viewer signs in, so the comment list opens
        // with one reply.
        TestHelper.call(server, "/reply/sendReply", "token", host.getString("token"), "pid", liveid, "content", "第一");
        signIn("viewer");
        CommentActivity comments = openComments(1);

        send(comments, "再来一次");
        assertTrue(TestHelper.runUntil(() -> replies(comments).getCount() == 2));
        // Newest first: the sent reply is at 0, above the earlier one.
        assertEquals("再来一次", contentAt(comments, 0));
        assertEquals("第一", contentAt(comments, 1));
        // Asked of the server directly, which shows the reply was stored and not only shown.
        JSONObject listed = TestHelper.call(server, "/reply/getReplies", "token", host.getString("token"), "pid", liveid,
                "offset", "0", "direct", "1");
        assertEquals("再来一次", listed.getJSONArray("replies").getJSONObject(0).getString("content"));
    }

    // a viewer the broadcaster blacked can't reply: the user is told and the text is back in the input
    @Test
    public void blackedViewerIsToldAndTheTextKept() throws Exception {
        // The block is set before the comment screen opens, so the very first send is refused.
        server.addBlack(host.getString("uid"), signIn("viewer").getString("uid"));
        CommentActivity comments = openComments(0);

        send(comments, "再来一次");
        TestHelper.waitForToast("您已被屏蔽，无法再发送评论");
        assertEquals("再来一次", edit(comments).getText().toString());
        // Nothing joins the list after the refusal.
        assertEquals(0, replies(comments).getCount());
    }

    // ---- helpers ----

    private static JSONObject signIn(String rid) throws Exception {
        JSONObject user = TestHelper.user(server, rid);
        // Id and token are set on the app side as well, so its later requests go as this user.
        UserUtils.setUserId(user.getString("uid"));
        UserUtils.setUserToken(user.getString("token"));
        return user;
    }

    // as the host app opens a replay: EntryManager starts ReplayActivity on the replay's id
    private void openReplay() throws Exception {
        Activity hostApp = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("replayId", liveid);
        assertTrue(EntryManager.dispatch(hostApp, EntryManager.ACTION_LIVE_REPLAY, args));
        // The replay screen is started through the application, so its Intent is read there and
        // not from hostApp.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(ReplayActivity.class, started).setup().get();
    }

    private ListAdapter chat() {
        return ((GradualLayout) activity.findViewById(R.id.replay_danmaku)).getGradualListView().getAdapter();
    }

    private boolean chatShows(String text) {
        for (int i = 0; i < chat().getCount(); i++) {
            if (text.equals(((ChatBean) chat().getItem(i)).text)) {
                return true;
            }
        }
        return false;
    }

    // the replay's comment button opens CommentActivity on the replay, which lists its replies
    private CommentActivity openComments(int count) throws Exception {
        openReplay();
        activity.findViewById(R.id.replay_comment).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        final CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
        // Replies load asynchronously. The caller gives the count the list must reach before the
        // test goes on.
        assertTrue(TestHelper.runUntil(() -> replies(comments).getCount() == count));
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
        // The list may be wrapped with header rows. Unwrapping counts and reads the replies only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String contentAt(Activity comments, int position) {
        ListView list = (ListView) comments.findViewById(R.id.replay_comment_list);
        View item = replies(comments).getView(position, null, list);
        return ((TextView) item.findViewById(R.id.replay_comment_content)).getText().toString();
    }
}
