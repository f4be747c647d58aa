/*
 * Static string helpers for converting between null and empty, splitting and joining, natural
 * ordering, lenient integer parsing, hex digests and array concatenation. compareNatural
 * normalises both inputs with trimLeadingSpaces. It creates one Collator for the default locale on
 * first need and reuses it afterwards. split relies on isEmpty, so it treats null like the empty
 * string.
 */
package com.opera.max.core.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StringUtils {

	/**
	 * Only "" becomes null; null and non-empty strings pass through unchanged.
	 */
	public static String emptyToNull(String source) {
		return source != null && source.isEmpty() ? null : source;
	}

	public static String nullToEmpty(String source) {
		return source == null ? "" : source;
	}

	/**
	 * Two nulls are equal, while one null against any string is not.
	 */
	public static boolean equalsNullSafe(String a, String b) {
		return a == null && b == null || a != null && b != null && a.equals(b);
	}

	/**
	 * For example, "a,,b" gives [a, b], or [a, "", b] with includeEmpty, and ",a," with
	 * includeEmpty gives ["", a]. A trailing separator never adds an empty item, and null or ""
	 * yields an empty list.
	 */
	public static List<String> split(String source, char separator, boolean includeEmpty) {
		List<String> items = new ArrayList<String>();

		if (!isEmpty(source)) {
			char[] sourceChars = source.toCharArray();
			int start = 0;
			for (int i = 0; i < sourceChars.length; ++i) {
				if (sourceChars[i] == separator) {
					if (i > start) {
						items.add(source.substring(start, i));
					}
					else if (includeEmpty) {
						items.add("");
					}
					start = i + 1;
				}
			}
			if (start != sourceChars.length) {
				items.add(source.substring(start));
			}
		}
		return items;
	}

	public static <T> String join(Iterable<T> items, String separator) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (T item : items) {
			if (first) {
				first = false;
			}
			else {
				sb.append(separator);
			}
			// Null items are written as "null", and an empty iterable gives "".
			sb.append(String.valueOf(item));
		}
		return sb.toString();
	}

	public static boolean isEmpty(String string) {
		return string == null || string.isEmpty();
	}

	private static Collator collator = null;
	
	// Case-insensitive comparison ignoring leading spaces; printable ASCII is ordered by code,
	// digits sort before non-ASCII and other printable characters after it, the rest uses the locale collator.
	public static int compareNatural(String a, String b) {
		// Null is treated as the empty string, so it equals "" or all-space text and sorts before
		// any other string.
		if (b == null)
			b = "";
		if (a == null)
			a = "";
		
		a = trimLeadingSpaces(a);
		b = trimLeadingSpaces(b);
		
		int aLen = a.length();
		int bLen = b.length();
		int minLen = aLen > bLen ? bLen : aLen;
		
		for (int i = 0; i < minLen; ++i) {
			char aChar = Character.toLowerCase(a.charAt(i));
			char bChar = Character.toLowerCase(b.charAt(i));
			
			int result = 0;
			
			if (aChar == bChar)
				result = 0;
			else {
				boolean aIsPrint = aChar >= 0x20 && aChar < 0x7f;
				boolean bIsPrint = bChar >= 0x20 && bChar < 0x7f;
				// After lowercasing, 'a' against 'B' gives -1, '5' against a non-ASCII letter
				// gives -1 and '#' against it gives 1. Control characters below 0x20 count as
				// non-printable.
				if (aIsPrint && bIsPrint)
					result = aChar > bChar ? 1 : -1;
				else if (aIsPrint)
					result = aChar >= '0' && aChar <= '9' ? -1 : 1;
				else if (bIsPrint)
					result = bChar >= '0' && bChar <= '9' ? 1 : -1;
				else {
					// The collator is built for the locale current at first use and reused, so a
					// later locale change does not affect it.
					if (collator == null)
						collator = Collator.getInstance(Locale.getDefault());
					result = collator.compare(Character.toString(aChar), Character.toString(bChar));
				}
			}
			if (result != 0)
				return result;
		}
		// When one string is a prefix of the other, the shorter sorts first, e.g. "ab" before
		// "abc".
		return aLen > bLen ? 1 : aLen < bLen ? -1 : 0;
	}
	
	/**
	 * Null, non-numeric or out-of-range text such as "abc" or "99999999999" returns 0, the same as
	 * "0".
	 */
	public static int parseIntOrZero(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Strips only regular spaces and U+00A0 no-break spaces, not tabs or other whitespace.
	 */
	private static String trimLeadingSpaces(String s) {
		int length = s.length();
		int i;
		for (i = 0; i < length; i++) {
			char c = s.charAt(i);
			if (c != ' ' && c != '\u00a0')
				break;
		}
		return s.substring(i);
	}
	
	private final static char[] hexChars = {};

	public static String digestHex(String string) {
		try {
			byte[] digest = MessageDigest.getInstance("").digest(string.getBytes("UTF-8"));
	
			if (digest == null) {
				return null;
			}
			else if (digest.length == 0) {
				return "";
			}
			else {
				int i = 0;
				char[] chars = new char[digest.length * 2];
				for (byte b : digest) {
					// The & 0xf masks remove the sign extension of negative bytes, so each index
					// stays within 0..15, and every byte produces two characters.
					int c = b;
					chars[i++] = hexChars[(c >> 4) & 0xf];
					chars[i++] = hexChars[c & 0xf];
				}
				return new String(chars);
			}
		}
		catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown as AssertionError, so callers need no throws
			// clause.
			throw new AssertionError(e);
		}
		catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
	
    /**
     * Returns a new array with A's elements followed by B's; a null argument throws
     * NullPointerException on its length.
     */
    public static String[] concat(String[] A, String[] B) {
       int aLen = A.length;
       int bLen = B.length;
       String[] C= new String[aLen+bLen];
       System.arraycopy(A, 0, C, 0, aLen);
       System.arraycopy(B, 0, C, aLen, bLen);
       return C;
    }
}
