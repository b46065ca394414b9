package com.stone.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the device and the installed app, sent with requests and shown in the about dialog.
 */
public class DeviceUtils {

	/** The default locale's language code, e.g. "zh" or "en". */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** The default locale's country code, e.g. "CN" or "TW"; "" when the locale has none. */
	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/** The default time zone's id, e.g. "Asia/Shanghai". */
	public static String getTimeZoneName() {
		return TimeZone.getDefault().getID();
	}

	/** The first IPv4 address of a network interface that is up and not loopback; "" without one. */
	public static String getIPAddress(Context context) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The installed version name; "" when the package cannot be read. */
	public static String getAppVersionName(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		return packageInfo == null || packageInfo.versionName == null ? "" : packageInfo.versionName;
	}

	/** The installed version code; 0 when the package cannot be read. */
	public static int getAppVersionCode(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		return packageInfo == null ? 0 : packageInfo.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/** "Android " and the release, e.g. "Android 15". */
	public static String getOS() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/** The screen size in pixels as "width*height". */
	public static String getResolution_px(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
	}

	/** The display's logical density (1.0 at 160 dpi). */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** True while the screen is in landscape orientation. */
	public static boolean getLandscapeDevice(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
