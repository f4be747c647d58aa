/*
 * Four constants, three named carriers plus UNKNOWN; each is* method is an identity comparison
 * with exactly one constant, so UNKNOWN answers false to the other three.
 */
package com.opera.max.core.util;

public enum Carrier {
    CMCC,
    CU,
    CT,
    UNKNOWN;

    public final boolean isChinaTelecom() {
        return this == CT;
    }

    public final boolean isChinaUnicom() {
        return this == CU;
    }

    public final boolean isChinaMobile() {
        return this == CMCC;
    }

    public final boolean isUnknown() {
        return this == UNKNOWN;
    }
}
