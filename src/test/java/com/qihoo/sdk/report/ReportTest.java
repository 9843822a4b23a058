/*
 * Robolectric tests of the report SDK's session handling and its record-file merge, each driving
 * real calls and checking the results through the SDK's own readers. The first test starts
 * activities, reads the session id and its JSON, records one page start, then moves the saved
 * session time back and starts another activity. It expects a new id, a page-view count of zero
 * and the old session inside the stored payload. The second test writes one encoded large record
 * to a temporary backup file and encoded small records to another. It merges them with
 * ReportStore.mergeFiles and counts how often a key appears among the decoded records that result.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.qihoo.sdk.report.internal.CommonUtils;
import com.qihoo.sdk.report.internal.FileUtils2;
import com.qihoo.sdk.report.internal.SessionManager;
import com.qihoo.sdk.report.storage.ReportStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sessionIsPersistedReadBackAndRenewedAfterAnAbsence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers figures for the SDK's base directory with the StatFs shadow, so any StatFs
        // query on that path sees 100000 total, free and available blocks.
        ShadowStatFs.registerStats(FileUtils2.getBaseDir(app), 100000, 100000, 100000);

        // An activity is set up before the session id is read, and the assertion below expects a
        // non-empty id at that point.
        Robolectric.buildActivity(BaseFragmentActivity.class).setup();
        String sid = SessionManager.getSessionId(app);
        assertFalse(sid.isEmpty());
        // A second activity is built because onPagestart takes an activity instance. After this
        // one page start, the session JSON must hold the same sid, page "home" and pv 1.
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        EventAgentWrapper.onPagestart(activity, "home");
        JSONObject session = SessionManager.getSessionJson(app);
        assertEquals(sid, session.getString("sid"));
        assertEquals("home", session.getString("page"));
        assertEquals(1, session.getLong("pv"));

        // back after more than the session interval: the old session is closed and stored, a new one starts
        SessionManager.saveSessionTime(app, System.currentTimeMillis() - 60 * 1000L);
        // The saved time is 60 * 1000 = 60000 ms in the past when this activity starts, and the
        // assertions below expect that to end the old session.
        Robolectric.buildActivity(BaseFragmentActivity.class).setup();
        String newSid = SessionManager.getSessionId(app);
        assertNotEquals(sid, newSid);
        assertEquals(newSid, SessionManager.getSessionJson(app).getString("sid"));
        // The new session's page-view count must be 0, against the 1 recorded for the old session.
        assertEquals(0, SessionManager.getSessionJson(app).getLong("pv"));
        // The stored payload is read whole and decoded to JSON text. Its "session" array must hold
        // exactly one entry: the closed session with the old sid and page.
        JSONObject report = new JSONObject(CommonUtils.decodeToString(ReportStore.getInstance().readPayload(app)));
        JSONArray closed = report.getJSONArray("session");
        assertEquals(1, closed.length());
        assertEquals(sid, closed.getJSONObject(0).getString("sid"));
        assertEquals("home", closed.getJSONObject(0).getString("page"));
    }

    /**
     * Each merge below uses the same padding of 80 * 1024 = 81920 'x' characters, made by
     * replacing the NUL chars of a fresh char array. Each merge expects key "a" exactly once, so a
     * record written twice or dropped fails the count.
     */
    @Test
    public void mergeFilesKeepsEachRecordOnce() throws Exception {
        // the backup's last record is full, so the first merged record opens a new one that later ones fill
        String full = "{\"header\":{\"k\":\"a\"},\"event\":{\"s\":[{\"key\":\"old\",\"pad\":\"" + new String(new char[80 * 1024]).replace('\0', 'x') + "\"}]}}";
        // records without a header merge into one
        assertEquals(1, keyCount(merge(full, "{\"event\":{\"s\":[{\"key\":\"a\"}]}}", "{\"event\":{\"s\":[{\"key\":\"b\"}]}}"), "a"));
        // a record that can't merge into the empty one becomes the one being filled
        assertEquals(1, keyCount(merge(full, "{\"header\":{\"k\":\"a\"},\"type\":1,\"event\":{\"s\":[{\"key\":\"a\"}]}}",
                "{\"type\":0,\"event\":{\"s\":[{\"key\":\"b\"}]}}"), "a"));
    }

    // merges the small file of records into the backup file holding bigRecord, returns the backup's records
    private String[] merge(String bigRecord, String... records) throws Exception {
        File big = tmp.newFile();
        File small = tmp.newFile();
        // The big record goes into the backup as a single encoded line.
        Files.write(big.toPath(), CommonUtils.encodeBytes(bigRecord));
        StringBuilder sb = new StringBuilder();
        for (String record : records) {
            // Records are joined with "\n" and no trailing newline, the same separator the result
            // is split on.
            sb.append(sb.length() > 0 ? "\n" : "").append(CommonUtils.encodeText(record));
        }
        Files.write(small.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        ReportStore.mergeFiles(small.getAbsolutePath(), big.getAbsolutePath());
        // String.split drops trailing empty strings, so a final newline in the merged file adds no
        // empty record.
        return new String(Files.readAllBytes(big.toPath()), StandardCharsets.UTF_8).split("\n");
    }

    /**
     * Counts, over all records, the entries of event.s whose "key" equals key. Records that decode
     * to empty text, or that lack "event" or "s", add nothing.
     */
    private static int keyCount(String[] records, String key) throws Exception {
        int count = 0;
        for (String record : records) {
            String json = CommonUtils.decodeToString(record.getBytes(StandardCharsets.UTF_8));
            // Empty decoded text is skipped, since new JSONObject("") throws JSONException.
            JSONObject events = json.isEmpty() ? null : new JSONObject(json).optJSONObject("event");
            JSONArray array = events == null ? null : events.optJSONArray("s");
            // The null check on array sits in the loop condition, so a record without an "s" array
            // runs the loop zero times.
            for (int i = 0; array != null && i < array.length(); i++) {
                // getString throws JSONException when an entry has no "key", which fails the test.
                if (key.equals(array.getJSONObject(i).getString("key"))) {
                    count++;
                }
            }
        }
        return count;
    }
}
