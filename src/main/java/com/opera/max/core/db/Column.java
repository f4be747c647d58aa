package com.opera.max.core.db;

/**
 * A named column of a table or content provider.
 */
public interface Column {
    String getName();
}
