/*
 * The only order lists can be sorted in: by use.
 */
package com.opera.max.core.util;

public enum SortOrder {
    BY_USED
}
