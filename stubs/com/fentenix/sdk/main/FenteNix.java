// Stand-in for the FenteNix (iPay) payment SDK's facade (not served by any reachable registry; a billing service
// that can't be reached here): only the members this project calls. It takes no money: startPay answers
// "cancelled" (PAY_CANCEL) on the main thread unless a test sets another answer with setTestResult.
package com.fentenix.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fentenix.interfaces.callback.IPayResultCallback;

public class FenteNix {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_ORDER_PLACED = 4;
    public static final int PAY_CANCEL = 3;

    private static int sTestResultCode = PAY_CANCEL;
    private static String sTestResultInfo = "用户取消支付";

    private static int sScreenType;
    private static String sAppId;

    public static void init(Activity activity, int screenType, String appId) {
        sScreenType = screenType;
        sAppId = appId;
    }

    /**
     * For tests only: the answer the next startPay calls give (PAY_SUCCESS, PAY_ORDER_PLACED, or any other code
     * for not paid). Put back the default with setTestResult(PAY_CANCEL, null).
     */
    public static void setTestResult(int resultCode, String resultInfo) {
        sTestResultCode = resultCode;
        sTestResultInfo = resultInfo == null && resultCode == PAY_CANCEL ? "用户取消支付" : resultInfo;
    }

    /** param: "transid=..&appid=.."; payMethod 403 is WeChat */
    public static void startPay(Activity activity, final String param, final IPayResultCallback callback, int payMethod) {
        final int resultCode = sTestResultCode;
        final String resultInfo = sTestResultInfo;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(resultCode, resultCode == PAY_SUCCESS ? param : "", resultInfo);
            }
        });
    }
}
