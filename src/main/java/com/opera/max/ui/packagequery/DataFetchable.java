package com.opera.max.ui.packagequery;

/**
 * Supplies a minimum and a maximum long value for a given number of days.
 */
public interface DataFetchable {
    public long getMinValue(int days);

    public long getMaxValue(int days);
}
