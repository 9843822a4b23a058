package com.bralefen.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bralefen.TestHelper;
import com.bralefen.entry.EntryManager;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.stub.chat.ChatServer;
import com.bralefen.stub.server.AppServer;
import com.bralefen.user.UserUtils;
import com.bralefen.views.gradual.GradualLayout;
import com.qihoo.livecloud.LiveCloudRecorder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Broadcasting as the host reaches it: EntryManager opens PrepareActivity, the user writes a title and taps start,
 * LiveActivity publishes the prepared session, tells the server (/live/start) and joins the live's chat room,
 * where a viewer's join and comment reach the host's screen; ending the live tells the server (/live/stop) and
 * shows the finish view with the server's counts.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    private static final ChatServer CHAT = new ChatServer();
    private static AppServer sServer;

    private ActivityController<LiveActivity> mLive;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = TestHelper.startAppServer(CHAT);
    }

    @Before
    public void setUp() throws Exception {
        // a back and a front camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        TestHelper.signIn("host");
    }

    @After
    public void tearDown() {
        if (mLive != null) {
            mLive.pause().stop().destroy();
        }
        LiveCloudRecorder.staticCreate().release();
    }

    @Test
    public void titleStartPublishViewerCommentsStop() throws Exception {
        Intent liveIntent = prepare("世界杯");
        String sn = liveIntent.getStringExtra("SN");
        assertFalse(TextUtils.isEmpty(sn));
        assertTrue(liveIntent.getIntExtra("SESSION_ID", 0) > 0);
        assertEquals("#大话足球# 世界杯", liveIntent.getStringExtra("CONTENTS"));
        assertTrue(liveIntent.getBooleanExtra("IS_FRONT_CAMERA", false));

        // the host picked a cover photo
        File cover = File.createTempFile("cover", ".jpg");
        Files.write(cover.toPath(), new byte[] {1, 2, 3});
        liveIntent.putExtra("cover", cover.getPath());

        // LiveActivity publishes; "publishing" makes it report the live, which the server then lists on the air
        mLive = Robolectric.buildActivity(LiveActivity.class, liveIntent).setup();
        LiveActivity live = mLive.get();
        Callable<JSONArray> onAir = () -> TestHelper.call(sServer, "/feed/getFeeds", "name", "live",
                "offset", "0", "num", "1").getJSONArray("feeds");
        assertTrue(TestHelper.idleUntil(5000, () -> onAir.call().length() == 1));
        JSONObject feed = onAir.call().getJSONObject(0).getJSONObject("feed");
        assertEquals(sn, feed.getString("sn"));
        assertEquals("#大话足球# 世界杯", feed.getString("title"));
        String liveId = feed.getString("relateid");
        assertFalse(live.isFinishing());
        // the cover was uploaded and set: the feed names it, and the server hands back the photo
        assertTrue(TestHelper.idleUntil(5000, () -> onAir.call().getJSONObject(0).getJSONObject("feed").has("image")));
        URL image = new URL(onAir.call().getJSONObject(0).getJSONObject("feed").getString("image"));
        assertArrayEquals(new byte[] {1, 2, 3}, image.openStream().readAllBytes());

        // a viewer joins, comments and praises: the host's screen counts the viewer and lists the comment
        assertTrue(TestHelper.runUntil(() -> CHAT.getMemberCount(liveId) == 1));
        String viewer = TestHelper.user(sServer, "viewer").getString("token");
        TestHelper.call(sServer, "/feed/livePlay", "token", viewer, "liveid", liveId);
        TestHelper.call(sServer, "/feed/commentFeed", "token", viewer, "liveid", liveId, "content", "主播好");
        TestHelper.call(sServer, "/feed/praiseFeed", "token", viewer, "liveid", liveId, "num", "3");
        // and sends the host a 10-bean gift: the host's income shows it
        sServer.setWallet(sServer.getUser("host", "viewer").getString("uid"), 10, 0, 0);
        TestHelper.call(sServer, "/wallet/sendGift", "token", viewer, "receiver", UserUtils.getUserId(),
                "feedid", liveId, "giftid", "2");
        TextView people = (TextView) live.findViewById(R.id.txt_peoplenum);
        TextView income = (TextView) live.findViewById(R.id.incom_num);
        assertTrue(TestHelper.runUntil(() -> "1人".equals(people.getText().toString()) && listed(live, "主播好")
                && "10".equals(income.getText().toString())));

        // the host closes and confirms
        live.findViewById(R.id.btn_close_top).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        assertTrue(TestHelper.idleUntil(5000,
                () -> "3".equals(((TextView) live.findViewById(R.id.finish_text_praise)).getText().toString())));
        assertEquals("1", ((TextView) live.findViewById(R.id.finish_text_people)).getText().toString());
        assertEquals(View.VISIBLE, live.findViewById(R.id.finish_share_layout).getVisibility());
    }

    @Test
    public void startRefusedByTheServerEndsTheLive() throws Exception {
        // the host's account signed in elsewhere: the app's token is no longer valid
        TestHelper.user(sServer, "host");
        mLive = Robolectric.buildActivity(LiveActivity.class, prepare("")).setup();
        LiveActivity live = mLive.get();

        assertTrue(TestHelper.idleUntil(5000, () -> ShadowToast.showedToast("开启直播失败，请稍后重试")));
        assertNotNull(live.findViewById(R.id.finish_close));
    }

    // whether the host's comment list shows the text
    private static boolean listed(LiveActivity live, String text) {
        ListAdapter list = ((GradualLayout) live.findViewById(R.id.play_comment_listview)).getGradualListView().getAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(((ChatBean) list.getItem(i)).text)) {
                return true;
            }
        }
        return false;
    }

    // PrepareActivity as EntryActivity opens it: the user writes the title and taps start; returns what it starts
    private static Intent prepare(String title) throws Exception {
        Activity entry = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(EntryManager.dispatch(entry, EntryManager.ACTION_LIVE_RECORDER, new Bundle()));
        Intent prepareIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(PrepareActivity.class.getName(), prepareIntent.getComponent().getClassName());
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class, prepareIntent).setup().get();
        TestHelper.idleFor(300);

        ((TextView) prepare.findViewById(R.id.edit_title_input)).setText(title);
        prepare.findViewById(R.id.btn_begin_live).performClick();
        TestHelper.idleFor(100);

        assertTrue(prepare.isFinishing());
        Intent liveIntent = shadowOf(prepare).getNextStartedActivity();
        assertNotNull(liveIntent);
        assertEquals(LiveActivity.class.getName(), liveIntent.getComponent().getClassName());
        return liveIntent;
    }
}
