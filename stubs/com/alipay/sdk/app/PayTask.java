// Stand-in for the Alipay SDK's PayTask (not served by any reachable registry; a billing service that can't be
// reached here): only the members this project calls. It takes no money and answers "user cancelled"
// (resultStatus 6001) unless a test sets another answer with setTestResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** 未支付：用户取消 */
    public static final String STATUS_CANCEL = "6001";

    private static String sTestResultStatus = STATUS_CANCEL;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * For tests only: the resultStatus the next pay calls answer with (e.g. "9000" paid, "8000" in confirmation).
     * Null puts back the default unpaid answer.
     */
    public static void setTestResultStatus(String resultStatus) {
        sTestResultStatus = resultStatus == null ? STATUS_CANCEL : resultStatus;
    }

    /** Answers in Alipay's result form: resultStatus={..};memo={..};result={..} */
    public String pay(String orderInfo) {
        String status = sTestResultStatus;
        String memo = STATUS_CANCEL.equals(status) ? "用户取消" : "";
        String result = "9000".equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
