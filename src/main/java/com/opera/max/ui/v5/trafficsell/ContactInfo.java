/*
 * Holds a contact's display name and a growable list of phone numbers that callers fill after
 * construction.
 */
package com.opera.max.ui.v5.trafficsell;

import java.util.ArrayList;
import java.util.List;

/**
 * contact info
 */
public final class ContactInfo {

	public final String name;

	public final List<String> phones;

	public ContactInfo(String name) {
		this.name = name;
		phones = new ArrayList<String>();
	}

}
