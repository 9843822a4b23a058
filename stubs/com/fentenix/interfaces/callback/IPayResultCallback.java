// Stand-in for the FenteNix (iPay) payment SDK's IPayResultCallback (not served by any reachable registry): only
// the members this project calls.
package com.fentenix.interfaces.callback;

public interface IPayResultCallback {
    /** resultCode: 0 paid, 4 order placed, anything else not paid */
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
