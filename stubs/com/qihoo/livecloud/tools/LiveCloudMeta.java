// Stand-in for the LiveCloud SDK's LiveCloudMeta (SDK not served by any reachable registry): a marker
// interface that LiveCloudCtrl implements; it declares nothing.
package com.qihoo.livecloud.tools;

public interface LiveCloudMeta {
}
