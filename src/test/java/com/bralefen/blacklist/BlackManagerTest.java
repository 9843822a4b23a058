/*
 * Tests BlackManager's per-host-user black list against a local TestServer that is started once
 * for the class. Before each test, the DbManager and BlackManager singletons are nulled so the
 * next getInstance builds them again, and the server is reset and told to answer other paths with
 * TestServer.OK. Tests switch the host user with UserUtils.setUserId. They check both the database
 * lookup and the in-memory set lookup, and wait for asynchronous results through toasts or a
 * bounded looper wait.
 */
package com.bralefen.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.TestHelper;
import com.bralefen.manager.DbManager;
import com.bralefen.network.TestServer;
import com.bralefen.user.UserUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host user's local black list, kept by BlackManager in DbManager's database (Robolectric's default SQLite),
 * filled and emptied by the answers of a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackManagerTest {

    /**
     * Two host user ids, so rows kept for one host user can be checked against the other's.
     */
    private static final String HOST_A = "1001";
    private static final String HOST_B = "1002";

    /**
     * Shared by all tests in the class, and stopped after the last one.
     */
    private static TestServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestServer.startAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshSingletons() throws Exception {
        // each test has a fresh data dir: the database and the manager holding it start again
        TestHelper.clearStatic(DbManager.class, "mDbManager");
        TestHelper.clearStatic(BlackManager.class, "instance");
        server.reset();
        // A path given no answer of its own, such as /user/blackUser in most tests, gets
        // TestServer.OK, so blacking succeeds unless a test overrides it.
        server.answerOthers(TestServer.OK);
    }

    @Test
    public void blackedUserIsKeptForItsHostUserOnlyAndRemovedAgain() throws Exception {
        // Host A is the current user for the first black, so the row is expected under host A.
        UserUtils.setUserId(HOST_A);
        final BlackManager manager = BlackManager.getInstance();
        manager.blackUser("2001");
        // waitForToast runs the main looper for up to 10 s, so the server's answer is handled
        // before the checks below.
        TestHelper.waitForToast("拉黑成功");
        assertTrue(manager.isUserBlackedByMeFromLocal("2001"));
        assertTrue(manager.isUserBlackedByMeFromSet("2001"));
        assertEquals(setOf("2001"), manager.getLocalBlackSetUid());

        // blacking the same user again is answered locally
        manager.blackUser("2001");
        // The toast is read at once without waiting, because this answer does not go through the
        // server.
        assertEquals("已拉黑", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.count("/user/blackUser"));

        // another host user does not see it, and keeps a row of his own
        UserUtils.setUserId(HOST_B);
        // In this test, clear follows every switch of host user and comes before any lookup for
        // the new user.
        manager.clear();
        assertFalse(manager.isUserBlackedByMeFromLocal("2001"));
        assertFalse(manager.isUserBlackedByMeFromSet("2001"));
        manager.blackUser("2001");
        TestHelper.waitForToast("拉黑成功");

        // removing it for host A leaves host B's row
        UserUtils.setUserId(HOST_A);
        manager.clear();
        manager.blackCancelUser("2001");
        TestHelper.waitForToast("移出黑名单成功");
        assertFalse(manager.isUserBlackedByMeFromLocal("2001"));
        assertFalse(manager.isUserBlackedByMeFromSet("2001"));
        UserUtils.setUserId(HOST_B);
        manager.clear();
        assertTrue(manager.isUserBlackedByMeFromLocal("2001"));
        assertTrue(manager.isUserBlackedByMeFromSet("2001"));
    }

    @Test
    public void refusedBlackIsNotStored() throws Exception {
        // A non-zero errno for /user/blackUser replaces the OK answer for this test only, so the
        // limit toast should appear and no row should be stored.
        server.answer("/user/blackUser", 200, "{\"errno\":1121,\"errmsg\":\"limit\"}");
        UserUtils.setUserId(HOST_A);
        final BlackManager manager = BlackManager.getInstance();
        manager.blackUser("2001");
        // Waiting for the toast ensures the answer was handled before checking that nothing was
        // stored.
        TestHelper.waitForToast("亲，你拉黑的用户已超过限制");
        assertFalse(manager.isUserBlackedByMeFromLocal("2001"));
        assertFalse(manager.isUserBlackedByMeFromSet("2001"));
    }

    @Test
    public void serverListReplacesTheHostUsersLocalList() throws Exception {
        UserUtils.setUserId(HOST_B);
        // A row for host B is saved directly, bypassing the server, so the later sync for host A
        // can be shown to leave it alone.
        BlackBean other = new BlackBean("2001");
        other.hostUserId = HOST_B;
        DbManager.getInstance().save(other);
        UserUtils.setUserId(HOST_A);
        final BlackManager manager = BlackManager.getInstance();
        // Host A starts with 2001 and 2002. The server list below drops 2001, keeps 2002 and adds
        // 2003.
        for (String uid : new String[]{"2001", "2002"}) {
            BlackBean bean = new BlackBean(uid);
            bean.hostUserId = HOST_A;
            DbManager.getInstance().save(bean);
        }

        server.answer("/user/blackList", 200,
                "{\"errno\":0,\"data\":{\"users\":[{\"uid\":\"2002\"},{\"uid\":\"2003\"}]}}");
        manager.updateDatabaseBlackList();
        // The sync is awaited by polling the looper until 2003 is found in the database, for at
        // most 5 s.
        assertTrue(TestHelper.idleUntil(5000, () -> manager.isUserBlackedByMeFromLocal("2003")));

        // Local {2001, 2002} and server {2002, 2003} give exactly {2002, 2003}, so the sync
        // replaces the list rather than merging it.
        assertEquals(setOf("2002", "2003"), manager.getLocalBlackSetUid());
        List<BlackBean> rows = DbManager.getInstance().find(BlackBean.class, WhereBuilder.b("hostUserId", "=", HOST_A));
        Set<String> stored = new HashSet<String>();
        for (BlackBean row : rows) {
            stored.add(row.uid);
        }
        // Two rows, not three: 2001's row is gone and 2002 is not stored twice.
        assertEquals(2, rows.size());
        assertEquals(setOf("2002", "2003"), stored);
        // Host B's one row is untouched by host A's sync.
        assertEquals(1, DbManager.getInstance().count(BlackBean.class, WhereBuilder.b("hostUserId", "=", HOST_B)));

        // all taken off the list on another device: the server's empty list empties the local one
        server.answer("/user/blackList", 200, "{\"errno\":0,\"data\":{\"users\":[]}}");
        manager.updateDatabaseBlackList();
        // This wait ends once 2003 has disappeared, which is when the empty list has been applied.
        assertTrue(TestHelper.idleUntil(5000, () -> !manager.isUserBlackedByMeFromLocal("2003")));
        assertTrue(manager.getLocalBlackSetUid().isEmpty());
        assertEquals(0, DbManager.getInstance().count(BlackBean.class, WhereBuilder.b("hostUserId", "=", HOST_A)));
        assertEquals(1, DbManager.getInstance().count(BlackBean.class, WhereBuilder.b("hostUserId", "=", HOST_B)));
    }

    /**
     * Builds a HashSet, so comparisons ignore order and repeats.
     */
    private static Set<String> setOf(String... uids) {
        Set<String> set = new HashSet<String>();
        for (String uid : uids) {
            set.add(uid);
        }
        return set;
    }
}
