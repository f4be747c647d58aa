/*
 * Lists automatic package query intervals in days, with DISABLE at zero. UserSettings stores the
 * ordinal, so constant order matters.
 */
package com.opera.max.core;

public enum PackageQueryMode {

    ONEDAY(1), THREEDAY(3), ONEWEEK(7), DISABLE(0);

    private int days;

    PackageQueryMode(int days) {
        this.days = days;
    }

    public int getDays() {
        return days;
    }

    public boolean isEnabled() {
        return PackageQueryMode.DISABLE != this;
    }
}
