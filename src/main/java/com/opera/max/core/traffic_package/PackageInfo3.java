package com.opera.max.core.traffic_package;

/**
 * Plain holder of a code together with a name and a value.
 */
public final class PackageInfo3 {
	
	public int code;
	public String name;
	public String value;
	
}
