// Stand-in for the FenteNix device library's NetworkAddress (not served by any reachable registry): only
// the members this project calls.
package com.fentenix.device;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class NetworkAddress {

	private NetworkAddress() {
	}

	/**
	 * 移动网络（非wlan0、非回环）接口上的IPv4地址，没有时返回空串
	 */
	public static String getIpAddress() {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (intf.isLoopback() || "wlan0".equals(intf.getDisplayName())) {
					continue;
				}
				for (InetAddress inetAddr : Collections.list(intf.getInetAddresses())) {
					if (inetAddr instanceof Inet4Address && !inetAddr.isLoopbackAddress()) {
						return inetAddr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
