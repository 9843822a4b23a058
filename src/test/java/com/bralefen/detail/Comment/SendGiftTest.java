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
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.stub.server.AppServer;
import com.bralefen.wallet.WalletManager;
import com.engine.http.adapter.HttpCallBack;
import com.engine.utils.HttpEncryptUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sending a gift while watching, as the watching screen (AbsPlayerView/LivePlayerView) wires it, against AppServer:
 * its GiftView shows the server's gift list, the send button posts /wallet/sendGift, the server takes the beans,
 * gives the host the income, ranks the sender and tells the live's room.
 */
@RunWith(RobolectricTestRunner.class)
public class SendGiftTest {

    /**
     * One server for the whole class, so its request log and rooms collect across tests.
     */
    private static AppServer sServer;

    private FragmentActivity mActivity;
    private LivePlayerView mPlayer;
    private GiftView mGiftView;
    private String mHost;
    private String mViewer;
    private String mLiveId;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new AppServer().start().useAsAppServer();
    }

    @Before
    public void setUp() throws Exception {
        // the host is another user's app; this app signs in once, as the viewer
        JSONObject host = TestHelper.user(sServer, "host1");
        mHost = host.getString("uid");
        mLiveId = TestHelper.call(sServer, "/live/start", "token", host.getString("token"), "sn", "sn1")
                .getJSONObject("live").getString("liveid");
        mViewer = TestHelper.signIn("viewer1");
        // GiftListManager keeps itself in a static field. Clearing it makes each test load the
        // gift list from this server again.
        TestHelper.clearStatic(GiftListManager.class, "mGiftListManager");
    }

    /** what the watching screen does with a live: data source, createPlayer, startPlayer */
    private void openLive(long balance) throws Exception {
        // The balance is set before the panel opens, because opening the panel is what reads it.
        sServer.setWallet(mViewer, balance, 0, 0);
        // A bare FragmentActivity hosts the view directly, without CycleLivePlayerActivity.
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mPlayer = new LivePlayerView(mActivity);
        FocusInfo info = new FocusInfo();
        info.feed = new FeedInfo();
        info.feed.relateid = mLiveId;
        info.feed.sn = "sn1";
        info.author = new AuchorBean();
        info.author.uid = mHost;
        info.author.nickname = "主播";
        mPlayer.setDataSource(info, 0, null);
        mActivity.setContentView(mPlayer);
        mPlayer.createPlayer(mActivity);
        // the player itself is not what this test is about: its messages stay far in the future
        mPlayer.startPlayer(3600 * 1000, 3600 * 1000);
        // Cell 1 is filled once the server's gift list arrives, hence the wait on its description.
        mGiftView = mPlayer.getGiftView();
        assertTrue("gift list not shown", TestHelper.idleUntil(5000, () -> giftCell(1) != null
                && "么么哒".equals(((TextView) giftCell(1).findViewById(R.id.tv_description)).getText().toString())));
        // the 礼物 button of the bottom bar opens the gift panel for the anchor; it asks for the balance
        mPlayer.findViewById(R.id.btn_present_gift).performClick();
        assertTrue(mGiftView.isShowing());
        assertTrue("balance not shown", TestHelper.idleUntil(5000, () -> String.valueOf(balance).equals(balanceText())));
    }

    @Test
    public void sendingAGiftTakesTheBeansGivesTheHostIncomeRanksTheSenderAndTellsTheRoom() throws Exception {
        openLive(100);
        // The gift in cell 1 costs 10, against a balance of 100.
        assertEquals("10", ((TextView) giftCell(1).findViewById(R.id.tv_title)).getText().toString());

        tapGift(1);
        mGiftView.findViewById(R.id.tv_send).performClick();
        TestHelper.waitForToast("礼物发送成功");
        // 100 - 10 = 90, both on the panel and in WalletManager.
        assertEquals("90", balanceText());
        assertEquals(90, WalletManager.getBalance(mViewer));
        View channel = mPlayer.findViewById(R.id.left_anim_view_1);
        assertEquals(View.VISIBLE, channel.getVisibility());
        assertEquals("送了一个么么哒", ((TextView) channel.findViewById(R.id.left_gift_content)).getText().toString());

        // the room's message, as the other screens in the room read it: the host's new income
        List<String> messages = sServer.getRoomMessages(mLiveId);
        // The gift's message is the room's last one, read with the same parser the other screens
        // use.
        ChatBean told = new ChatBean();
        assertTrue(told.parse(messages.get(messages.size() - 1)));
        assertEquals(30, told.type);
        assertEquals(mViewer, told.sender.uid);
        assertEquals(mHost, told.receiver.uid);
        assertEquals("么么哒", told.giftInfo.giftname);
        // A gift of 10 beans gave the host 10 income.
        assertEquals(10, told.receiver_income_p);
        // the host's wallet and gift rank, as the screens read them
        assertEquals(10, call(HttpConstant.WALLET.GetUserPocket, "userid", mHost).getJSONObject("account").getLong("income_p"));
        // Without a userid, GetWallet reads the signed-in viewer's account.
        assertEquals(90, call(HttpConstant.WALLET.GetWallet).getJSONObject("account").getLong("balance"));
        // This reads the rank of gifts sent to the host, with the viewer as "my".
        JSONObject rank = call(HttpConstant.RANK.DisGiftSend, "feed_uid", mHost, "uid", mViewer);
        assertEquals(mViewer, rank.getJSONArray("rank").getJSONObject(0).getString("uid"));
        assertEquals(10, rank.getJSONArray("rank").getJSONObject(0).getLong("score"));
        // pos counts from 1: the only sender is first.
        assertEquals(1, rank.getJSONObject("my").getInt("pos"));
    }

    @Test
    public void tooLittleBalanceOpensTheRechargeDialogLocallyOrOnTheServersErrno() throws Exception {
        // the local check: 5 beans for a gift of 10, nothing is sent
        openLive(5);
        // Requests collect on the shared server, so only the difference from this count tells
        // whether one was sent.
        int sent = sends();
        tapGift(1);
        mGiftView.findViewById(R.id.tv_send).performClick();
        TestHelper.idleFor(300);
        // The count is unchanged: 5 < 10 was refused before any request.
        assertEquals(sent, sends());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("花椒豆余额不足，是否去充值？", text(dialog, R.id.black_loading_text));
        assertEquals("取消", text(dialog, R.id.dlg_cancle));
        assertEquals("充值", text(dialog, R.id.dlg_ok));
        dialog.findViewById(R.id.dlg_ok).performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        // The recharge button starts PaymentActivity and also dismisses the dialog.
        assertFalse(dialog.isShowing());

        // the server's 2202: the balance the panel read was spent elsewhere since; the same dialog comes back
        sServer.setWallet(mViewer, 50, 0, 0);
        // Dismiss and reopen so the panel reads the new balance of 50.
        mGiftView.dismiss();
        TestHelper.idleFor(100);
        mPlayer.findViewById(R.id.btn_present_gift).performClick();
        assertTrue(TestHelper.idleUntil(5000, () -> "50".equals(balanceText())));
        // The server drops to 0 after the panel read 50. The local check passes (50 ≥ 10) and only
        // the server can refuse.
        sServer.setWallet(mViewer, 0, 0, 0);
        tapGift(1);
        mGiftView.findViewById(R.id.tv_send).performClick();
        // The very same dialog object is shown again.
        assertTrue("dialog not back", TestHelper.idleUntil(5000, dialog::isShowing));
        // This time exactly one request went out.
        assertEquals(sent + 1, sends());
        // A refused send leaves the panel's balance as it was.
        assertEquals("50", balanceText());
        assertFalse("礼物发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** posts the parameters (name, value, ...) through the app's Http as the signed-in user; returns the data */
    private static JSONObject call(String url, String... params) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        // The parameters come in name/value pairs. An odd count makes params[i + 1] throw.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        AtomicReference<String> answer = new AtomicReference<>();
        new Http().postEncrypt(url, map, new HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo info) {
                // Replies come Base64 and AES encoded; the data is decrypted here before parsing.
                answer.set(HttpEncryptUtils.decryptWithBase64AndAES(info.data));
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                // A failure becomes an object holding only errno. The getJSONObject("data") below
                // then throws, so a failed call fails the test.
                answer.set("{\"errno\":" + errno + "}");
            }
        });
        assertTrue(TestHelper.idleUntil(5000, () -> answer.get() != null));
        return new JSONObject(answer.get()).getJSONObject("data");
    }

    private static int sends() {
        // This counts requests of exactly this path over the server's whole life.
        return Collections.frequency(sServer.getRequests(), "/wallet/sendGift");
    }

    private String balanceText() {
        return ((TextView) mGiftView.findViewById(R.id.tv_text_num)).getText().toString();
    }

    private View giftCell(int index) {
        ViewGroup pager = (ViewGroup) mGiftView.findViewById(R.id.gift_pager_view);
        // null until the pager has its first page, which is what the wait in openLive polls on.
        return pager.getChildCount() == 0 ? null : ((GridView) pager.getChildAt(0)).getChildAt(index);
    }

    /** a tap on a cell of the first page of the gift panel */
    private void tapGift(int index) {
        GridView page = (GridView) ((ViewGroup) mGiftView.findViewById(R.id.gift_pager_view)).getChildAt(0);
        page.performItemClick(page.getChildAt(index), index, index);
        // The tapped cell shows as selected; sending uses the selected gift.
        assertTrue(page.getChildAt(index).findViewById(R.id.tv_title).isSelected());
    }
}
