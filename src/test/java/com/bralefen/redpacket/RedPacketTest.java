/*
 * Drives the red-packet screens of a live under Robolectric against one AppServer kept for the
 * whole class. Before each test the viewer is signed in with 500 beans, a bare FragmentActivity is
 * built and a result subscriber is registered. Each test opens the send dialog as the live screen
 * does, waits for the tab fragment, fills its fields, confirms, and then checks the toast, the
 * balance WalletManager reports, and the last message the server holds for room "123". Grabs go
 * through PackageManager and the packet dialog it shows under "df". Helpers poll with idleUntil
 * under a 5000 ms limit because the dialogs, tabs and balances appear only after loading.
 */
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
import com.bralefen.payment.PaymentActivity;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.stub.server.AppServer;
import com.bralefen.wallet.WalletManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Red packets in a live against AppServer: the send dialog that GiftView/LiveFragment open through RedPacketManager
 * (its group tab posts /wallet/sendRedPacket, its anchor tab /wallet/sendAuchorRedPacket), the input rules of the
 * group tab, and grabbing a packet the room was told of through PackageManager.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    /**
     * Started once and shared by all tests, so users, wallets, the request log and room messages
     * pile up across tests. Request checks therefore count from a snapshot taken in the test, not
     * from zero.
     */
    private static AppServer sServer;

    private FragmentActivity mActivity;
    private String mHost;
    private String mViewer;
    /**
     * Chat messages handed to the send-success callback set in openDialog; the first one's tsId
     * must match the room's message.
     */
    private final List<ChatBean> mSent = new ArrayList<>();
    /**
     * Collects send-result events; it is registered in setUp and unregistered in tearDown, so each
     * test sees only the results of its own sends.
     */
    private final ResultSubscriber mResults = new ResultSubscriber();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new AppServer().start().useAsAppServer();
    }

    @Before
    public void setUp() throws Exception {
        // the host is another user's app; this app signs in once, as the viewer
        mHost = TestHelper.user(sServer, "host1").getString("uid");
        // The viewer is the signed-in user whose wallet the dialogs read and debit; the host's uid
        // serves only as anchor and receiver.
        mViewer = TestHelper.signIn("viewer1");
        // The account line must show 500, and the sends below subtract from it: 500 − 100 = 400
        // for the group packet and 500 − 50 = 450 for the anchor packet.
        sServer.setWallet(mViewer, 500, 0, 0);
        // the cloud setting that uploads a log of every red packet sent: off, its upload goes to a remote host
        PreferenceManager.setString("send_redpackage_switch_config", "0");
        // This activity hosts both the send dialog and PackageManager's dialog, so its support
        // fragment manager is where both tags are looked up.
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EventBusManager.register(mResults);
    }

    @After
    public void tearDown() {
        EventBusManager.unregister(mResults);
    }

    @Test
    public void groupRedPacketIsSentTheRoomToldAndItIsGrabbedOnce() throws Exception {
        SendRedPacketDialogFragment dialog = openDialog();
        GroupRedPacketFrament group = child(dialog, GroupRedPacketFrament.class);
        // The account line is filled only once the balance has loaded, so the test waits for it
        // before typing. The 30 people come from setCurrentWatcherCount in openDialog.
        assertTrue(TestHelper.idleUntil(5000, () -> "当前花椒豆500".equals(text(group, R.id.tv_account))));
        assertEquals("直播间共有30人", text(group, R.id.tv_live_hour_people_num));

        input(group, R.id.edit_packet_num, "5");
        input(group, R.id.edit_num, "100");
        group.getView().findViewById(R.id.btn_send).performClick();
        // Five packets sharing 100 beans pass every group rule tested below; the confirmation
        // title carries the total.
        confirm("是否确认发送100花椒豆红包");
        TestHelper.waitForToast("红包发送成功");
        // Exactly one result event is expected, so a repeated send would fail here.
        assertEquals(1, mResults.results.size());
        assertTrue(mResults.results.get(0).isSuccess);
        assertEquals(400, WalletManager.getBalance(mViewer));
        assertNull("the send dialog is still open",
                mActivity.getSupportFragmentManager().findFragmentByTag(SendRedPacketDialogFragment.TAG));
        // the room is told as the screen told itself
        ChatBean told = told();
        assertEquals(35, told.type);
        assertEquals(mViewer, told.sender.uid);
        assertEquals(mHost, told.receiver.uid);
        assertEquals(RedBean.TYPE_RANDOM, told.redBean.type);
        assertEquals(100, told.redBean.amount);
        assertEquals(5, told.redBean.shares);
        assertEquals("恭喜发财，大吉大利", told.redBean.comment);
        // A matching tsId ties the message the room received to the one the screen produced for
        // itself through the callback.
        assertEquals(mSent.get(0).redBean.tsId, told.redBean.tsId);

        // what the watching screen does when the red packet in the chat is tapped: a share, then the wallet is read
        PackageManager manager = new PackageManager(mActivity, "123");
        // The grab uses the tsId from the room's message, and room "123" matches the one the send
        // manager was built with.
        manager.StartPackage(told);
        DialogComment packet = waitForPacketDialog();
        View page = packet.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.pre_btn_open).getVisibility());
        assertTrue(TestHelper.idleUntil(5000, () -> WalletManager.getBalance(mViewer) > 400));
        // The grab credits the viewer's own wallet. With 100 beans in 5 shares, the bound 400 +
        // 100 − 4 = 496 leaves at least one bean for each of the other four shares, so the balance
        // must land between 401 and 496.
        assertTrue(WalletManager.getBalance(mViewer) <= 400 + 100 - 4);
        page.findViewById(R.id.pre_btn_open).performClick();
        assertTrue(TestHelper.idleUntil(5000,
                () -> page.findViewById(R.id.layout_Page_detail).getVisibility() == View.VISIBLE));
        assertEquals("5个红包,共100花椒豆", ((TextView) page.findViewById(R.id.head_title)).getText().toString());

        // a second grab: already grabbed (2903), the app asks for the detail instead of reading the wallet
        List<String> before = sServer.getRequests();
        packet.dismiss();
        new PackageManager(mActivity, "123").StartPackage(told);
        // Waits for at least two new requests, then idles 200 ms more. A third request, such as a
        // wallet read, would then show up in the sublist and fail the equality.
        assertTrue(TestHelper.idleUntil(5000, () -> sServer.getRequests().size() >= before.size() + 2));
        TestHelper.idleFor(200);
        assertEquals(Arrays.asList("/wallet/grabRedPacket", "/wallet/getRedPacket"),
                sServer.getRequests().subList(before.size(), sServer.getRequests().size()));
    }

    @Test
    public void anchorRedPacketGoesToTheHost() throws Exception {
        SendRedPacketDialogFragment dialog = openDialog();
        SingleRedPacketFragment single = child(dialog, SingleRedPacketFragment.class);
        assertTrue(TestHelper.idleUntil(5000, () -> "当前花椒豆500".equals(text(single, R.id.tv_account))));

        input(single, R.id.edit_num, "50");
        input(single, R.id.edit_content, "加油");
        single.getView().findViewById(R.id.btn_send).performClick();
        confirm("是否确认发送50花椒豆红包");
        TestHelper.waitForToast("红包发送成功");
        // 500 − 50 = 450. The anchor packet is a single share, so the detail header reads one
        // packet of 50.
        assertEquals(450, WalletManager.getBalance(mViewer));
        ChatBean told = told();
        assertEquals(RedBean.TYPE_FOR_ANCHOR, told.redBean.type);
        assertEquals(50, told.redBean.hostAmount);
        assertEquals("加油", told.redBean.comment);
        // tapped in the chat: the host got it all
        new PackageManager(mActivity, "123").StartPackage(told);
        View page = waitForPacketDialog().getView();
        assertTrue(TestHelper.idleUntil(5000,
                () -> page.findViewById(R.id.layout_Page_detail).getVisibility() == View.VISIBLE));
        assertEquals("1个红包,共50花椒豆", ((TextView) page.findViewById(R.id.head_title)).getText().toString());
    }

    @Test
    public void groupTabRefusesWhatItsRulesForbid() throws Exception {
        SendRedPacketDialogFragment dialog = openDialog();
        GroupRedPacketFrament group = child(dialog, GroupRedPacketFrament.class);
        assertTrue(TestHelper.idleUntil(5000, () -> WalletManager.getBalance(mViewer) == 500));
        View send = group.getView().findViewById(R.id.btn_send);
        // Counted before any refused input, so the last check shows that no refused row and no
        // recharge path posted a send.
        int sent = Collections.frequency(sServer.getRequests(), "/wallet/sendRedPacket");

        // Each row holds the packet count, the total beans and the toast expected. The rows cover
        // an empty count, 101 packets, 0 packets, 5001 beans, and 9 beans for 10 packets.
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
            // Only the latest toast is read, so each row must raise its own. A row that raised no
            // toast would leave the previous row's text there and fail.
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        // more than 100 packets also marks the field while typing
        input(group, R.id.edit_packet_num, "101");
        assertEquals(View.VISIBLE, group.getView().findViewById(R.id.tv_tip_packet_limits).getVisibility());
        input(group, R.id.edit_packet_num, "5");
        // Twenty-one characters against the 20-character limit the toast names; count and total
        // are valid, so only the comment is refused.
        input(group, R.id.edit_content, "一二三四五六七八九十一二三四五六七八九十一");
        input(group, R.id.edit_num, "100");
        send.performClick();
        assertEquals("最多只能输入20个字", ShadowToast.getTextOfLatestToast());

        // more than the balance: the no-enough-balance dialog (no title) instead of the confirmation; OK recharges
        input(group, R.id.edit_content, "");
        // 501 is one bean more than the balance of 500, so the balance check shows its dialog in
        // place of the confirmation.
        input(group, R.id.edit_num, "501");
        send.performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The confirmation dialog has a dlg_title0 view, so its absence tells this dialog apart
        // from it.
        assertNull(shown.findViewById(R.id.dlg_title0));
        shown.findViewById(R.id.dlg_ok).performClick();
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        TestHelper.idleFor(200);
        // An unchanged count shows that neither the refused rows nor the recharge path reached
        // /wallet/sendRedPacket.
        assertEquals(sent, Collections.frequency(sServer.getRequests(), "/wallet/sendRedPacket"));
    }

    @Test
    public void grabbingAPacketThatIsNotThereSaysSo() throws Exception {
        ChatBean chat = new ChatBean();
        chat.sender = new AuchorBean();
        chat.sender.uid = mHost;
        chat.redBean = new RedBean();
        chat.redBean.type = RedBean.TYPE_RANDOM;
        chat.redBean.tsId = "404";
        new PackageManager(mActivity, "123").StartPackage(chat);
        // Packet id "404" was never issued by the server, so the grab ends in the toast and no
        // packet dialog is added under "df".
        TestHelper.waitForToast("红包不存在~");
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("df"));
    }

    /**
     * Builds the manager for room "123" with 30 watchers and a callback that records the screen's
     * own chat, shows the dialog, and finds it by TAG after a short idle. Callers must still wait
     * for a tab with child().
     */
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
        anchor.uid = mHost;
        anchor.nickname = "主播";
        manager.showSendRedPacketDialog(anchor, 1);
        TestHelper.idleFor(100);
        SendRedPacketDialogFragment dialog = (SendRedPacketDialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(SendRedPacketDialogFragment.TAG);
        assertNotNull(dialog);
        return dialog;
    }

    private static <T extends Fragment> T child(SendRedPacketDialogFragment dialog, Class<T> cls) throws Exception {
        // Tabs can exist before their view. find() accepts only fragments that have a view, so
        // text() and input() can call getView() on the result.
        assertTrue(cls.getSimpleName() + " not shown", TestHelper.idleUntil(5000, () -> find(dialog, cls) != null));
        return find(dialog, cls);
    }

    private static <T extends Fragment> T find(SendRedPacketDialogFragment dialog, Class<T> cls) {
        List<Fragment> fragments = dialog.getChildFragmentManager().getFragments();
        // The null check covers a fragment manager that returns no list.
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

    /**
     * setText runs the field's text listeners, which is how the packet-limit tip shows while
     * typing, with no click.
     */
    private static void input(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    /** the confirmation dialog says title; its OK button sends */
    private static void confirm(String title) {
        // Takes the latest dialog, so it must be called right after the click that opened the
        // confirmation, with no other dialog in between.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dlg_title0)).getText().toString());
        dialog.findViewById(R.id.dlg_ok).performClick();
    }

    private DialogComment waitForPacketDialog() throws Exception {
        assertTrue("no red packet dialog", TestHelper.idleUntil(5000,
                () -> mActivity.getSupportFragmentManager().findFragmentByTag("df") != null));
        return (DialogComment) mActivity.getSupportFragmentManager().findFragmentByTag("df");
    }

    /** the room's last message, as the screens in the room read it */
    private static ChatBean told() {
        // Parses the last message posted to room "123", so it checks the most recent send. A false
        // result from parse fails the test.
        List<String> messages = sServer.getRoomMessages("123");
        ChatBean chat = new ChatBean();
        assertTrue(chat.parse(messages.get(messages.size() - 1)));
        return chat;
    }

    public static class ResultSubscriber {
        /**
         * A synchronized list, so that results added by the bus on any thread are safe to read
         * from the test.
         */
        public final List<SendRedPacketResultBean> results = Collections.synchronizedList(
                new ArrayList<SendRedPacketResultBean>());

        public void onEvent(SendRedPacketResultBean result) {
            results.add(result);
        }
    }
}
