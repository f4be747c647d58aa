/*
 * Static helpers that turn Android NetworkInfo and the roaming monitor's states into this
 * package's CarrierType and RoamingState. Also holds shared ascending and descending usage
 * comparators.
 */
package com.opera.max.core.web;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.opera.max.core.util.UsageAscComparator;
import com.opera.max.core.util.UsageDescComparator;

public class NetworkStates {
	public static final UsageAscComparator usageAscending = new UsageAscComparator();

	public static final UsageDescComparator usageDescending = new UsageDescComparator();

	public static RoamingState mapRoaming(RoamingState2 roaming) {
		// Any unlisted value falls through default to UNKNOWN. A null argument throws
		// NullPointerException from the enum switch.
		switch (roaming) {
		default:
		case ROAMING_UNKNOWN:
			return RoamingState.ROAMING_UNKNOWN;
		case ROAMING_NO:
			return RoamingState.ROAMING_HOME;
		case ROAMING_YES:
			return RoamingState.ROAMING_ABROAD;
		}
	}

	public static CarrierType mapCarrier(NetworkInfo currentInfo) {
		CarrierType result;
		if (currentInfo == null) {
			result = CarrierType.CARRIER_OTHER;
		} else {
			// Mobile and WiMAX count as cellular; Ethernet, Bluetooth and any other type become
			// CARRIER_OTHER.
			switch (currentInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_WIMAX:
				result = CarrierType.CARRIER_CELLULAR;
				break;
			case ConnectivityManager.TYPE_WIFI:
				// wifi
				result = CarrierType.CARRIER_WIFI;
				break;
			default:
				result = CarrierType.CARRIER_OTHER;
				break;
			}
		}
		return result;
	}
}
