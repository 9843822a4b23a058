/*
 * Drives PaymentActivity and its two pack fragments under Robolectric against an AppServer stub
 * shared by the class, using the Alipay and FenteNix test answers to decide whether a charge
 * counts as paid. setUp activates a user, waits until the server holds its token, sets its server
 * balance to 100, zeroes the locally saved balance and records how many requests came before, so
 * count() tallies only this test's requests. Each test opens the screen with open(), which waits
 * for the first wallet and pack reads. Paid flows credit the order on the server with
 * confirmOrder, then advance the main looper with waitUntilFinishing until the activity closes.
 * After each test the unpaid answers are put back.
 */
package com.bralefen.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bralefen.TestHelper;
import com.bralefen.manager.EventBusManager;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.plugin.R;
import com.bralefen.stub.server.AppServer;
import com.bralefen.user.UserUtils;
import com.bralefen.wallet.WalletManager;
import com.fentenix.sdk.main.FenteNix;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * PaymentActivity's charge flow against AppServer: its charge packs, the unpaid order, the billing stand-ins'
 * answers, and the balance read back once the test, standing for the payment provider, confirms the order.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * Started once for the whole class, so its users, wallets and request log carry over between
     * tests; sSeen is what keeps counts per test.
     */
    private static AppServer sServer;
    /**
     * Read from UserUtils in every setUp, after activation, so each test uses the id of the user
     * that was just activated.
     */
    private static String UID;
    // the requests before this test's
    private static int sSeen;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new AppServer().start().useAsAppServer();
    }

    @Before
    public void setUp() throws Exception {
        // Activation reaches the server in the background, so the wait below polls until the
        // server's record for this user holds the same token the app now holds, for up to ten
        // seconds.
        UserUtils.getInstance().active("payer", "host", "t-payer");
        assertTrue(TestHelper.idleUntil(10 * 1000, () -> sServer.getUser("host", "payer") != null
                && sServer.getUser("host", "payer").getString("token").equals(UserUtils.getUserToken())));
        UID = UserUtils.getUserId();
        // The server gets 100 while the local copy is set to 0, so open() can tell that the first
        // wallet read has landed when the saved balance turns non-zero.
        sServer.setWallet(UID, 100, 0, 0);
        WalletManager.saveBalance(UID, 0);
        // Taken after setup's own traffic, so count() below sees only requests made by the test
        // body.
        sSeen = sServer.getRequests().size();
    }

    @After
    public void putBackUnpaidAnswers() {
        // A null status and a cancel result give the unpaid answers that alipayUnpaidByDefault and
        // the first half of the ipay and wx tests expect.
        PayTask.setTestResultStatus(null);
        FenteNix.setTestResult(FenteNix.PAY_CANCEL, null);
    }

    @Test
    public void opensWithTheServersPacksAndBalance() throws Exception {
        PaymentActivity activity = open();

        // The total label shows the server's 100 from setUp, not the locally saved 0.
        assertEquals("100", ((TextView) activity.findViewById(R.id.payment_total_tv)).getText().toString());
        ChargePackView first = (ChargePackView) activity.findViewById(R.id.charge_pack_0);
        assertEquals("60", first.getValue().amount);
        assertEquals("6", first.getValue().rmb);
        assertEquals("300", ((ChargePackView) activity.findViewById(R.id.charge_pack_1)).getValue().amount);
        // A visible fifth pack view means all five of the server's packs were laid out.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.charge_pack_4).getVisibility());
        assertEquals(100, WalletManager.getBalance(UID));
    }

    @Test
    public void alipayUnpaidByDefault() throws Exception {
        PaymentActivity activity = open();
        activity.findViewById(R.id.charge_type_ali).performClick();
        activity.findViewById(R.id.charge_submit_btn).performClick();

        TestHelper.waitForToast("用户取消充值");
        // The order is created on the server even though the payment step then reports a cancel.
        assertTrue(sServer.getRequests().contains("/wallet/doChargePack"));
        assertFalse(activity.isFinishing());
        // no payment, so the balance is not read again
        assertEquals(1, count("/wallet/getWallet"));
        assertEquals(100, WalletManager.getBalance(UID));
    }

    @Test
    public void alipayPaidAndConfirmedReadsTheNewBalanceAndFinishes() throws Exception {
        PayTask.setTestResultStatus("9000");
        ChargeResults results = new ChargeResults();
        // The subscriber collects the ChargeResult events posted on the bus; the finally block
        // unregisters it so later tests do not add to it.
        EventBusManager.register(results);
        try {
            PaymentActivity activity = open();
            activity.findViewById(R.id.charge_type_ali).performClick();
            activity.findViewById(R.id.charge_submit_btn).performClick();
            // Credits the first pack's 60 on the server, so the wallet reads that follow see 160
            // and the activity can finish.
            confirmOrder(1);
            waitUntilFinishing(activity);
            assertEquals("已成功充值60个花椒豆", ShadowToast.getTextOfLatestToast());
            // The server's 100 plus the 60 from the confirmed order gives 160.
            assertEquals(160, WalletManager.getBalance(UID));
            assertEquals(1, results.received.size());
            assertTrue(results.received.get(0).success);
            assertEquals(60, results.received.get(0).amount);
        } finally {
            EventBusManager.unregister(results);
        }
    }

    @Test
    public void paidButNeverCreditedEndsInTheFailedDialog() throws Exception {
        // Paid, but confirmOrder is never called, so the server balance stays at 100 and every
        // later wallet read sees no rise.
        PayTask.setTestResultStatus("9000");
        PaymentActivity activity = open();
        activity.findViewById(R.id.charge_type_ali).performClick();
        activity.findViewById(R.id.charge_submit_btn).performClick();

        // one read at start, then the first read after paying and six retries two seconds apart
        long end = System.currentTimeMillis() + 20 * 1000;
        // Thread.sleep gives the network threads real time to answer, while idleFor moves the
        // looper clock 500 ms so the two-second retries come due; the loop ends after 8 reads or
        // 20 real seconds.
        while (count("/wallet/getWallet") < 8 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
        TestHelper.idleFor(200);
        // Five more seconds of looper time would let any further retry run, so the exact count of
        // 8 checks that the retries stop after six.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(8, count("/wallet/getWallet"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog that is showing is the failed-charge dialog, identified by its dlg_ok button.
        assertNotNull(dialog.findViewById(R.id.dlg_ok));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ipayUnpaidAndPaid() throws Exception {
        PaymentActivity activity = open();
        // No charge type is clicked, so this submit takes the FenteNix path, and the cancel result
        // set in putBackUnpaidAnswers produces the cancel toast.
        activity.findViewById(R.id.charge_submit_btn).performClick();
        TestHelper.waitForToast("用户取消支付");
        assertFalse(activity.isFinishing());

        FenteNix.setTestResult(FenteNix.PAY_SUCCESS, null);
        activity.findViewById(R.id.charge_submit_btn).performClick();
        // Two orders now exist, the cancelled one and this paid one; confirmOrder waits for both
        // and credits the latest.
        confirmOrder(2);
        waitUntilFinishing(activity);
        assertEquals("已成功充值60个花椒豆", ShadowToast.getTextOfLatestToast());
        assertEquals(160, WalletManager.getBalance(UID));
    }

    @Test
    public void aliPaymentFragmentUnpaidAndPaid() throws Exception {
        PaymentActivity activity = open();
        // Child 1 is the second pack, 300 beans.
        ViewGroup packs = host(activity, new AliPaymentFragment());
        packs.getChildAt(1).performClick();
        TestHelper.waitForToast("用户取消充值");
        assertFalse(activity.isFinishing());

        // paid: the fragment adds the order's amount to the balance it keeps
        PayTask.setTestResultStatus("9000");
        packs.getChildAt(1).performClick();
        waitUntilFinishing(activity);
        assertEquals("已成功充值300个花椒豆", ShadowToast.getTextOfLatestToast());
        assertEquals(400, WalletManager.getBalance(UID));
        // The total label shows 400 (100 plus 300), the same value as the saved balance.
        assertEquals("400", ((TextView) activity.findViewById(R.id.payment_total_tv)).getText().toString());
    }

    @Test
    public void wxPaymentFragmentUnpaidAndPaid() throws Exception {
        PaymentActivity activity = open();
        // The WX fragment lays its packs out under the same container id that host() looks up;
        // child 0 is the 60-bean pack.
        ViewGroup packs = host(activity, WXPaymentFragment.newInstance());
        packs.getChildAt(0).performClick();
        TestHelper.waitForToast("用户取消支付");
        assertFalse(activity.isFinishing());

        FenteNix.setTestResult(FenteNix.PAY_SUCCESS, null);
        packs.getChildAt(0).performClick();
        waitUntilFinishing(activity);
        assertEquals("已成功充值60个花椒豆", ShadowToast.getTextOfLatestToast());
        assertEquals(160, WalletManager.getBalance(UID));
    }

    // ---- helpers ----

    // shows the fragment in the payment screen and waits until it lists the server's packs
    private static ViewGroup host(PaymentActivity activity, Fragment fragment) throws Exception {
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ViewGroup packs = (ViewGroup) fragment.getView().findViewById(R.id.ali_payment_built_in_layout);
        // Five children means the fragment has laid out every pack the server sent.
        assertTrue(TestHelper.idleUntil(10 * 1000, () -> packs.getChildCount() == 5));
        return packs;
    }

    /**
     * Public and static, with an onEventMainThread method, so the EventBus can build and call it;
     * received fills on the main thread as results are posted.
     */
    public static class ChargeResults {
        final List<ChargeResult> received = new ArrayList<ChargeResult>();

        public void onEventMainThread(ChargeResult result) {
            received.add(result);
        }
    }

    private static PaymentActivity open() throws Exception {
        // setup() runs the activity through create, start and resume, which starts the wallet and
        // pack requests.
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        TestHelper.idleUntil(10 * 1000, () -> count("/wallet/getWallet") >= 1
                && count("/wallet/getChargePack") >= 1 && WalletManager.getBalance(UID) != 0);
        // Extra idle time lets the views fill in from the answers that have just arrived.
        TestHelper.idleFor(200);
        return activity;
    }

    private static void waitUntilFinishing(PaymentActivity activity) throws Exception {
        // the app reads the wallet again every two seconds until the balance rises: the clock runs on
        assertTrue(TestHelper.idleUntil(10 * 1000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return activity.isFinishing();
        }));
    }

    private static int count(String path) {
        List<String> requests = sServer.getRequests();
        // Requests are taken from sSeen onward; for example, with 12 logged before the test and 15
        // now, only the last three are counted.
        return Collections.frequency(requests.subList(sSeen, requests.size()), path);
    }

    // the payment provider's notice, once the order is made: the user's orders were paid
    private static void confirmOrder(int orders) throws Exception {
        // Exactly `orders` charge requests must be logged before the last one is credited; its
        // return value of 60 is the amount of the first pack, the one the tests buy.
        assertTrue(TestHelper.idleUntil(10 * 1000, () -> count("/wallet/doChargePack") == orders));
        assertEquals(60, sServer.confirmLastCharge(UID));
    }

}
