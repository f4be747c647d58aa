/*
 * Binary size units with their byte factors; GB is 2^30, which still fits in an int.
 */
package com.opera.max.ui.base;

public enum SizeUnit {
    B(1),
    KB(1024),
    MB(1024 * 1024),
    GB(1024 * 1024 * 1024);

    SizeUnit(int factor) {
        this.factor = factor;
    }

    public final int getFactor() {
        return factor;
    }

    int factor;
}
