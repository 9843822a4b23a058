/*
 * Checks that events logged through EventAgentWrapper end up in the statistics SDK's stored
 * report, filed under the current session id. Setting up an activity starts the session. The test
 * then shows that an event is dropped while the file system reports no free space. Once free space
 * is registered, it logs two events and reads the pending payload back through readStore to check
 * their order, keys, segment map and header fields.
 */
package com.bralefen.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bralefen.base.BaseFragmentActivity;
import com.qihoo.sdk.report.internal.CommonUtils;
import com.qihoo.sdk.report.internal.FileUtils2;
import com.qihoo.sdk.report.internal.SessionManager;
import com.qihoo.sdk.report.storage.ReportStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EventAgentWrapperTest {

    @Test
    public void eventsReachTheStoreUnderTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the activity's onResume starts the statistics session
        Activity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        // The session id keys the event array in the payload, so it is read after setup and before
        // any event is logged.
        String sid = SessionManager.getSessionId(app);
        assertFalse(sid.isEmpty());

        // Robolectric reports no free space at first: the SDK drops the event rather than write it
        EventAgentWrapper.onEvent(activity, "dropped_event");
        assertFalse(readStore(app).has("event"));

        // Registers 100000 total, free and available blocks for the SDK's base directory so the
        // writes that follow are kept; without it the later read would find no "event" key, as the
        // first event shows.
        ShadowStatFs.registerStats(FileUtils2.getBaseDir(app), 100000, 100000, 100000);
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", "7");
        // Per the assertions, a click event's key joins the activity's simple class name, the
        // category and the action with underscores, and the map becomes its "seg" object.
        EventAgentWrapper.onClickEvent(activity, "gift", "send", map);
        EventAgentWrapper.onEvent(activity, "payment_btn_click");

        JSONObject report = readStore(app);
        // Events sit in logging order under event, then session id: index 0 is the click, index 1
        // the plain event.
        JSONArray events = report.getJSONObject("event").getJSONArray(sid);
        assertEquals(2, events.length());
        assertEquals("BaseFragmentActivity_gift_send", events.getJSONObject(0).getString("key"));
        assertEquals("7", events.getJSONObject(0).getJSONObject("seg").getString("liveid"));
        assertEquals("payment_btn_click", events.getJSONObject(1).getString("key"));
        assertFalse(events.getJSONObject(1).has("seg"));
        // the header carries what BaseApplication set up
        JSONObject header = report.getJSONObject("header");
        assertEquals("YOUR_QH_APP_KEY", header.getString("k"));
        assertEquals("bralefen_plugin", header.getString("ch"));
        assertTrue(header.has("os"));
    }

    // the next payload the SDK would send, as ReportStore reads it back from its files
    private static JSONObject readStore(Application app) throws Exception {
        // readPayload returns encoded bytes; decodeToString turns them back into the JSON text
        // parsed here.
        byte[] payload = ReportStore.getInstance().readPayload(app);
        return new JSONObject(CommonUtils.decodeToString(payload));
    }
}
