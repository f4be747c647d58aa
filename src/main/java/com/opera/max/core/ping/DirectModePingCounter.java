package com.opera.max.core.ping;

import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.util.AppPreferences;

/**
 * A special PingCounter for pinging the VPN direct/compress mode. These values
 * don't need to change on the the fly, so no point storing them. get method
 * returns 0 or 1, measured eagerly.
 * 
 */
final class DirectModePingCounter extends PingCounter {

	private DirectModePingCounter(PingItem item, AppPreferences store) {
		super(item, 0, store);
	}

	@Override
	public final String getValueString() {
		boolean directMode = AppSettings.getInstance().getSetting(
				SettingKey.VPN_DIRECT_MODE);
		return directMode ? "0" : "1";
	}

	@Override
	public final void reset() {
		// Do nothing, always "resetted"
	}

	@Override
	public final void save(boolean suspend) {
		// Do nothing - this information doesn't need to be stored
	}

	@Override
	public final void add(long value, boolean suspend) {
		// This should never be called, the value is measured at get time
		assert false;
	}

	public static DirectModePingCounter create(PingItem item,
			AppPreferences store) {
		return new DirectModePingCounter(item, store);
	}
}
