/*
 * Index-based iterator base over a SparseArray; subclasses supply next, which must advance index.
 */
package com.opera.max.core.util;

import android.util.SparseArray;

import java.util.Iterator;

abstract class SparseArrayIterator<IterType, Type> implements Iterator<IterType> {

   protected SparseArray<Type> array;
   protected int index = 0;


   public SparseArrayIterator(SparseArray<Type> array) {
      this.array = array;
   }

   public boolean hasNext() {
      return this.index < this.array.size();
   }

   public void remove() {
      // Removes the element last returned by next().
      if (this.index > 0) {
         // Stepping index back keeps it on the element that shifted into the removed slot.
         this.array.removeAt(--this.index);
      }
   }
}
