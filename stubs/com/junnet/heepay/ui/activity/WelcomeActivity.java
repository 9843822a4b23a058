// Stand-in for the Heepay (汇付宝) SDK's payment screen (not served by any reachable registry; a billing service
// that can't be reached here): only what this project uses. It takes no money: it finishes at once with result
// code RESULT_PAY and extra "result_code" = "02" (cancelled) unless a test sets another answer with
// setTestResultCode ("00" paid).
package com.junnet.heepay.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WelcomeActivity extends Activity {
    public static final int RESULT_PAY = 28673;
    public static final String RESULT_CANCEL = "02";

    private static String sTestResultCode = RESULT_CANCEL;

    /** For tests only: the "result_code" the next payments answer with; null puts back "02" (cancelled). */
    public static void setTestResultCode(String resultCode) {
        sTestResultCode = resultCode == null ? RESULT_CANCEL : resultCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("tid", getIntent().getStringExtra("tid"));
        data.putExtra("bn", getIntent().getStringExtra("bn"));
        data.putExtra("result_code", sTestResultCode);
        setResult(RESULT_PAY, data);
        finish();
    }
}
