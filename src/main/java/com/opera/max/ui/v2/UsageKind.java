/*
 * Three usage measures, each with a predicate that checks for itself.
 */
package com.opera.max.ui.v2;

enum UsageKind {
    TOTAL, LEFT, USED;

    boolean isTotal() {
        return this == TOTAL;
    }

    boolean isLeft() {
        return this == LEFT;
    }

    boolean isUsed() {
        return this == USED;
    }
}
