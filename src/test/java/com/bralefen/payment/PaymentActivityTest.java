package com.bralefen.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bralefen.TestHelper;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.TestServer;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;
import com.bralefen.wallet.WalletManager;
import com.engine.utils.HttpEncryptUtils;
import com.fentenix.sdk.main.FenteNix;
import com.junnet.heepay.ui.activity.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * PaymentActivity's charge flow against a small wallet server on 127.0.0.1: charge packs, the order, the
 * billing stand-ins' answers and the balance read back from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private static final String UID = "10001";

    private static TestServer sServer;
    private static Wallet sWallet;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = TestServer.startAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        System.clearProperty(HttpConstant.KEY_SERVER);
    }

    @Before
    public void setUp() {
        sServer.reset();
        sWallet = new Wallet(sServer);
        UserUtils.setUserId(UID);
        UserUtils.setUserToken("t-" + UID);
        WalletManager.saveBalance(UID, 0);
    }

    @After
    public void putBackUnpaidAnswers() {
        PayTask.setTestResultStatus(null);
        FenteNix.setTestResult(FenteNix.PAY_CANCEL, null);
        WelcomeActivity.setTestResultCode(null);
    }

    @Test
    public void opensWithTheServersPacksAndBalance() throws Exception {
        PaymentActivity activity = open();

        assertEquals("100", ((TextView) activity.findViewById(R.id.payment_total_tv)).getText().toString());
        ChargePackView first = (ChargePackView) activity.findViewById(R.id.charge_pack_0);
        assertEquals("p60", first.getValue().pack_id);
        assertEquals("p300", ((ChargePackView) activity.findViewById(R.id.charge_pack_1)).getValue().pack_id);
        // two packs from the server: the other three places stay empty
        assertEquals(View.VISIBLE, activity.findViewById(R.id.charge_pack_1).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.charge_pack_2).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.charge_pack_4).getVisibility());
        assertEquals(100, WalletManager.getBalance(UID));
    }

    @Test
    public void alipayUnpaidByDefault() throws Exception {
        PaymentActivity activity = open();
        activity.findViewById(R.id.charge_type_ali).performClick();
        activity.findViewById(R.id.charge_submit_btn).performClick();

        TestHelper.waitForToast("用户取消充值");
        JSONObject order = sWallet.lastOrder;
        assertEquals("p60", order.getString("charge_pack"));
        assertEquals("1", order.getString("source"));
        assertFalse(activity.isFinishing());
        // no payment, so the balance is not read again
        assertEquals(1, sServer.count("/wallet/getWallet"));
        assertEquals(100, WalletManager.getBalance(UID));
    }

    @Test
    public void alipayPaidReadsTheNewBalanceAndFinishes() throws Exception {
        PayTask.setTestResultStatus("9000");
        sWallet.creditOrders = true;
        ChargeResults results = new ChargeResults();
        EventBusManager.register(results);
        try {
            PaymentActivity activity = open();
            activity.findViewById(R.id.charge_type_ali).performClick();
            activity.findViewById(R.id.charge_submit_btn).performClick();

            waitUntilFinishing(activity);
            assertEquals("已成功充值60个花椒豆", ShadowToast.getTextOfLatestToast());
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
        PayTask.setTestResultStatus("9000");
        PaymentActivity activity = open();
        activity.findViewById(R.id.charge_type_ali).performClick();
        activity.findViewById(R.id.charge_submit_btn).performClick();

        // one read at start, then the first read after paying and six retries two seconds apart
        long end = System.currentTimeMillis() + 20 * 1000;
        while (sServer.count("/wallet/getWallet") < 8 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
        TestHelper.idleFor(200);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(8, sServer.count("/wallet/getWallet"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.dlg_ok));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ipayUnpaidAndPaid() throws Exception {
        sWallet.wxChannel = "IPAY_WEIXIN";
        PaymentActivity activity = open();
        activity.findViewById(R.id.charge_submit_btn).performClick();
        TestHelper.waitForToast("用户取消支付");
        assertEquals("2", sWallet.lastOrder.getString("source"));
        assertFalse(activity.isFinishing());

        FenteNix.setTestResult(FenteNix.PAY_SUCCESS, null);
        sWallet.creditOrders = true;
        activity.findViewById(R.id.charge_submit_btn).performClick();
        waitUntilFinishing(activity);
        assertEquals("已成功充值60个花椒豆", ShadowToast.getTextOfLatestToast());
        assertEquals(160, WalletManager.getBalance(UID));
    }

    @Test
    public void heepayUnpaidAndPaid() throws Exception {
        sWallet.wxChannel = "HEEPAY_WEIXIN";
        PaymentActivity activity = open();
        activity.findViewById(R.id.charge_submit_btn).performClick();
        payInHeepay(activity);
        TestHelper.waitForToast("取消微信充值");
        assertFalse(activity.isFinishing());

        WelcomeActivity.setTestResultCode("00");
        sWallet.creditOrders = true;
        activity.findViewById(R.id.charge_submit_btn).performClick();
        payInHeepay(activity);
        waitUntilFinishing(activity);
        assertEquals("已成功充值60个花椒豆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOrderToastsTheLimit() throws Exception {
        sWallet.orderErrno = 2104;
        PaymentActivity activity = open();
        activity.findViewById(R.id.charge_submit_btn).performClick();
        TestHelper.waitForToast("支付金额超限");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aliPaymentFragmentUnpaidAndPaid() throws Exception {
        PaymentActivity activity = open();
        ViewGroup packs = host(activity, new AliPaymentFragment());
        packs.getChildAt(1).performClick();
        TestHelper.waitForToast("用户取消充值");
        assertEquals("p300", sWallet.lastOrder.getString("charge_pack"));
        assertEquals("1", sWallet.lastOrder.getString("source"));
        assertFalse(activity.isFinishing());

        // paid: the fragment adds the order's amount to the balance it keeps
        PayTask.setTestResultStatus("9000");
        packs.getChildAt(1).performClick();
        waitUntilFinishing(activity);
        assertEquals("已成功充值300个花椒豆", ShadowToast.getTextOfLatestToast());
        assertEquals(400, WalletManager.getBalance(UID));
        assertEquals("400", ((TextView) activity.findViewById(R.id.payment_total_tv)).getText().toString());
    }

    @Test
    public void wxPaymentFragmentUnpaidAndPaid() throws Exception {
        PaymentActivity activity = open();
        ViewGroup packs = host(activity, WXPaymentFragment.newInstance());
        packs.getChildAt(0).performClick();
        TestHelper.waitForToast("用户取消支付");
        assertEquals("2", sWallet.lastOrder.getString("source"));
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
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ViewGroup packs = (ViewGroup) fragment.getView().findViewById(R.id.ali_payment_built_in_layout);
        TestHelper.idleUntil(10 * 1000, () -> packs.getChildCount() >= 2);
        assertEquals(2, packs.getChildCount());
        return packs;
    }

    public static class ChargeResults {
        final List<ChargeResult> received = new ArrayList<ChargeResult>();

        public void onEventMainThread(ChargeResult result) {
            received.add(result);
        }
    }

    // the order reached the Heepay screen: run it with the Intent the activity sent and hand its result back
    private static void payInHeepay(PaymentActivity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        TestHelper.idleUntil(10 * 1000, () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        assertNotNull("the Heepay screen was not started", sent);
        assertEquals(WelcomeActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(sWallet.lastTradeCode, sent.intent.getStringExtra("tid"));
        WelcomeActivity heepay = Robolectric.buildActivity(WelcomeActivity.class, sent.intent).create().get();
        ShadowActivity heepayShadow = shadowOf(heepay);
        assertTrue(heepay.isFinishing());
        shadow.receiveResult(sent.intent, heepayShadow.getResultCode(), heepayShadow.getResultIntent());
    }

    private static PaymentActivity open() throws Exception {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        TestHelper.idleUntil(10 * 1000, () -> sServer.count("/wallet/getWallet") >= 1
                && sServer.count("/wallet/getChargePack") >= 1 && WalletManager.getBalance(UID) != 0);
        TestHelper.idleFor(200);
        return activity;
    }

    private static void waitUntilFinishing(PaymentActivity activity) throws Exception {
        assertTrue(TestHelper.idleUntil(10 * 1000, activity::isFinishing));
    }

    /**
     * The app's wallet endpoints on the test server: the balance (plain JSON), the charge packs and the orders
     * (encrypted both ways, as Http.postEncrypt sends them). An order is credited to the balance only when
     * creditOrders is set, as the real server does when the payment provider confirms it.
     */
    static class Wallet {
        volatile long balance = 100;
        volatile boolean creditOrders;
        volatile int orderErrno;
        volatile String wxChannel = "IPAY_WEIXIN";
        volatile JSONObject lastOrder;
        volatile String lastTradeCode;
        private int orders;

        Wallet(TestServer server) {
            server.answer("/wallet/getWallet", request -> {
                JSONObject account = new JSONObject();
                account.put("uid", UID);
                account.put("balance", balance);
                account.put("income", 0);
                account.put("balance_p", 0);
                return envelope(new JSONObject().put("account", account)).toString();
            });
            server.answer("/wallet/getChargePack", request -> {
                JSONArray packs = new JSONArray();
                packs.put(pack("p60", "60", "6"));
                packs.put(pack("p300", "300", "30"));
                JSONObject data = new JSONObject();
                data.put("totalnum", "2");
                data.put("pack_list", packs);
                return HttpEncryptUtils.encryptWithAESAndBase64(envelope(data).toString());
            });
            server.answer("/wallet/doChargePack", request -> {
                String plain = HttpEncryptUtils.decryptWithBase64AndAES(request.params.get("data"));
                JSONObject params = new JSONObject(plain);
                lastOrder = params;
                JSONObject envelope;
                if (orderErrno != 0) {
                    envelope = envelope(new JSONObject()).put("errno", orderErrno).put("errmsg", "refused");
                } else {
                    long amount = "p300".equals(params.getString("charge_pack")) ? 300 : 60;
                    envelope = envelope(order(params.getInt("source"), amount));
                }
                return HttpEncryptUtils.encryptWithAESAndBase64(envelope.toString());
            });
        }

        private static JSONObject envelope(JSONObject data) throws Exception {
            return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data);
        }

        private JSONObject order(int source, long amount) throws Exception {
            String sn = "sn" + (++orders);
            lastTradeCode = "bank-" + sn;
            if (creditOrders) {
                balance += amount;
            }
            JSONObject info = new JSONObject();
            info.put("uid", UID);
            info.put("sn", sn);
            info.put("amount", String.valueOf(amount));
            info.put("price_rmb", String.valueOf(amount / 10));
            info.put("source", source);
            String cdo;
            if (source == PaymentHelper.TYPE_ALI) {
                cdo = "out_trade_no=\"" + sn + "\"&total_fee=\"" + amount / 10 + "\"";
            } else {
                JSONObject wx = new JSONObject();
                wx.put("bank_trade_code", lastTradeCode);
                wx.put("inner_trade_code", sn);
                wx.put("channel_type", wxChannel);
                cdo = wx.toString();
            }
            JSONObject res = new JSONObject();
            res.put("status", 0);
            res.put("order_id", sn);
            res.put("cdo", cdo);
            JSONObject hbxt = new JSONObject();
            hbxt.put("sn", sn);
            hbxt.put("err", 0);
            hbxt.put("res", res);
            JSONObject data = new JSONObject();
            data.put("charge_info", info);
            data.put("hbxt_info", hbxt);
            return data;
        }

        private static JSONObject pack(String id, String amount, String rmb) throws Exception {
            JSONObject pack = new JSONObject();
            pack.put("pack_id", id);
            pack.put("pack_name", amount + "豆");
            pack.put("amount", amount);
            pack.put("rmb", rmb);
            pack.put("platform", "1");
            return pack;
        }
    }
}
