/*
 * Contract for turning a ByteSize into display text.
 */
package com.opera.max.ui.base;

public interface SizeFormatter {
    public String format(ByteSize byteSizeInfo);
}
