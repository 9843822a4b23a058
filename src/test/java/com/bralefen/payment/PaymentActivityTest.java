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
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;
import com.bralefen.wallet.WalletManager;
import com.engine.utils.HttpEncryptUtils;
import com.fentenix.sdk.main.FenteNix;
import com.junnet.heepay.ui.activity.WelcomeActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * PaymentActivity's charge flow against a small wallet server on 127.0.0.1: charge packs, the order, the
 * billing stand-ins' answers and the balance read back from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private static final String UID = "10001";

    private static WalletServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new WalletServer();
        System.setProperty(HttpConstant.KEY_SERVER, sServer.address());
    }

    @AfterClass
    public static void stopServer() {
        sServer.server.stop(0);
        System.clearProperty(HttpConstant.KEY_SERVER);
    }

    @Before
    public void setUp() {
        sServer.reset();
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

        waitForToast("用户取消充值");
        JSONObject order = sServer.lastOrder;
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
        sServer.creditOrders = true;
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
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(8, sServer.count("/wallet/getWallet"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.dlg_ok));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ipayUnpaidAndPaid() throws Exception {
        sServer.wxChannel = "IPAY_WEIXIN";
        PaymentActivity activity = open();
        activity.findViewById(R.id.charge_submit_btn).performClick();
        waitForToast("用户取消支付");
        assertEquals("2", sServer.lastOrder.getString("source"));
        assertFalse(activity.isFinishing());

        FenteNix.setTestResult(FenteNix.PAY_SUCCESS, null);
        sServer.creditOrders = true;
        activity.findViewById(R.id.charge_submit_btn).performClick();
        waitUntilFinishing(activity);
        assertEquals("已成功充值60个花椒豆", ShadowToast.getTextOfLatestToast());
        assertEquals(160, WalletManager.getBalance(UID));
    }

    @Test
    public void heepayUnpaidAndPaid() throws Exception {
        sServer.wxChannel = "HEEPAY_WEIXIN";
        PaymentActivity activity = open();
        activity.findViewById(R.id.charge_submit_btn).performClick();
        payInHeepay(activity);
        waitForToast("取消微信充值");
        assertFalse(activity.isFinishing());

        WelcomeActivity.setTestResultCode("00");
        sServer.creditOrders = true;
        activity.findViewById(R.id.charge_submit_btn).performClick();
        payInHeepay(activity);
        waitUntilFinishing(activity);
        assertEquals("已成功充值60个花椒豆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOrderToastsTheLimit() throws Exception {
        sServer.orderErrno = 2104;
        PaymentActivity activity = open();
        activity.findViewById(R.id.charge_submit_btn).performClick();
        waitForToast("支付金额超限");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aliPaymentFragmentUnpaidAndPaid() throws Exception {
        PaymentActivity activity = open();
        ViewGroup packs = host(activity, new AliPaymentFragment());
        packs.getChildAt(1).performClick();
        waitForToast("用户取消充值");
        assertEquals("p300", sServer.lastOrder.getString("charge_pack"));
        assertEquals("1", sServer.lastOrder.getString("source"));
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
        waitForToast("用户取消支付");
        assertEquals("2", sServer.lastOrder.getString("source"));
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
        long end = System.currentTimeMillis() + 10 * 1000;
        while (packs.getChildCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
        ShadowActivity.IntentForResult sent = null;
        long end = System.currentTimeMillis() + 10 * 1000;
        while (sent == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadow.getNextStartedActivityForResult();
        }
        assertNotNull("the Heepay screen was not started", sent);
        assertEquals(WelcomeActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(sServer.lastTradeCode, sent.intent.getStringExtra("tid"));
        WelcomeActivity heepay = Robolectric.buildActivity(WelcomeActivity.class, sent.intent).create().get();
        ShadowActivity heepayShadow = shadowOf(heepay);
        assertTrue(heepay.isFinishing());
        shadow.receiveResult(sent.intent, heepayShadow.getResultCode(), heepayShadow.getResultIntent());
    }

    private static PaymentActivity open() throws Exception {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10 * 1000;
        while ((sServer.count("/wallet/getWallet") < 1 || sServer.count("/wallet/getChargePack") < 1
                || WalletManager.getBalance(UID) == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        return activity;
    }

    // lets answers already on their way reach the main thread
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitForToast(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10 * 1000;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void waitUntilFinishing(PaymentActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10 * 1000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    /**
     * The app's wallet endpoints: the balance (plain JSON), the charge packs and the orders (encrypted both
     * ways, as Http.postEncrypt sends them). An order is credited to the balance only when creditOrders is set,
     * as the real server does when the payment provider confirms it.
     */
    static class WalletServer {
        final HttpServer server;
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        volatile long balance;
        volatile boolean creditOrders;
        volatile int orderErrno;
        volatile String wxChannel;
        volatile JSONObject lastOrder;
        volatile String lastTradeCode;
        private int orders;

        WalletServer() throws Exception {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) {
                    try {
                        serve(exchange);
                    } catch (Exception e) {
                        e.printStackTrace();
                        exchange.close();
                    }
                }
            });
            server.start();
        }

        String address() {
            return "127.0.0.1:" + server.getAddress().getPort();
        }

        void reset() {
            requests.clear();
            balance = 100;
            creditOrders = false;
            orderErrno = 0;
            wxChannel = "IPAY_WEIXIN";
            lastOrder = null;
            lastTradeCode = null;
        }

        int count(String path) {
            return Collections.frequency(new ArrayList<String>(requests), path);
        }

        private void serve(HttpExchange exchange) throws Exception {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            JSONObject envelope = new JSONObject();
            envelope.put("errno", 0);
            envelope.put("errmsg", "");
            JSONObject data = new JSONObject();
            boolean encrypted = true;
            JSONObject params = decrypt(body);
            if ("/wallet/getWallet".equals(path)) {
                encrypted = false;
                JSONObject account = new JSONObject();
                account.put("uid", UID);
                account.put("balance", balance);
                account.put("income", 0);
                account.put("balance_p", 0);
                data.put("account", account);
            } else if ("/wallet/getChargePack".equals(path)) {
                JSONArray packs = new JSONArray();
                packs.put(pack("p60", "60", "6"));
                packs.put(pack("p300", "300", "30"));
                data.put("totalnum", "2");
                data.put("pack_list", packs);
            } else if ("/wallet/doChargePack".equals(path)) {
                lastOrder = params;
                if (orderErrno != 0) {
                    envelope.put("errno", orderErrno);
                    envelope.put("errmsg", "refused");
                } else {
                    long amount = "p300".equals(params.getString("charge_pack")) ? 300 : 60;
                    data = order(params.getInt("source"), amount);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            envelope.put("data", data);
            String text = encrypted ? HttpEncryptUtils.encryptWithAESAndBase64(envelope.toString())
                    : envelope.toString();
            requests.add(path);
            byte[] bytes = text.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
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

        // the "data" form field of Http.postEncrypt, decrypted; empty for other requests
        private static JSONObject decrypt(String form) throws Exception {
            for (String pair : form.split("&")) {
                if (pair.startsWith("data=")) {
                    String plain = HttpEncryptUtils.decryptWithBase64AndAES(
                            URLDecoder.decode(pair.substring(5), "UTF-8"));
                    return plain == null ? new JSONObject() : new JSONObject(plain);
                }
            }
            return new JSONObject();
        }

        private static String read(InputStream in) throws Exception {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
