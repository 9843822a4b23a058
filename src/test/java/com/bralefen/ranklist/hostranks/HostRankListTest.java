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
import com.bralefen.network.TestServer;
import com.bralefen.personal.PersonalActivity;
import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;
import com.engine.utils.HttpEncryptUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The host's rank lists as the live and replay screens open them (extra "uid"): the gift list (encrypted
 * request and answer), the share list and the duration list each ask a local server for the host and show
 * the names and scores it answered; a failed load shows the error view, a tap on it loads again, and an empty
 * list shows the empty view. A tapped entry opens the user's page.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRankListTest {

    private static final String HOST = "300";
    private static final String ME = "500";

    private static final String GIFT_RANK = "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"rank\":["
            + "{\"uid\":\"11\",\"score\":880,\"user\":{\"uid\":\"11\",\"nickname\":\"Alice\"}},"
            + "{\"uid\":\"12\",\"score\":52,\"user\":{\"uid\":\"12\",\"nickname\":\"Bob\"}}],"
            + "\"offset\":2,\"more\":false}}";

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
    public void setUp() {
        server.reset();
        UserUtils.setUserId(ME);
        UserUtils.setUserToken("tok-500");
    }

    @Test
    public void eachListShowsTheEntriesTheServerSentForTheHost() throws Exception {
        server.answer("/rank/disGiftSend", 200, HttpEncryptUtils.encryptWithAESAndBase64(GIFT_RANK));
        server.answer("/rank/getShareRank", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"rank\":["
                + "{\"uid\":\"21\",\"num\":\"7\",\"userInfo\":{\"uid\":\"21\",\"nickname\":\"Carol\"}}],"
                + "\"offset\":1,\"more\":false}}");
        server.answer("/rank/getAuthorRank", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"rank\":["
                + "{\"score\":\"93720000\",\"userinfo\":{\"uid\":\"31\",\"nickname\":\"Dave\","
                + "\"verifiedinfo\":{\"realname\":\"Dave V\"}}}],\"offset\":1,\"more\":false}}");

        HostRankListFragmentsActivity activity = open();
        activity.mViewPager.setCurrentItem(HostRankListPagerAdapter.INDEX_DURATION_RANK_LIST);
        HostGiftRankFragment gift = (HostGiftRankFragment) activity.mViewPagerAdapter.getItem(0);
        HostShareRankFragment share = (HostShareRankFragment) activity.mViewPagerAdapter.getItem(1);
        HostDurationRankFragment duration = (HostDurationRankFragment) activity.mViewPagerAdapter.getItem(2);
        assertTrue(TestHelper.idleUntil(5000, () -> gift.mHostGiftRankListAdapter.getCount() == 2
                && share.mHostRankListAdapter.getCount() == 1 && duration.mHostRankListAdapter.getCount() == 1));

        JSONObject giftParams = new JSONObject(HttpEncryptUtils.decryptWithBase64AndAES(
                server.last("/rank/disGiftSend").params.get("data")));
        assertEquals(Integer.parseInt(HOST), giftParams.getInt("feed_uid"));
        assertEquals(Integer.parseInt(ME), giftParams.getInt("uid"));
        assertEquals(0, giftParams.getInt("offset"));
        assertEquals("tok-500", giftParams.getString("token"));
        assertEquals(HOST, server.last("/rank/getShareRank").params.get("author"));
        assertEquals("0", server.last("/rank/getShareRank").params.get("offset"));
        assertEquals(HOST, server.last("/rank/getAuthorRank").params.get("author"));

        assertRow(gift.getView(), gift.mHostGiftRankListAdapter, 0, "Alice", "880");
        assertRow(gift.getView(), gift.mHostGiftRankListAdapter, 1, "Bob", "52");
        assertRow(share.getView(), share.mHostRankListAdapter, 0, "Carol", "7");
        // 93720 s = 1 day, 2 hours, 2 minutes
        assertRow(duration.getView(), duration.mHostRankListAdapter, 0, "Dave V", "1天2小时2分钟");

        // a tapped entry opens that user's page
        ListView list = (ListView) gift.getView().findViewById(R.id.list_view);
        gift.mHostGiftRankListAdapter.getView(1, null, list).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("userid"));
    }

    @Test
    public void failedLoadShowsTheErrorViewAndATapLoadsAgainAnEmptyListShowsTheEmptyView() throws Exception {
        server.answer("/rank/disGiftSend", 500, "");
        server.answer("/rank/getShareRank", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"rank\":[],\"more\":false}}");

        HostRankListFragmentsActivity activity = open();
        HostGiftRankFragment gift = (HostGiftRankFragment) activity.mViewPagerAdapter.getItem(0);
        HostShareRankFragment share = (HostShareRankFragment) activity.mViewPagerAdapter.getItem(1);
        View giftError = gift.getView().findViewById(R.id.focus_network_error_view);
        View shareEmpty = share.getView().findViewById(R.id.focus_empty_view);
        assertTrue(TestHelper.idleUntil(5000, () -> giftError.getVisibility() == View.VISIBLE
                && shareEmpty.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, gift.getView().findViewById(R.id.list_view).getVisibility());
        assertEquals(View.GONE, gift.getView().findViewById(R.id.focus_loading_view).getVisibility());
        assertEquals(View.GONE, share.getView().findViewById(R.id.list_view).getVisibility());
        assertEquals(View.GONE, share.getView().findViewById(R.id.focus_network_error_view).getVisibility());

        server.answer("/rank/disGiftSend", 200, HttpEncryptUtils.encryptWithAESAndBase64(GIFT_RANK));
        giftError.performClick();
        assertTrue(TestHelper.idleUntil(5000, () -> gift.mHostGiftRankListAdapter.getCount() == 2));
        assertEquals(2, server.count("/rank/disGiftSend"));
        assertEquals(View.VISIBLE, gift.getView().findViewById(R.id.list_view).getVisibility());
        assertEquals(View.GONE, giftError.getVisibility());
        assertRow(gift.getView(), gift.mHostGiftRankListAdapter, 0, "Alice", "880");
    }

    private HostRankListFragmentsActivity open() {
        Intent intent = new Intent().putExtra("uid", HOST);
        return Robolectric.buildActivity(HostRankListFragmentsActivity.class, intent).setup().get();
    }

    private static void assertRow(View fragmentView, BaseAdapter adapter, int position, String name, String score) {
        ListView list = (ListView) fragmentView.findViewById(R.id.list_view);
        View row = adapter.getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(score, ((TextView) row.findViewById(R.id.score_tv)).getText().toString());
    }
}
