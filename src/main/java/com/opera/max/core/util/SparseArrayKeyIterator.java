/*
 * Raw-typed iterator that returns each key of the array as an Integer, in index order.
 */
package com.opera.max.core.util;

import android.util.SparseArray;

public final class SparseArrayKeyIterator extends SparseArrayIterator {

   public SparseArrayKeyIterator(SparseArray array) {
      super(array);
   }

   @Override
   public final Object next() {
      SparseArray array = this.array;
      int current = this.index;
      this.index = current + 1;
      return Integer.valueOf(array.keyAt(current));
   }
}
