package com.opera.max.ui.v5.trafficsell;

/**
 * contact event
 */
public final class ContactSelection {
	/**
	 * 选择地联系人电话
	 */
	public final String label;

	/**
	 * 联系人名字
	 */
	public final String name;

	/**
	 * label is the chosen phone; ContactPhoneAdapter shows it as "phone  (name)".
	 */
	public ContactSelection(String label, String name) {
		this.label = label;
		this.name = name;
	}
}
