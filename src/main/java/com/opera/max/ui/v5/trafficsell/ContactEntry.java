package com.opera.max.ui.v5.trafficsell;

/**
 * A name and phone offered by the phone input, from the contacts or the purchase history.
 */
public final class ContactEntry {

	public String name;

	public String phone;

	/**
	 * When the number was last bought for; history suggestions are ordered by it.
	 */
	public long updateTime;

	/**
	 * Marks the "clear history" row that ends the history drop-down.
	 */
	public boolean footer;

	public ContactEntry(String name, String phone) {
		this(name, phone, System.currentTimeMillis());
	}

	public ContactEntry(String name, String phone, long updateTime) {
		this.name = name;
		this.phone = phone;
		this.updateTime = updateTime;
	}
}
