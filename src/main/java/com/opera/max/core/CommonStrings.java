/*
 * Holds a shared static field whose value is the text "null".
 */
package com.opera.max.core;

public final class CommonStrings {

	public static String nullString = "null";

}
