/*
 * Immutable holder for one boolean value set at construction.
 */
package com.opera.max.core.web;

public final class FlagValue {
	public final boolean value;

	public FlagValue(boolean value) {
		this.value = value;
	}
}
