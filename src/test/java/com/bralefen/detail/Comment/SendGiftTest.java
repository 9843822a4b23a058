package com.bralefen.detail.Comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bralefen.TestHelper;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedInfo;
import com.bralefen.bean.FocusInfo;
import com.bralefen.detail.view.LivePlayerView;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.TestServer;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;
import com.bralefen.wallet.WalletManager;
import com.engine.utils.HttpEncryptUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sending a gift while watching, as the watching screen (AbsPlayerView/LivePlayerView) wires it: its GiftView shows
 * the gift list of GiftListManager, the send button posts /wallet/sendGift, and on success the balance drops and
 * the screen's GiftManager starts the gift on the left animation channel.
 */
@RunWith(RobolectricTestRunner.class)
public class SendGiftTest {

    private static TestServer server;

    private FragmentActivity mActivity;
    private LivePlayerView mPlayer;
    private GiftView mGiftView;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.startAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(HttpConstant.KEY_SERVER);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        server.answerOthers(TestServer.OK);
        // a gift that can be sent in a burst: 10 beans each
        encrypted("/wallet/getGiftList", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"gift_list\":[{\"giftid\":\"g1\","
                + "\"giftname\":\"玫瑰\",\"amount\":10,\"subtype\":2,\"property\":{\"repeatGift\":1}}]}}");
        UserUtils.setUserId("1000");
        UserUtils.setUserToken("tok-1");
        TestHelper.clearStatic(GiftListManager.class, "mGiftListManager");
    }

    /** what the watching screen does with a live: data source, createPlayer, startPlayer */
    private void openLive(long balance) throws Exception {
        server.answer("/wallet/getWallet", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"account\":"
                + "{\"uid\":\"1000\",\"balance\":" + balance + "}}}");
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mPlayer = new LivePlayerView(mActivity);
        FocusInfo info = new FocusInfo();
        info.feed = new FeedInfo();
        info.feed.relateid = "123";
        info.feed.sn = "sn_live_123";
        info.author = new AuchorBean();
        info.author.uid = "host1";
        info.author.nickname = "主播";
        mPlayer.setDataSource(info, 0, null);
        mActivity.setContentView(mPlayer);
        mPlayer.createPlayer(mActivity);
        // the player itself is not what this test is about: its messages stay far in the future
        mPlayer.startPlayer(3600 * 1000, 3600 * 1000);
        mGiftView = mPlayer.getGiftView();
        assertTrue("gift list not shown", TestHelper.idleUntil(5000, () -> firstGiftCell() != null
                && "玫瑰".equals(((TextView) firstGiftCell().findViewById(R.id.tv_description)).getText().toString())));
        // the 礼物 button of the bottom bar opens the gift panel for the anchor; it asks for the balance
        mPlayer.findViewById(R.id.btn_present_gift).performClick();
        assertTrue(mGiftView.isShowing());
        assertTrue("balance not shown", TestHelper.idleUntil(5000, () -> String.valueOf(balance).equals(balanceText())));
    }

    @Test
    public void sendingAGiftPostsItAndTheBalanceDropsAndTheAnimationStarts() throws Exception {
        openLive(100);
        encrypted("/wallet/sendGift", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"dcsn\":\"d1\"}}");
        View cell = firstGiftCell();
        assertEquals("10", ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());

        tapFirstGift();
        mGiftView.findViewById(R.id.tv_send).performClick();
        TestHelper.waitForToast("礼物发送成功");

        JSONObject sent = sentGift();
        assertEquals("1000", sent.getString("sender"));
        assertEquals("host1", sent.getString("receiver"));
        assertEquals("123", sent.getString("feedid"));
        assertEquals("g1", sent.getString("giftid"));
        JSONObject giftjson = new JSONObject(sent.getString("giftjson"));
        assertEquals(1, giftjson.getInt("repeatNum"));
        String repeatId = giftjson.getString("repeatId");
        assertEquals(1, giftjson.getJSONObject("property").getInt("repeatGift"));

        assertEquals("90", balanceText());
        assertEquals(90, WalletManager.getBalance("1000"));
        View channel = mPlayer.findViewById(R.id.left_anim_view_1);
        assertEquals(View.VISIBLE, channel.getVisibility());
        assertEquals("送了一个玫瑰", ((TextView) channel.findViewById(R.id.left_gift_content)).getText().toString());

        // the burst button sends it again within the burst: same repeat id, the count goes up
        View burst = mGiftView.findViewById(R.id.circle_burst_view);
        assertEquals(View.VISIBLE, burst.getVisibility());
        burst.performClick();
        assertTrue(TestHelper.idleUntil(5000, () -> "80".equals(balanceText())));
        assertEquals(2, server.count("/wallet/sendGift"));
        giftjson = new JSONObject(sentGift().getString("giftjson"));
        assertEquals(2, giftjson.getInt("repeatNum"));
        assertEquals(repeatId, giftjson.getString("repeatId"));
    }

    @Test
    public void tooLittleBalanceOpensTheRechargeDialogLocallyOrOnTheServersErrno() throws Exception {
        // the local check: 5 beans for a gift of 10, nothing is sent
        openLive(5);
        tapFirstGift();
        mGiftView.findViewById(R.id.tv_send).performClick();
        TestHelper.idleFor(300);
        assertEquals(0, server.count("/wallet/sendGift"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("花椒豆余额不足，是否去充值？", text(dialog, R.id.black_loading_text));
        assertEquals("取消", text(dialog, R.id.dlg_cancle));
        assertEquals("充值", text(dialog, R.id.dlg_ok));
        dialog.findViewById(R.id.dlg_ok).performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(dialog.isShowing());

        // the server's 2202: the balance it knew was stale; the same dialog comes back, the balance stays
        WalletManager.saveBalance("1000", 50);
        server.answer("/wallet/getWallet", 200, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"account\":"
                + "{\"uid\":\"1000\",\"balance\":50}}}");
        encrypted("/wallet/sendGift", "{\"errno\":2202,\"errmsg\":\"余额不足\",\"data\":{}}");
        mGiftView.dismiss();
        TestHelper.idleFor(100);
        mPlayer.findViewById(R.id.btn_present_gift).performClick();
        assertTrue(TestHelper.idleUntil(5000, () -> "50".equals(balanceText())));
        tapFirstGift();
        mGiftView.findViewById(R.id.tv_send).performClick();
        assertTrue("dialog not back", TestHelper.idleUntil(5000, dialog::isShowing));
        assertEquals(1, server.count("/wallet/sendGift"));
        assertEquals("50", balanceText());
        assertEquals(50, WalletManager.getBalance("1000"));
        assertFalse("礼物发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void encrypted(String path, String plain) {
        server.answer(path, 200, HttpEncryptUtils.encryptWithAESAndBase64(plain));
    }

    private JSONObject sentGift() throws Exception {
        return new JSONObject(HttpEncryptUtils.decryptWithBase64AndAES(server.last("/wallet/sendGift").params.get("data")));
    }

    private String balanceText() {
        return ((TextView) mGiftView.findViewById(R.id.tv_text_num)).getText().toString();
    }

    private GridView firstPage() {
        ViewGroup pager = (ViewGroup) mGiftView.findViewById(R.id.gift_pager_view);
        return pager.getChildCount() == 0 ? null : (GridView) pager.getChildAt(0);
    }

    private View firstGiftCell() {
        GridView page = firstPage();
        return page == null ? null : page.getChildAt(0);
    }

    /** a tap on the first cell of the first page of the gift panel */
    private void tapFirstGift() {
        GridView page = firstPage();
        page.performItemClick(page.getChildAt(0), 0, 0);
        assertTrue(page.getChildAt(0).findViewById(R.id.tv_title).isSelected());
    }
}
