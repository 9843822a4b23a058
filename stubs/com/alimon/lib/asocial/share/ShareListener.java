// Stand-in for the alimon social-share SDK's ShareListener (not served by any reachable registry): only the
// members this project uses.
package com.alimon.lib.asocial.share;

public interface ShareListener {
    void onSuccess(Object result, ShareManager.ShareChannel channel);

    void onError(String status, String errmsg);

    void onCancel();
}
