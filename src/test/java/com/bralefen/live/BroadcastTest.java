package com.bralefen.live;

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
import android.widget.TextView;

import com.bralefen.TestHelper;
import com.bralefen.bean.AuchorBean;
import com.bralefen.entry.EntryManager;
import com.bralefen.network.TestServer;
import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;
import com.qihoo.livecloud.LiveCloudRecorder;

import org.junit.After;
import org.junit.AfterClass;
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

/**
 * Broadcasting as the host reaches it: EntryManager opens PrepareActivity, the user writes a title and taps start,
 * LiveActivity publishes the prepared session, tells the server (/live/start), and ending the live tells the
 * server (/live/stop) and shows the finish view with the server's counts.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    private static TestServer sServer;

    private ActivityController<LiveActivity> mLive;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = TestServer.startAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        sServer.reset();
        // a back and a front camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // the host's user, signed in
        AuchorBean user = new AuchorBean();
        user.uid = "42";
        user.token = "token42";
        user.nickname = "主播";
        UserUtils.saveUser(user);
    }

    @After
    public void tearDown() {
        if (mLive != null) {
            mLive.pause().stop().destroy();
        }
        LiveCloudRecorder.staticCreate().release();
    }

    @Test
    public void titleStartPublishStop() throws Exception {
        sServer.answer("/live/start", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"live\":{\"liveid\":\"9001\"}}}");
        sServer.answer("/live/stop", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"praises\":12,\"watches\":345}}");

        Intent liveIntent = prepare("世界杯");
        String sn = liveIntent.getStringExtra("SN");
        assertFalse(TextUtils.isEmpty(sn));
        assertTrue(liveIntent.getIntExtra("SESSION_ID", 0) > 0);
        assertEquals("#大话足球# 世界杯", liveIntent.getStringExtra("CONTENTS"));
        assertTrue(liveIntent.getBooleanExtra("IS_FRONT_CAMERA", false));

        // LiveActivity publishes; "publishing" makes it report the live to the server
        mLive = Robolectric.buildActivity(LiveActivity.class, liveIntent).setup();
        LiveActivity live = mLive.get();
        assertTrue(TestHelper.idleUntil(5000, () -> sServer.count("/live/start") == 1));
        TestServer.Request start = sServer.last("/live/start");
        assertEquals(sn, start.params.get("sn"));
        assertEquals("#大话足球# 世界杯", start.params.get("content"));
        assertFalse(live.isFinishing());

        // the host closes and confirms
        live.findViewById(R.id.btn_close_top).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        assertTrue(TestHelper.idleUntil(5000, () -> sServer.count("/live/stop") == 1));
        assertEquals("9001", sServer.last("/live/stop").params.get("liveid"));

        assertTrue(TestHelper.idleUntil(5000,
                () -> "12".equals(((TextView) live.findViewById(R.id.finish_text_praise)).getText().toString())));
        assertEquals("345", ((TextView) live.findViewById(R.id.finish_text_people)).getText().toString());
    }

    @Test
    public void startRefusedByTheServerEndsTheLive() throws Exception {
        sServer.answer("/live/start", 200, "{\"errno\":1001,\"errmsg\":\"参数错误\",\"data\":{}}");
        sServer.answer("/live/stop", 200, TestServer.OK);
        mLive = Robolectric.buildActivity(LiveActivity.class, prepare("")).setup();
        LiveActivity live = mLive.get();

        assertTrue(TestHelper.idleUntil(5000, () -> sServer.count("/live/stop") == 1));
        assertTrue(ShadowToast.showedToast("开启直播失败，请稍后重试"));
        assertNotNull(live.findViewById(R.id.finish_close));
        assertEquals(1, sServer.count("/live/start"));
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
