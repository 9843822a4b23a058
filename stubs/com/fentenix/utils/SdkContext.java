// Stand-in for the FenteNix SDK's SdkContext (not served by any reachable registry): only the members this
// project calls. It works on the Context given to com.fentenix.DeviceInfo.init.
package com.fentenix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentenix.DeviceInfo;
import com.fentenix.device.NetworkAddress;

public class SdkContext {

	public static SdkContext instance = new SdkContext();

	public final MobileNetwork mobileNetwork = new MobileNetwork();

	private Context getContext() {
		return DeviceInfo.getInstance().getContext();
	}

	/**
	 * 当前应用的信息，应用ID取包名；DeviceInfo未初始化时为null
	 */
	public AppInfo getAppInfo() {
		Context context = getContext();
		if (context == null) {
			return null;
		}
		return new AppInfo(new AppInfo.Config(context.getPackageName()));
	}

	public String getAppName() {
		Context context = getContext();
		if (context == null) {
			return "";
		}
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		return label != null ? label.toString() : "";
	}

	private NetworkInfo getActiveNetwork() {
		Context context = getContext();
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return manager != null ? manager.getActiveNetworkInfo() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public boolean isMobileNetwork() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static class MobileNetwork {
		public String getIpAddress() {
			return NetworkAddress.getIpAddress();
		}
	}
}
