package com.bralefen.push;

import static org.junit.Assert.assertEquals;

import com.bralefen.TestHelper;
import com.bralefen.blacklist.BlackBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.manager.DbManager;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.user.UserUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Push messages kept by PushMessage in DbManager's database (Robolectric's default SQLite).
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static final String HOST = "1001";

    private DbManager db;
    private PushMessage pushMessage;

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

    @Test
    public void praiseIsStoredOnceByTraceId() {
        pushMessage.MessageArrived(praise("t1", 1000, "3001"));
        pushMessage.MessageArrived(praise("t1", 1000, "3001"));

        assertEquals(1, db.count(PushBean.class, WhereBuilder.b("mTraceid", "=", "t1")));
        List<PushNotificationBean> notices = db.findAll(PushNotificationBean.class);
        assertEquals(1, notices.size());
        assertEquals("3001", notices.get(0).sendUserId);
        assertEquals(HOST, notices.get(0).selfId);
        assertEquals("r1", notices.get(0).relateid);
    }

    @Test
    public void messagesFromBlackedUserOrFromOneselfAreDropped() {
        BlackBean black = new BlackBean("3001");
        black.hostUserId = HOST;
        db.save(black);

        pushMessage.MessageArrived(praise("t1", 1000, "3001"));
        pushMessage.MessageArrived(praise("t2", 1000, HOST));
        pushMessage.MessageArrived(praise("t3", 1000, "3002"));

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

    private static String praise(String traceId, long time, String operatorUid) {
        return "{\"type\":" + PushState.TYPE_PRAISE + ",\"traceid\":\"" + traceId + "\",\"text\":\"赞\",\"time\":" + time
                + ",\"userid\":\"" + operatorUid + "\",\"extends\":{\"relateid\":\"r1\",\"operator\":{\"uid\":\""
                + operatorUid + "\",\"nickname\":\"小明\"}}}";
    }
}
