/*
 * Tests ControlManager's cloud-control cache against a local TestServer started once for the
 * class. Before each test, the DbManager singleton is nulled and the server is reset. A Receiver
 * registered with EventBusManager collects each ControlDBInfo the manager posts. Tests wait on
 * that list with a bounded looper wait, then compare the posted records, the rows in the database
 * and the number of requests made to the config path.
 */
package com.bralefen.cloudcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralefen.TestHelper;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.TestServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud-control records that ControlManager fetches from a local server, keeps in DbManager's database
 * (Robolectric's default SQLite) and answers again from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlManagerTest {

    private static final String PATH = "/other/cloudControl";

    private static TestServer server;

    /** receives the records ControlManager posts */
    public static class Receiver {
        /**
         * A copy-on-write list lets the test read or copy the events while more may still be
         * added.
         */
        final List<ControlDBInfo> events = new CopyOnWriteArrayList<ControlDBInfo>();

        public void onEvent(ControlDBInfo info) {
            events.add(info);
        }
    }

    private Receiver receiver;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestServer.startAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Only DbManager is nulled, because each test creates its own ControlManager instances.
        TestHelper.clearStatic(DbManager.class, "mDbManager");
        server.reset();
        receiver = new Receiver();
        // Registered before any getConfig so no posted record is missed. It is unregistered after
        // each test, so a later test's receiver sees only its own events.
        EventBusManager.register(receiver);
    }

    @After
    public void tearDown() {
        EventBusManager.unregister(receiver);
    }

    @Test
    public void fetchedRecordIsStoredAndAnsweredFromTheDatabaseWhileFresh() throws Exception {
        // Three records: share with a padded value and an expiry, a notice with line breaks and an
        // expiry, and visitor_mode with no expire at all.
        server.answer(PATH, 200, "{\"errno\":0,\"data\":{"
                + "\"share\":{\"value\":\" 来花椒看直播 \",\"expire\":3600},"
                + "\"econ_owner_notice\":{\"value\":\"第一条\\n\\n第二条\",\"expire\":3600},"
                + "\"visitor_mode\":{\"value\":\"1\"}}}");
        // A single request for share is enough; the checks below find both share and
        // econ_owner_notice among the posted records.
        new ControlManager().getConfig(IControlManager.STR_SHARE);
        waitForEvents(2);

        Map<String, ControlDBInfo> posted = byKey(receiver.events);
        // The posted share value has the spaces around it trimmed.
        assertEquals("来花椒看直播", posted.get("share").value);
        assertEquals(ControlManager.TYPE_STRING, posted.get("share").type);
        // The multi-line notice gets TYPE_ENTER_TO_LIST, while share stays TYPE_STRING.
        assertEquals(ControlManager.TYPE_ENTER_TO_LIST, posted.get("econ_owner_notice").type);

        // a record without expiry is dropped; the others are stored once each
        Map<String, ControlDBInfo> stored = byKey(DbManager.getInstance().findAll(ControlDBInfo.class));
        assertEquals(2, stored.size());
        // The answer's expire of 3600 is stored unchanged in expiretime.
        assertEquals(3600, stored.get("share").expiretime);
        // The stored notice keeps its text with the blank line in the middle.
        assertEquals("第一条\n\n第二条", stored.get("econ_owner_notice").value);

        // a new manager reads the stored record back and answers without the server
        receiver.events.clear();
        // A second manager using the same database finds the fresh share record and posts it once.
        new ControlManager().getConfig(IControlManager.STR_SHARE);
        assertEquals(1, receiver.events.size());
        assertEquals("来花椒看直播", receiver.events.get(0).value);
        // The request count stays at 1, showing that the second answer came from the database.
        assertEquals(1, server.count(PATH));
    }

    @Test
    public void recordWithoutExpiryIsFetchedAgainAndReplacedInPlace() throws Exception {
        // A record with expire 0 is not served from the database, so the next getConfig must ask
        // the server again.
        server.answer(PATH, 200, "{\"errno\":0,\"data\":{\"share\":{\"value\":\"旧\",\"expire\":0}}}");
        ControlManager manager = new ControlManager();
        manager.getConfig(IControlManager.STR_SHARE);
        waitForEvents(1);

        // The server's answer changes to a new value before the second call on the same manager.
        server.answer(PATH, 200, "{\"errno\":0,\"data\":{\"share\":{\"value\":\"新\",\"expire\":0}}}");
        manager.getConfig(IControlManager.STR_SHARE);
        waitForEvents(2);

        // Two requests, one for each getConfig.
        assertEquals(2, server.count(PATH));
        assertEquals("新", receiver.events.get(1).value);
        List<ControlDBInfo> stored = DbManager.getInstance().findAll(ControlDBInfo.class);
        // Still one stored row, now holding the new value: the record is replaced in place, not
        // added alongside.
        assertEquals(1, stored.size());
        assertEquals("新", stored.get(0).value);
    }

    private void waitForEvents(int count) throws Exception {
        // idleUntil runs the main looper for up to 5 s so the server answer can be handled. On
        // failure, the message lists the events that did arrive.
        assertTrue("expected " + count + " records, got " + receiver.events,
                TestHelper.idleUntil(5000, () -> receiver.events.size() >= count));
    }

    private static Map<String, ControlDBInfo> byKey(List<ControlDBInfo> infos) {
        Map<String, ControlDBInfo> map = new HashMap<String, ControlDBInfo>();
        // Iterates over a copy of the list. A later record with the same key overwrites an earlier
        // one in the map.
        for (ControlDBInfo info : new ArrayList<ControlDBInfo>(infos)) {
            map.put(info.key, info);
        }
        return map;
    }
}
