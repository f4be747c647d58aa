package com.opera.max.core.ping;

import com.opera.max.core.util.AppPreferences;

class PingCounter {

	long value;
	final PingItem item; // item index for ping
	private final AppPreferences store;

	public PingCounter(PingItem item, long value, AppPreferences store) {
		this.item = item;
		this.value = value;
		this.store = store;
	}

	/**
	 * Get the counter's current value for ping
	 * 
	 * @return long_value as string
	 */
	public String getValueString() {
		return String.valueOf(value);
	}

	/**
	 * Save the counter's value
	 * 
	 * @param save
	 *            whether the underlying storage is also saved
	 */
	public void save(boolean save) {
		store.editor.putLong(String.valueOf(item.getValue()), value);
		if (save) {
			store.applyChanges();
		}
	}

	/**
	 * reset the counter's value and store to 0
	 * 
	 */
	public void reset() {
		this.value = 0;
		save(false);
	}

	/**
	 * Add an amount to the counter's value, and save it
	 * 
	 * @param value
	 *            to be added to the counter
	 * @param suspend
	 *            whether the underlying storage is also saved
	 */
	public void add(long value, boolean suspend) {
		this.value += value;
		save(suspend);
	}
}
