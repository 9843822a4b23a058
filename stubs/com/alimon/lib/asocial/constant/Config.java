// Stand-in for the alimon social-share SDK's Config (not served by any reachable registry): only the members this
// project uses.
package com.alimon.lib.asocial.constant;

import com.alimon.lib.asocial.share.ShareListener;

public class Config {
    /** the listener the share screen reports to */
    public static ShareListener mSharelistener;
}
