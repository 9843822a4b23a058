// Stand-in for the LiveCloud SDK's MediaTransportInfo (SDK not served by any reachable registry): only a
// parameter type of the first commit's Publish; no member of it is used.
package com.qihoo.livecloud.recorder.info;

public class MediaTransportInfo {
}
