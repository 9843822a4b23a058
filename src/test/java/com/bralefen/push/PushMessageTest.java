package com.bralefen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.bralefen.TestHelper;
import com.bralefen.blacklist.BlackBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.detail.CycleLivePlayerActivity;
import com.bralefen.manager.DbManager;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.stub.chat.ChatServer;
import com.bralefen.stub.server.AppServer;
import com.bralefen.user.UserUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Push messages kept by PushMessage in DbManager's database (Robolectric's default SQLite): one sent by the chat
 * server to a viewer's app, and the rules for those the app keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static final String HOST = "1001";

    private static final ChatServer CHAT = new ChatServer();
    private static AppServer sServer;

    private DbManager db;
    private PushMessage pushMessage;
    private ActivityController<CycleLivePlayerActivity> mPlayer;

    @BeforeClass
    public static void startServers() throws Exception {
        sServer = TestHelper.startAppServer(CHAT);
    }

    @Before
    public void setUp() throws Exception {
        // each test has a fresh data dir: the database and the managers holding it start again
        TestHelper.clearStatic(DbManager.class, "mDbManager");
        TestHelper.clearStatic(BlackManager.class, "instance");
        TestHelper.clearStatic(PushMessage.class, "mPushMessage");
        UserUtils.setUserId(HOST);
        db = DbManager.getInstance();
        pushMessage = PushMessage.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (mPlayer != null) {
            mPlayer.pause().stop().destroy();
        }
        TestHelper.stopServices();
    }

    // a viewer signed in and watching a live: the chat server's push of a simulated host (type 32) reaches the
    // player's notice through PushHelper, BusinessReceiver and PushMessage; the same push again is stored once
    @Test
    public void simuPushShowsOnThePlayerAndIsStoredOnce() throws Exception {
        String uid = TestHelper.signIn("viewer");
        // as EntryActivity does once the user is signed in: the chat connection is the user's
        PushHelper.getInstance().init();
        String token = TestHelper.user(sServer, "host").getString("token");
        String liveId = TestHelper.call(sServer, "/live/start", "token", token, "sn", "sn_host")
                .getJSONObject("live").getString("liveid");
        mPlayer = TestHelper.openPlayer(liveId);
        assertTrue(TestHelper.runUntil(() -> CHAT.getMemberCount(liveId) == 1));

        View notice = mPlayer.get().findViewById(R.id.notice_view);
        TextView name = (TextView) notice.findViewById(R.id.notice_text_username);
        TextView text = (TextView) notice.findViewById(R.id.notice_text_title);
        assertTrue(CHAT.push(uid, simu("s1", "主播开播啦")));
        assertTrue(TestHelper.runUntil(() -> "主播开播啦".equals(text.getText().toString())));
        assertEquals("小明", name.getText().toString());
        assertEquals(View.VISIBLE, notice.getVisibility());

        // the same push again, then another: once the other shows, the repeat has been handled
        assertTrue(CHAT.push(uid, simu("s1", "主播开播啦")));
        assertTrue(CHAT.push(uid, simu("s2", "又开播啦")));
        assertTrue(TestHelper.runUntil(() -> "又开播啦".equals(text.getText().toString())));
        assertEquals(1, db.count(PushBean.class, WhereBuilder.b("mTraceid", "=", "s1")));
    }

    // a forecast push has no message for the message centre
    @Test
    public void messagesFromBlackedUserOrFromOneselfOrForecastsAreDropped() {
        BlackBean black = new BlackBean("3001");
        black.hostUserId = HOST;
        db.save(black);

        pushMessage.MessageArrived(praise("t1", 1000, "3001"));
        pushMessage.MessageArrived(praise("t2", 1000, HOST));
        pushMessage.MessageArrived(praise("t3", 1000, "3002"));
        pushMessage.MessageArrived("{\"type\":" + PushState.TYPE_LIVE_FORCAST_DESCRIBE
                + ",\"traceid\":\"t4\",\"time\":1000,\"userid\":\"3002\",\"extends\":{}}");

        assertEquals(1, db.count(PushBean.class, null));
        assertEquals(1, db.count(PushBean.class, WhereBuilder.b("mTraceid", "=", "t3")));
    }

    @Test
    public void duplicateAtFiveHundredDeletesTheHundredOldest() {
        List<PushBean> stored = new ArrayList<PushBean>();
        for (int i = 500; i >= 1; i--) {
            PushBean bean = new PushBean();
            bean.mType = PushState.TYPE_PRAISE;
            bean.mTraceid = "t" + i;
            bean.mTime = i;
            stored.add(bean);
        }
        db.saveAll(stored);

        pushMessage.MessageArrived(praise("t250", 250, "3001"));

        List<PushBean> left = db.find(Selector.from(PushBean.class).orderBy("mTime"));
        assertEquals(400, left.size());
        assertEquals(101, left.get(0).mTime);
        assertEquals(500, left.get(399).mTime);
    }

    // a live push kept in a Parcel (as an Intent or Bundle keeps it) comes back with its base's fields too
    @Test
    public void livePushKeepsItsTitleAndSenderThroughAParcel() throws Exception {
        PushBean push = new PushBean();
        push.mType = PushState.TYPE_LIVE_BEGIN;
        push.mTraceid = "l1";
        push.mUserid = "3001";
        push.mBasePushMessage = new PushLiveBean();
        push.mBasePushMessage.mTitle = "开播提醒";
        push.parse(new JSONObject("{\"liveid\":\"55\",\"nickname\":\"小明\"}"));

        Parcel parcel = Parcel.obtain();
        push.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PushLiveBean live = (PushLiveBean) PushBean.CREATOR.createFromParcel(parcel).mBasePushMessage;
        parcel.recycle();
        assertEquals("55", live.mLiveid);
        assertEquals("开播提醒", live.mTitle);
        assertEquals("3001", live.sendUserId);
        assertEquals(PushState.TYPE_LIVE_BEGIN, live.mType);
    }

    private static String simu(String traceId, String text) {
        return "{\"type\":" + PushState.TYPE_SIMU + ",\"traceid\":\"" + traceId + "\",\"text\":\"" + text
                + "\",\"time\":1000,\"userid\":\"3001\",\"extends\":{\"userid\":\"3001\",\"nickname\":\"小明\"}}";
    }

    private static String praise(String traceId, long time, String operatorUid) {
        return "{\"type\":" + PushState.TYPE_PRAISE + ",\"traceid\":\"" + traceId + "\",\"text\":\"赞\",\"time\":" + time
                + ",\"userid\":\"" + operatorUid + "\",\"extends\":{\"relateid\":\"r1\",\"operator\":{\"uid\":\""
                + operatorUid + "\",\"nickname\":\"小明\"}}}";
    }
}
