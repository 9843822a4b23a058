/*
 * Static store of device and session facts built around the one Activity passed to init. init
 * records that Activity, derives a debug flag from the app's debuggable bit, marks the class
 * initialized and starts a new random session id, so each init begins a new session. Most getters
 * fill a public static field on first use and return it afterwards. Because those fields are
 * public, a value assigned from outside is returned without any lookup. Lookups go through
 * getSystemService, which returns null until init has run.
 */
package com.fentenix.device;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.fentenix.device.util.HashUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public final class DeviceGlobal {
	
	public static String TAG = "Global";
	
	private static Activity context = null;
	private static boolean debug = false;
	
	public static String sessionId = null;
	
	public final static Activity getActivity() {
		if(context == null) {
			Log.e(TAG, "Global's Context is NULL");
		}
		return context;
	}
	
	public final static Object getSystemService(String name) {
		if(context != null) {
			return context.getSystemService(name);
		}
		return null;
	}
	
	public final static void init(Activity context1) {
		context = context1;
		try {
			// Debug is on when FLAG_DEBUGGABLE is set in the app's flags; any failure reading them
			// leaves it off.
			debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if(debug) {
				Log.w("Global", "HEY MAN!! DEBUG is ON");
			}
		} catch(Exception e) {
			debug = false;
		}
		initialized = true;
		sessionId = UUID.randomUUID().toString();
	}
	
	public final static Looper getMainLooper() {
		if(context != null)	{
			return context.getMainLooper();
		}
		return null;
	}
	
	public final static String getPackageName() {
		if(context != null) {
			return context.getPackageName();
		}
		return null;
	}
	
	public final static File getFilesDir() { 
		if(context != null) {
			return context.getFilesDir();
		}
		return null;
	}
	
	public final static String getSessionId() {
		return DeviceGlobal.sessionId;
	}
	
	public static boolean initialized = false;
	
	public static boolean isInitialized() {
		return initialized;
	}
	
	public static String deviceId;
	
	public static String getDeviceId() {
		if(deviceId != null) {
			return deviceId;
		}
		
		// Same pattern as DeviceInfo.getImei: any failure, including a null service before init,
		// stores and returns "N/A", and a null id is not kept.
		TelephonyManager telephonymanager = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		try {
			deviceId = telephonymanager.getDeviceId();
		} catch (Exception exception) {
			deviceId = "N/A";
		}
		return deviceId;
	}
	
	public static String getNetworkId() {
		if (PhoneInfo.isNetworkConnected()) {
			if (!PhoneInfo.isMobileNetwork()) {
				return getWlanIp();
			} else {
				return NetworkAddress.getIpAddress();
			}
		} else {
			return "";
		}
	}
	
	public static String resolution;
	
	public static String getResolution() {
		if(resolution != null) {
			return resolution;
		}
		WindowManager windowmanager = (WindowManager) getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		windowmanager.getDefaultDisplay().getMetrics(displaymetrics);
		// Width and height in pixels joined by "*": a 1080 by 1920 display gives "1080*1920", kept
		// after the first call.
		resolution = (new StringBuilder(String.valueOf(displaymetrics.widthPixels))).append("*").append(displaymetrics.heightPixels).toString();
		return resolution;
	}
	
	public static String getOperatorName() {
    	return PhoneInfo.getSimInfo().getOperator().getName();
    }
	
	public static String getSerialNumber() {
		String s = PhoneInfo.getSerialNumber();
		if(s == null) {
			return "";
		} else {
			return s;
		}
	}
	
	public static String cpuInfo;
	
	public static String getCpuInfo() {
		if(cpuInfo != null) {
			return cpuInfo;
		}
		
		// as[0] collects text from the first line and as[1] a token from the second, but only
		// as[0] is stored and returned.
		String as[] = {"", ""};
		try {
			
			FileReader reader = new FileReader("/proc/cpuinfo");
			BufferedReader bufferedreader = new BufferedReader(reader, 8192);
			String line = bufferedreader.readLine();
			// Tokens from index 2 onward are joined, each followed by a space, which skips the
			// label and the colon: "Processor : ARMv7 rev 1" splits into five tokens and yields
			// "ARMv7 rev 1 ".
			String as1[] = line.split("\\s+");
			for(int i = 2; i < as1.length; i++) {
				as[0] = (new StringBuilder(String.valueOf(as[0]))).append(as1[i]).append(" ").toString();
			}
			line = bufferedreader.readLine();
			String as2[] = line.split("\\s+");
			as[1] = (new StringBuilder(String.valueOf(as[1]))).append(as2[2]).toString();
			bufferedreader.close();
		} catch (IOException e) {
			Log.e(TAG, "getCpuInfo fail", e);
		}
		// After an IOException as[0] is still "", and that empty string is kept, so later calls
		// return it without rereading the file.
		cpuInfo = as[0];
		return cpuInfo;
		
	}
	
	public static JSONObject diskSpace;
	
	/**
	 * Builds a JSON object with available external and internal sizes under the keys "external"
	 * and "innernal", which readers must match exactly. Any exception returns null.
	 */
	public static JSONObject getDiskSpace() {
		try {
			if(diskSpace != null) {
				return diskSpace;
			}
			diskSpace = new JSONObject();
			long externalSpace = ExternalStorage.getInstance().getAvailableSize();
			long internalSpace = InternalStorage.of(getFilesDir()).getAvailableSize();
			diskSpace.put("external", externalSpace);
			diskSpace.put("innernal", internalSpace);
			return diskSpace;
		} catch (Exception e) {
			Log.e(TAG, "get disk space fail", e);
		}
		return null;
	}
	
	public static String wlanIp;
	
	private static String getWlanIp() {
		if(wlanIp != null) {
			return wlanIp;
		}
		try {
			for(NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Only the interface named wlan0 is examined and its first IPv4 address wins;
				// nothing is kept when none is found.
				if (!intf.getDisplayName().equals("wlan0")) {
					continue;
				}
				for(InetAddress inetAddr : Collections.list(intf.getInetAddresses())) {
					if(inetAddr instanceof Inet4Address) {
						wlanIp = inetAddr.getHostAddress();
						return wlanIp;
					}
				}
			}
		} catch(SocketException e) {
			Log.e(TAG, "getHardwareAddress fail", e);
		}
		return null;
	}
	
	public static String model;
	
	public static String getModel() {
		if(model != null) {
			return model;
		} else {
			model = Build.MODEL;
			return model;
		}
	}
	
	public static String manufacturer;
	
	public static String getManufacturer() {
		if (manufacturer != null) {
			return manufacturer;
		} else {
			manufacturer = Build.MANUFACTURER;
			return manufacturer;
		}
	}
	
	public static String osVersion;
	
	public static String getOsVersion() {
		if(osVersion != null) {
			return osVersion;
		} else {
			// Unlike DeviceInfo.getOsVersion, the release is prefixed with "Android ".
			osVersion = (new StringBuilder("Android ")).append(
					android.os.Build.VERSION.RELEASE).toString();
			return osVersion;
		}
	}
	
	public final static String getBuildId() {
		return Build.DISPLAY;
	}
	
	public static String getTimeZone() {
		return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
	}
	
	public static String deviceHash;
	
	/**
	 * Joins device id, Android id and the mobile IP, hashes the text with HashUtils and keeps the
	 * result. A null device id is appended as the text "null", and a missing Android id or context
	 * adds nothing. The IP is part of the input, so the kept hash depends on the network at the
	 * first call.
	 */
	public static String getDeviceHash(){
		if(deviceHash != null) {
			return deviceHash;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(getDeviceId());
		
		String andorid_id = "";
		
		if(context != null) {
			ContentResolver contentresolver = context.getContentResolver();
			andorid_id = Settings.System.getString(contentresolver, "android_id");
			if (andorid_id == null) {
				andorid_id = "";
			}
		}
		
		builder.append(andorid_id);
		builder.append(NetworkAddress.getIpAddress());
		deviceHash = HashUtils.hash(builder.toString());
		return deviceHash;
	}
	
	public static GsmCellLocation getCellLocation2() {
		try {
			PackageManager pm = context.getPackageManager();
			boolean fine = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(
							"android.permission.ACCESS_FINE_LOCATION",
							getPackageName()));
			boolean coarse = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(
							"android.permission.ACCESS_COARSE_LOCATION",
							getPackageName()));
			// Both fine and coarse location permissions must be granted. A non-GSM cell location
			// makes the cast throw; that and a null context are both caught and give null.
			if (fine && coarse) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				GsmCellLocation location = (GsmCellLocation) telephonyManager
						.getCellLocation();
				return location;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Location getLastLocation() {
		try {
			PackageManager pm = context.getPackageManager();
			boolean fine = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(
							"android.permission.ACCESS_FINE_LOCATION",
							getPackageName()));
			boolean coarse = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(
							"android.permission.ACCESS_COARSE_LOCATION",
							getPackageName()));
			if (fine && coarse) {
				LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Uses the best enabled provider for default criteria. The last known fix can
				// itself be null, and any exception, such as a null context, also gives null.
				String locationProvider = locManager.getBestProvider(
						new Criteria(), true);
				Location location = locManager
						.getLastKnownLocation(locationProvider);
				return location;
			}
		} catch (Exception e) {
		}
		return null;
	}
}
