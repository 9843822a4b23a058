// Stand-in for the FenteNix device library's PhoneInfo (not served by any reachable registry): only the
// members this project calls. It reads the system services of the Activity given to DeviceGlobal.init.
package com.fentenix.device;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class PhoneInfo {

	private PhoneInfo() {
	}

	private static NetworkInfo getActiveNetwork() {
		try {
			ConnectivityManager manager = (ConnectivityManager) DeviceGlobal.getSystemService("connectivity");
			return manager != null ? manager.getActiveNetworkInfo() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isMobileNetwork() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	@SuppressWarnings("deprecation")
	public static String getSerialNumber() {
		return Build.SERIAL;
	}

	public static SimInfo getSimInfo() {
		String name = "";
		try {
			TelephonyManager manager = (TelephonyManager) DeviceGlobal.getSystemService("phone");
			if (manager != null && manager.getSimOperatorName() != null) {
				name = manager.getSimOperatorName();
			}
		} catch (Exception e) {
		}
		return new SimInfo(new Operator(name));
	}

	public static final class SimInfo {
		private final Operator operator;

		SimInfo(Operator operator) {
			this.operator = operator;
		}

		public Operator getOperator() {
			return operator;
		}
	}

	public static final class Operator {
		private final String name;

		Operator(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
