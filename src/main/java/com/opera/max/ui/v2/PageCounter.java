/*
 * Contract for anything that reports how many pages it has.
 */
package com.opera.max.ui.v2;

public interface PageCounter {
    int getCount();
}
