/*
 * Adapts iterators over SparseArray contents for for-each loops and compares SparseIntArray
 * contents.
 */
package com.opera.max.core.util;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Iterator;

public final class SparseArrays {

	public static <IterType> Iterable<IterType> asIterable(
			final Iterator<IterType> iterator) {
		// The same iterator is returned every time, so the Iterable can be traversed only once.
		return new Iterable<IterType>() {
			@Override
			public final Iterator<IterType> iterator() {
				return iterator;
			}
		};
	}

	public static <Type> Iterable<Type> valuesIterable(final SparseArray<Type> array) {
		return asIterable(new SparseArrayIterator<Type, Type>(array) {
			@Override
			public final Type next() {
				return array.valueAt(index++);
			}
		});
	}

	public static boolean sparseIntArraysEqual(SparseIntArray first, SparseIntArray second) {
		if (first == second) {
			return true;
		}
		if ( first == null || second == null || first.size() != second.size() ) {
			return false;
		}
		// Because SparseIntArray keeps its keys sorted, comparing index by index matches arrays
		// holding the same pairs regardless of insertion order.
		for ( int i = 0; i < first.size(); ++i ) {
			if (first.keyAt(i) != second.keyAt(i) ||
					first.valueAt(i) != second.valueAt(i)) {
				return false;
			}
		}
		return true;
	}
}
