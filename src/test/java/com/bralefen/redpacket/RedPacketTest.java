package com.bralefen.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.TestHelper;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.wallet.RedBean;
import com.bralefen.detail.Comment.DialogComment;
import com.bralefen.detail.Comment.GiftListView;
import com.bralefen.detail.Comment.PackageManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.TestServer;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.user.UserUtils;
import com.bralefen.wallet.WalletManager;
import com.engine.utils.HttpEncryptUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Red packets in a live: the send dialog that GiftView/LiveFragment open through RedPacketManager (its group tab
 * posts /wallet/sendRedPacket, its anchor tab /wallet/sendAuchorRedPacket), the input rules of the group tab, and
 * grabbing a packet from the chat through PackageManager.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    private static TestServer server;

    private FragmentActivity mActivity;
    /** the wallet as the server keeps it: a packet that went through is taken from it */
    private volatile long mServerBalance;
    private final List<ChatBean> mSent = new ArrayList<>();
    private final ResultSubscriber mResults = new ResultSubscriber();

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
    public void setUp() {
        server.reset();
        server.answerOthers(TestServer.OK);
        mServerBalance = 500;
        server.answer("/wallet/getWallet", request -> "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"account\":"
                + "{\"uid\":\"1000\",\"balance\":" + mServerBalance + "}}}");
        UserUtils.setUserId("1000");
        UserUtils.setUserToken("tok-1");
        // the cloud setting that uploads a log of every red packet sent: off, its upload goes to a remote host
        PreferenceManager.setString("send_redpackage_switch_config", "0");
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EventBusManager.register(mResults);
    }

    @After
    public void tearDown() {
        EventBusManager.unregister(mResults);
    }

    @Test
    public void groupRedPacketPostsAmountAndSharesAndReportsTheResult() throws Exception {
        sendsGoThrough("/wallet/sendRedPacket", "ts9");
        SendRedPacketDialogFragment dialog = openDialog();
        GroupRedPacketFrament group = child(dialog, GroupRedPacketFrament.class);
        assertTrue(TestHelper.idleUntil(5000, () -> "当前花椒豆500".equals(text(group, R.id.tv_account))));
        assertEquals("直播间共有30人", text(group, R.id.tv_live_hour_people_num));

        input(group, R.id.edit_packet_num, "5");
        input(group, R.id.edit_num, "100");
        group.getView().findViewById(R.id.btn_send).performClick();
        confirm("是否确认发送100花椒豆红包");
        TestHelper.waitForToast("红包发送成功");

        JSONObject sent = sent("/wallet/sendRedPacket");
        assertEquals("host1", sent.getString("hostuid"));
        assertEquals("123", sent.getString("feedid"));
        assertEquals(100, sent.getLong("amount"));
        assertEquals(5, sent.getInt("shares"));
        assertEquals(2, sent.getInt("type"));
        assertEquals(1, sent.getInt("istohost"));
        assertEquals("恭喜发财，大吉大利", sent.getString("comment"));

        assertEquals(1, mResults.results.size());
        assertTrue(mResults.results.get(0).isSuccess);
        assertEquals(400, WalletManager.getBalance("1000"));
        assertEquals(1, mSent.size());
        ChatBean chat = mSent.get(0);
        assertEquals(35, chat.type);
        assertEquals("1000", chat.sender.uid);
        assertEquals("host1", chat.receiver.uid);
        assertEquals(RedBean.TYPE_RANDOM, chat.redBean.type);
        assertEquals(100, chat.redBean.amount);
        assertEquals(5, chat.redBean.shares);
        assertEquals("ts9", chat.redBean.tsId);
        assertNull("the send dialog is still open",
                mActivity.getSupportFragmentManager().findFragmentByTag(SendRedPacketDialogFragment.TAG));
    }

    @Test
    public void anchorRedPacketPostsTheAmountAndAFailureGivesTheBalanceBack() throws Exception {
        SendRedPacketDialogFragment dialog = openDialog();
        SingleRedPacketFragment single = child(dialog, SingleRedPacketFragment.class);
        assertTrue(TestHelper.idleUntil(5000, () -> "当前花椒豆500".equals(text(single, R.id.tv_account))));

        encrypted("/wallet/sendAuchorRedPacket", "{\"errno\":2211,\"errmsg\":\"\",\"data\":{}}");
        input(single, R.id.edit_num, "50");
        input(single, R.id.edit_content, "加油");
        single.getView().findViewById(R.id.btn_send).performClick();
        confirm("是否确认发送50花椒豆红包");
        TestHelper.waitForToast("对方账号异常，礼物发送失败");
        JSONObject sent = sent("/wallet/sendAuchorRedPacket");
        assertEquals("host1", sent.getString("hostuid"));
        assertEquals("123", sent.getString("feedid"));
        assertEquals(50, sent.getLong("amount"));
        assertEquals("加油", sent.getString("comment"));
        assertEquals("当前花椒豆500", text(single, R.id.tv_account));
        assertTrue(mResults.results.isEmpty());
        assertTrue(mSent.isEmpty());

        sendsGoThrough("/wallet/sendAuchorRedPacket", "ts3");
        single.getView().findViewById(R.id.btn_send).performClick();
        confirm("是否确认发送50花椒豆红包");
        TestHelper.waitForToast("红包发送成功");
        assertEquals(450, WalletManager.getBalance("1000"));
        assertEquals(1, mResults.results.size());
        assertEquals(RedBean.TYPE_FOR_ANCHOR, mSent.get(0).redBean.type);
        assertEquals(50, mSent.get(0).redBean.amount);
        assertEquals("ts3", mSent.get(0).redBean.tsId);
    }

    @Test
    public void groupTabRefusesWhatItsRulesForbid() throws Exception {
        SendRedPacketDialogFragment dialog = openDialog();
        GroupRedPacketFrament group = child(dialog, GroupRedPacketFrament.class);
        assertTrue(TestHelper.idleUntil(5000, () -> WalletManager.getBalance("1000") == 500));
        View send = group.getView().findViewById(R.id.btn_send);

        String[][] refused = {
                {"", "100", "请输入红包数量"},
                {"101", "200", "红包数量不能超过100个"},
                {"0", "100", "红包数量不能为0个"},
                {"5", "5001", "最多可发5000花椒豆"},
                {"10", "9", "您发的花椒豆太少，不够分呐~"},
        };
        for (String[] input : refused) {
            input(group, R.id.edit_packet_num, input[0]);
            input(group, R.id.edit_num, input[1]);
            send.performClick();
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        // more than 100 packets also marks the field while typing
        input(group, R.id.edit_packet_num, "101");
        assertEquals(View.VISIBLE, group.getView().findViewById(R.id.tv_tip_packet_limits).getVisibility());
        input(group, R.id.edit_packet_num, "5");
        input(group, R.id.edit_content, "一二三四五六七八九十一二三四五六七八九十一");
        input(group, R.id.edit_num, "100");
        send.performClick();
        assertEquals("最多只能输入20个字", ShadowToast.getTextOfLatestToast());

        // more than the balance: the no-enough-balance dialog (no title) instead of the confirmation; OK recharges
        input(group, R.id.edit_content, "");
        input(group, R.id.edit_num, "501");
        send.performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertNull(shown.findViewById(R.id.dlg_title0));
        shown.findViewById(R.id.dlg_ok).performClick();
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        TestHelper.idleFor(200);
        assertEquals(0, server.count("/wallet/sendRedPacket"));
    }

    @Test
    public void grabbingAPacketFromTheChatOpensItAndShowsWhoGotWhat() throws Exception {
        encrypted("/wallet/grabRedPacket", "{\"errno\":0,\"errmsg\":\"\",\"data\":{}}");
        encrypted("/wallet/getRedPacket", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"sender\":\"2000\","
                + "\"reshare\":3,\"comment\":\"抢吧\",\"ts_id\":\"ts7\",\"shares\":5,\"status\":0,\"time\":1,"
                + "\"amount\":100,\"uid_hb\":{\"amount\":20},\"receivers\":[{\"t_uid\":\"1000\",\"amount\":20,"
                + "\"t_comment\":\"手气不错\",\"nickname\":\"我\",\"icon\":\"\"},{\"t_uid\":\"3000\",\"amount\":30,"
                + "\"t_comment\":\"\",\"nickname\":\"他\",\"icon\":\"\"}]}}");
        // what the watching screen does when a red packet in the chat is tapped
        PackageManager manager = new PackageManager(mActivity, "123");
        manager.StartPackage(packetInChat());

        DialogComment packet = waitForPacketDialog();
        JSONObject grab = sent("/wallet/grabRedPacket");
        assertEquals("2000", grab.getString("sender"));
        assertEquals("ts7", grab.getString("ts_id"));
        assertEquals("123", grab.getString("feedid"));
        View page = packet.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.pre_btn_open).getVisibility());
        assertEquals("抢吧", ((TextView) page.findViewById(R.id.pre_tv_desc)).getText().toString());
        // the grab changed the wallet: it is read again
        assertTrue(TestHelper.idleUntil(5000, () -> WalletManager.getBalance("1000") == 500));

        page.findViewById(R.id.pre_btn_open).performClick();
        assertTrue(TestHelper.idleUntil(5000,
                () -> page.findViewById(R.id.layout_Page_detail).getVisibility() == View.VISIBLE));
        JSONObject detail = sent("/wallet/getRedPacket");
        assertEquals("2000", detail.getString("sender"));
        assertEquals("ts7", detail.getString("ts_id"));
        assertEquals("5个红包,共100花椒豆", ((TextView) page.findViewById(R.id.head_title)).getText().toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layout_Page_Pre).getVisibility());
    }

    @Test
    public void grabbingAGoneOrExpiredPacketSaysSo() throws Exception {
        PackageManager manager = new PackageManager(mActivity, "123");
        encrypted("/wallet/grabRedPacket", "{\"errno\":2904,\"errmsg\":\"\",\"data\":{}}");
        manager.StartPackage(packetInChat());
        TestHelper.waitForToast("红包已过期~");
        encrypted("/wallet/grabRedPacket", "{\"errno\":2901,\"errmsg\":\"\",\"data\":{}}");
        manager.StartPackage(packetInChat());
        TestHelper.waitForToast("红包不存在~");
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("df"));
        assertEquals(0, server.count("/wallet/getWallet"));
    }

    private SendRedPacketDialogFragment openDialog() throws Exception {
        // as GiftView.showRedPacketPopup does for the anchor of the live
        RedPacketManager manager = new RedPacketManager(mActivity, "123");
        manager.setCurrentWatcherCount(30);
        manager.setSendGiftSuccessCallBack(new GiftListView.SendGiftSuccessCallBack() {
            @Override
            public void sendGiftSuccess(ChatBean chatBean) {
                mSent.add(chatBean);
            }
        });
        AuchorBean anchor = new AuchorBean();
        anchor.uid = "host1";
        anchor.nickname = "主播";
        manager.showSendRedPacketDialog(anchor, 1);
        TestHelper.idleFor(100);
        SendRedPacketDialogFragment dialog = (SendRedPacketDialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(SendRedPacketDialogFragment.TAG);
        assertNotNull(dialog);
        return dialog;
    }

    private static <T extends Fragment> T child(SendRedPacketDialogFragment dialog, Class<T> cls) throws Exception {
        assertTrue(cls.getSimpleName() + " not shown", TestHelper.idleUntil(5000, () -> find(dialog, cls) != null));
        return find(dialog, cls);
    }

    private static <T extends Fragment> T find(SendRedPacketDialogFragment dialog, Class<T> cls) {
        List<Fragment> fragments = dialog.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (cls.isInstance(fragment) && fragment.getView() != null) {
                    return cls.cast(fragment);
                }
            }
        }
        return null;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void input(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    /** the confirmation dialog says title; its OK button sends */
    private static void confirm(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dlg_title0)).getText().toString());
        dialog.findViewById(R.id.dlg_ok).performClick();
    }

    private DialogComment waitForPacketDialog() throws Exception {
        assertTrue("no red packet dialog", TestHelper.idleUntil(5000,
                () -> mActivity.getSupportFragmentManager().findFragmentByTag("df") != null));
        return (DialogComment) mActivity.getSupportFragmentManager().findFragmentByTag("df");
    }

    private static ChatBean packetInChat() {
        ChatBean chat = new ChatBean();
        chat.type = 35;
        chat.sender = new AuchorBean();
        chat.sender.uid = "2000";
        chat.sender.nickname = "土豪";
        chat.anchorBean = chat.sender;
        chat.redBean = new RedBean();
        chat.redBean.type = RedBean.TYPE_RANDOM;
        chat.redBean.tsId = "ts7";
        chat.redBean.comment = "抢吧";
        chat.redBean.amount = 100;
        chat.redBean.shares = 5;
        return chat;
    }

    private void sendsGoThrough(String path, String tsId) {
        server.answer(path, request -> {
            mServerBalance -= new JSONObject(HttpEncryptUtils.decryptWithBase64AndAES(request.params.get("data")))
                    .getLong("amount");
            return HttpEncryptUtils.encryptWithAESAndBase64(
                    "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"ts_id\":\"" + tsId + "\"}}");
        });
    }

    private void encrypted(String path, String plain) {
        server.answer(path, 200, HttpEncryptUtils.encryptWithAESAndBase64(plain));
    }

    private static JSONObject sent(String path) throws Exception {
        TestServer.Request request = server.last(path);
        assertNotNull("nothing posted to " + path, request);
        return new JSONObject(HttpEncryptUtils.decryptWithBase64AndAES(request.params.get("data")));
    }

    public static class ResultSubscriber {
        public final List<SendRedPacketResultBean> results = Collections.synchronizedList(
                new ArrayList<SendRedPacketResultBean>());

        public void onEvent(SendRedPacketResultBean result) {
            results.add(result);
        }
    }
}
