/*
 * Process-wide singleton that holds an application Context and answers device questions: IMEI,
 * network address, model, OS release and Android id, plus a loose list of items. init must run
 * before addItem and before any lookup that needs a Context; without it, registerReceiver and
 * getSystemService return null. IMEI, wlan IP, model and OS version are kept in fields after the
 * first successful read.
 */
package com.fentenix;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fentenix.utils.AppInfo;
import com.fentenix.utils.LogUtils;
import com.fentenix.utils.SdkContext;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

public class DeviceInfo {
	private static DeviceInfo instance;
	public static final String TAG = DeviceInfo.class.getSimpleName();
	/**
	 * Double-checked lock: the first caller creates the instance inside the class lock, and later
	 * callers get the existing one without locking.
	 */
	public static  DeviceInfo getInstance() {
		if (instance == null) {
	         synchronized (DeviceInfo.class) {
	            if (instance == null) {
	               instance = new DeviceInfo();
	            }
	         }
	      }
		return instance;
	}
	
	public int flags = 0;
	public String extra = "";
	public String token = "";
	public static String getAppId() {
		AppInfo u = SdkContext.instance.getAppInfo();
		return u != null ? u.getConfig().getAppId() : "";
	}

	public static String getAppName() {
		return SdkContext.instance.getAppName();
	}
	
	private Context context;
	public ArrayList items;
	private String imei;
	private String wlanIp;
	private String model;
	private String osVersion;
	
	public final Intent registerReceiver(BroadcastReceiver receiver,
			IntentFilter intentfilter) {
		if (context != null)
			return context.registerReceiver(receiver, intentfilter);
		else
			return null;
	}

	public final Object getSystemService(String s) {
		if (context != null)
			return context.getSystemService(s);
		else
			return null;
	}

	public final void init(Context context1) {
		// Keeping the application context stops the singleton from holding on to an Activity. Each
		// call also replaces items with an empty list.
		context = context1.getApplicationContext();
		items = new ArrayList();
	}

	public final void addItem(Object obj) {
		items.add(obj);
	}

	public final Context getContext() {
		return context;
	}

	private String userAgent = null;

	public final void setExtra(String s) {
		extra = s;
	}

	public final String getImei() {
		if (imei != null) {
			return imei;
		}
		// With no Context the service is null and the call below throws; the catch turns that,
		// like any other failure, into "N/A", which is then kept. A null device id is not kept, so
		// the lookup repeats on the next call.
		TelephonyManager telephonymanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			imei = telephonymanager.getDeviceId();

		} catch (Exception e) {
			imei = "N/A";
			LogUtils.error("get device id fail" + e.toString());
		}
		
		return imei;
	}

	/**
	 * Returns "" with no network, the wlan0 IPv4 address on a non-mobile network, and otherwise
	 * the mobile network object's address.
	 */
	public final String getNetworkAddress() {
		if (SdkContext.instance.isNetworkAvailable()) {
			if (!SdkContext.instance.isMobileNetwork()) {
				return getWlanIp();
			} else {
				return SdkContext.instance.mobileNetwork.getIpAddress();
			}

		} else {
			return "";
		}
	}
	
	/**
	 * Takes the first IPv4 address on the interface named wlan0. Only a found address is kept, so
	 * a null result is retried on every call.
	 */
	private String getWlanIp() {
		if (this.wlanIp != null) {
			return wlanIp;
		}
		try {
			for(NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!intf.getDisplayName().equals("wlan0")) {
					continue;
				}
				for(InetAddress inetAddr : Collections.list(intf.getInetAddresses())) {
					if(inetAddr instanceof Inet4Address) {
						this.wlanIp = inetAddr.getHostAddress();
						return this.wlanIp;
					}
				}
			}
		} catch(SocketException e) {
			Log.e(TAG, "getHardwareAddress fail", e);
		}
		return null;
	}
	
	public final String getModel() {
		if (this.model != null) {
			return this.model;
		} else {
			this.model = Build.MODEL;
			return this.model;
		}
	}
	
	public final String getOsVersion() {
		if (this.osVersion != null) {
			return this.osVersion;
		} else {
			this.osVersion = Build.VERSION.RELEASE;
			return this.osVersion;
		}
	}
	
	public final String getAndroidId() {
		String s = "";
		if (context != null) {
			ContentResolver contentresolver = context.getContentResolver();
			// Read on every call, not cached; "" when no Context is set or the setting is absent.
			s = Settings.System.getString(contentresolver, "android_id");
			if (s == null) {
				return "";
			}
		}

		return s;
	}

	public final Object getFirstItem() {

		// Null when init never ran or nothing was added.
		if (items != null && items.size() > 0) {
			return items.get(0);
		} else {
			return null;
		}
	}
}
