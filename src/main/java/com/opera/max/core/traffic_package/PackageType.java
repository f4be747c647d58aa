/*
 * Tells the summary package item apart from the idle-time one, with lookup by ordinal and a short
 * label.
 */
package com.opera.max.core.traffic_package;

public enum PackageType {
	
	SUM, IDLE;
	
	public final boolean isSum() {
		return this == SUM;
	}
	
	public final boolean isIdle() {
		return this == IDLE;
	}
	
	public static PackageType fromOrdinal(int ordinal) {
		// An ordinal outside 0..1, for example 2, throws ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
	
	public static String label(PackageType type) {
		String label;
        switch (type) {
        case IDLE:
        	label = "idle";
        	break;
        // SUM falls here and is labelled "summary". A null type throws NullPointerException in the
        // switch.
        default:
        	label = "summary";
        	break;
        }
        return label;
	}
	
	
}
