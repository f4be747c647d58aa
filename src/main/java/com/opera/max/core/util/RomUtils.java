package com.opera.max.core.util;

import android.text.TextUtils;

/**
 * Detects custom ROMs from their version name system properties.
 */
public final class RomUtils {
	/**
	 * The properties are read once, when the class loads, so later changes are not seen.
	 */
	private static String miuiVersionName = DeviceInfo.getSystemProperty("ro.miui.ui.version.name");
	private static String emuiVersionName = DeviceInfo.getSystemProperty("ro.build.version.emui");

	private static boolean isMiui = !TextUtils.isEmpty(miuiVersionName);
	private static boolean isEmui = !TextUtils.isEmpty(emuiVersionName);

	/**
	 * For miui v6
	 */
	public static boolean isMiuiV6() {
		// This is an exact, case-insensitive match: "v6" matches, "V6.1" does not.
		return isMiui && "V6".equalsIgnoreCase(miuiVersionName);
	}

	public static boolean isMiui() {
		return isMiui;
	}

	/** MIUI or EMUI, whose own SMS handling may hold messages back from apps. */
	public static boolean isCustomRom() {
		return isMiui || isEmui;
	}
}
