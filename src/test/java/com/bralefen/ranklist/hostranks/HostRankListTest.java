package com.bralefen.ranklist.hostranks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.TestHelper;
import com.bralefen.personal.PersonalActivity;
import com.bralefen.plugin.R;
import com.bralefen.stub.server.AppServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

/**
 * The host's rank lists as the live and replay screens open them (extra "uid"): the gift list (encrypted
 * request and answer), the share list and the duration list each ask the server for the host and show the
 * names and scores it answered; a failed load shows the error view, a tap on it loads again, and an empty
 * list shows the empty view. A tapped entry opens the user's page.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRankListTest {

    /**
     * Started once for the class. The two tests use different user names, so one test's users
     * never show up in the other's lists.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestHelper.startAppServer(null);
    }

    @Test
    public void eachListShowsTheEntriesTheServerSentForTheHost() throws Exception {
        // the host broadcast 93720 s (1 day, 2 hours, 2 minutes); a fan shared the live
        JSONObject host = TestHelper.user(server, "host");
        String liveId = TestHelper.call(server, "/live/start", "token", host.getString("token"), "sn", "sn1")
                .getJSONObject("live").getString("liveid");
        TestHelper.call(server, "/live/stop", "token", host.getString("token"), "liveid", liveId, "duration", "93720");
        JSONObject fan = TestHelper.user(server, "fan");
        TestHelper.call(server, "/share/shareStatistic", "token", fan.getString("token"), "type", "1",
                "relateid", liveId, "author", host.getString("uid"), "to", "weixin");
        // and sent the host a 10-bean gift
        server.setWallet(fan.getString("uid"), 10, 0, 0);
        TestHelper.call(server, "/wallet/sendGift", "token", fan.getString("token"), "receiver", host.getString("uid"),
                "feedid", liveId, "giftid", "2");

        // The activity takes the host from the "uid" extra, as the live and replay screens pass
        // it. setup() runs the lifecycle to resumed, so each fragment starts its load.
        HostRankListFragmentsActivity activity = open(host.getString("uid"));
        // Only the current page and its neighbours get created. Making the third page current
        // means the duration fragment is attached and loads along with the gift and share
        // fragments.
        activity.mViewPager.setCurrentItem(HostRankListPagerAdapter.INDEX_DURATION_RANK_LIST);
        HostGiftRankFragment gift = (HostGiftRankFragment) activity.mViewPagerAdapter.getItem(0);
        HostShareRankFragment share = (HostShareRankFragment) activity.mViewPagerAdapter.getItem(1);
        HostDurationRankFragment duration = (HostDurationRankFragment) activity.mViewPagerAdapter.getItem(2);
        // The three loads answer asynchronously. Poll for up to 5000 ms until each list holds its
        // one entry.
        assertTrue(TestHelper.idleUntil(5000, () -> gift.mHostGiftRankListAdapter.getCount() == 1
                && share.mHostRankListAdapter.getCount() == 1 && duration.mHostRankListAdapter.getCount() == 1));

        // The gift score is the beans the fan sent. With a 10-bean wallet and one gift, that is
        // "10".
        assertRow(gift.getView(), gift.mHostGiftRankListAdapter, 0, fan.getString("nickname"), "10");
        assertRow(share.getView(), share.mHostRankListAdapter, 0, fan.getString("nickname"), "1");
        // The duration row formats seconds as days, hours and minutes: 93720 = 86400 + 7200 + 120,
        // which is 1 day, 2 hours and 2 minutes.
        assertRow(duration.getView(), duration.mHostRankListAdapter, 0, host.getString("nickname"), "1天2小时2分钟");

        // a tapped entry opens that user's page
        ListView list = (ListView) share.getView().findViewById(R.id.list_view);
        // A row built with no convertView carries its own click listener, and that listener starts
        // the user's page.
        share.mHostRankListAdapter.getView(0, null, list).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(fan.getString("uid"), next.getStringExtra("userid"));
    }

    @Test
    public void failedLoadShowsTheErrorViewAndATapLoadsAgainAnEmptyListShowsTheEmptyView() throws Exception {
        String host = TestHelper.user(server, "quiet host").getString("uid");
        // the server can't be reached: the requests go to a proxy that isn't there
        ProxySelector reachable = ProxySelector.getDefault();
        // The default selector is global to the JVM. It is put back in finally, even when the wait
        // fails, or later tests could not reach the server either.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        HostGiftRankFragment gift;
        View giftError;
        try {
            gift = (HostGiftRankFragment) open(host).mViewPagerAdapter.getItem(0);
            giftError = gift.getView().findViewById(R.id.focus_network_error_view);
            assertTrue(TestHelper.idleUntil(5000, () -> giftError.getVisibility() == View.VISIBLE));
        } finally {
            ProxySelector.setDefault(reachable);
        }
        // The error view replaces both the list and the loading view.
        assertEquals(View.GONE, gift.getView().findViewById(R.id.list_view).getVisibility());
        assertEquals(View.GONE, gift.getView().findViewById(R.id.focus_loading_view).getVisibility());

        // reachable again: the tap loads the host's list, which has no sender yet
        giftError.performClick();
        View giftEmpty = gift.getView().findViewById(R.id.focus_empty_view);
        assertTrue(TestHelper.idleUntil(5000, () -> giftEmpty.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, giftError.getVisibility());
        assertEquals(View.GONE, gift.getView().findViewById(R.id.list_view).getVisibility());
    }

    private HostRankListFragmentsActivity open(String host) {
        Intent intent = new Intent().putExtra("uid", host);
        return Robolectric.buildActivity(HostRankListFragmentsActivity.class, intent).setup().get();
    }

    private static void assertRow(View fragmentView, BaseAdapter adapter, int position, String name, String score) {
        ListView list = (ListView) fragmentView.findViewById(R.id.list_view);
        View row = adapter.getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(score, ((TextView) row.findViewById(R.id.score_tv)).getText().toString());
    }
}
