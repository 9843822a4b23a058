package com.bralefen.detail.Comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bralefen.TestHelper;
import com.bralefen.detail.CycleLivePlayerActivity;
import com.bralefen.entry.EntryManager;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.stub.server.AppServer;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.views.gradual.GradualLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Commenting while watching: the live screen's edit bar (EditFragment in LivePlayerView) hands the text to
 * AbsPlayerView.startComment, which posts it to /feed/commentFeed and, once the server takes it, shows it in
 * the comment list (ChatManager / ChatAdapter on the gradual list).
 */
@RunWith(RobolectricTestRunner.class)
public class SendCommentTest {

    /**
     * The server and host token are shared by every test in the class. Rooms are not shared,
     * because each test starts its own live in setUp.
     */
    private static AppServer server;
    private static String hostToken;
    private String live;
    private CycleLivePlayerActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestHelper.startAppServer(null);
        hostToken = TestHelper.user(server, "host").getString("token");
    }

    @Before
    public void setUp() throws Exception {
        // A new live per test means getRoomMessages(live) holds only what this test caused. The
        // room checks below rely on that.
        live = TestHelper.call(server, "/live/start", "token", hostToken, "sn", "sn_host")
                .getJSONObject("live").getString("liveid");
    }

    // the job: a signed-in viewer's comment reaches the live's room with its text, and the list shows it
    @Test
    public void commentIsPostedAndShownInTheList() throws Exception {
        TestHelper.signIn("viewer");
        openLive();

        activity.findViewById(R.id.btn_comment).performClick();
        // the text is trimmed and loses its line breaks before it is sent
        send("  主播好\n加油  ");

        // Posting is asynchronous. Wait until the sender's own bean is in the list, which happens
        // only after the server took the comment, before reading the room.
        assertTrue(TestHelper.idleUntil(5000, () -> sentComment() != null));
        assertEquals("主播好加油", roomComment());
        // Once the comment went out, the box is empty.
        assertEquals("", edit().getText().toString());

        ChatBean shown = sentComment();
        // 9 is the same type that roomComment picks out of the room's messages.
        assertEquals(9, shown.type);
        assertEquals("主播好加油", shown.text);
        assertEquals(live, shown.roomId);
        assertEquals(UserUtils.getUserId(), shown.anchorBean.uid);
        ListAdapter adapter = chatAdapter();
        // indexOf compares by identity, so this is the row of this very bean.
        int position = indexOf(adapter, shown);
        // A null convertView makes the adapter build a new row, so the check does not depend on
        // what the list has laid out.
        TextView line = (TextView) adapter.getView(position, null, chatList().getGradualListView())
                .findViewById(R.id.chat_comment);
        String text = line.getText().toString();
        assertTrue(text, text.contains(UserUtils.getUserNickname()) && text.contains("主播好加油"));
    }

    // what the sender refuses before asking the server: blank text, text past 140 characters, a viewer who is
    // not signed in (sent to sign in instead)
    @Test
    public void blankLongAndSignedOutCommentsAreHeldBack() throws Exception {
        // There is no signIn yet. The blank check comes before the sign-in check, so the toast
        // shows even for a signed-out viewer.
        openLive();
        send("   ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        send("好");
        // Let the main looper run before reading the next started activity.
        TestHelper.idleFor(300);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
        // Nothing reached the room, so the refusal happened before any post.
        assertNull(roomComment());

        TestHelper.signIn("viewer");
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 150; i++) {
            longText.append(i % 10);
        }
        // 150 digits go in and the box keeps 140. What is sent is the first 140, with nothing cut
        // after the send.
        edit().setText(longText);
        assertEquals(140, edit().getText().length());
        activity.findViewById(R.id.btn_send).performClick();
        assertTrue(TestHelper.idleUntil(5000, () -> sentComment() != null));
        assertEquals(longText.substring(0, 140), roomComment());
    }

    // a viewer the host silenced (1612) is told so and the comment is not shown
    @Test
    public void silencedViewersCommentIsRefused() throws Exception {
        TestHelper.signIn("viewer");
        openLive();
        // The viewer is silenced after the live is open, so it is the comment post, not entering
        // the room, that meets the silence.
        TestHelper.call(server, "/user/silenceUser", "token", hostToken, "rid", live, "uid", UserUtils.getUserId());
        send("第一条");
        TestHelper.waitForToast("您已被播主禁言");
        // No isSender bean appears: a refused comment is never added to the list.
        assertNull(sentComment());
    }

    // the emoji panel: a tap puts the emoji into the comment box, the page's last key (delete) takes one out
    @Test
    public void emojiTapIsTypedAndTheDeleteKeyRemovesOne() throws Exception {
        openLive();
        activity.findViewById(R.id.btn_comment).performClick();
        View bar = activity.findViewById(R.id.edit_bar_view);
        bar.findViewById(R.id.btn_face).performClick();
        // the panel opens 100 ms after the tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Page 0 of the emoji pager; its cells are the emoji keys.
        ViewGroup page = (ViewGroup) ((ViewGroup) bar.findViewById(R.id.emoji_pager)).getChildAt(0);
        page.getChildAt(0).performClick();
        page.getChildAt(1).performClick();
        assertEquals("\uD83D\uDE00\uD83D\uDE01", edit().getText().toString());
        // Cell 20 removes the whole last emoji and leaves the first one as typed.
        page.getChildAt(20).performClick();
        assertEquals("\uD83D\uDE00", edit().getText().toString());
    }

    // ---- helpers ----

    // the text of the last comment told in the live's room, or null
    private String roomComment() throws Exception {
        String text = null;
        for (String message : server.getRoomMessages(live)) {
            JSONObject json = new JSONObject(message);
            // This keeps the text of the last type 9 message. Messages of other types, such as the
            // viewer's arrival, are passed over.
            text = json.getInt("type") == 9 ? json.getString("text") : text;
        }
        return text;
    }

    // as the host app enters a live room: EntryManager starts the player activity on the live's id
    private void openLive() throws Exception {
        activity = TestHelper.openPlayer(live).get();
        // the player view starts half a second after it is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // the screen has fetched the live and told the server it plays it: the room heard of the viewer
        assertTrue(TestHelper.idleUntil(5000, () -> !server.getRoomMessages(live).isEmpty()));
        TestHelper.idleFor(300);
    }

    private void send(String text) {
        edit().setText(text);
        activity.findViewById(R.id.btn_send).performClick();
    }

    private EditText edit() {
        return (EditText) activity.findViewById(R.id.edit_bar_view).findViewById(R.id.edit);
    }

    private GradualLayout chatList() {
        return (GradualLayout) activity.findViewById(R.id.chat_list_view);
    }

    private ListAdapter chatAdapter() {
        return chatList().getGradualListView().getAdapter();
    }

    // the viewer's own comment in the list, or null
    private ChatBean sentComment() {
        ListAdapter adapter = chatAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ChatBean bean = (ChatBean) adapter.getItem(i);
            // This returns the first bean marked isSender. Each test has at most one accepted
            // comment, so that one is the comment sent.
            if (bean.isSender) {
                return bean;
            }
        }
        return null;
    }

    private static int indexOf(ListAdapter adapter, Object item) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == item) {
                return i;
            }
        }
        // -1 when the item is absent; getView would then fail on the position.
        return -1;
    }
}
