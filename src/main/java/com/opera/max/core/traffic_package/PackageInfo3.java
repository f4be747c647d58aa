package com.opera.max.core.traffic_package;

/**
 * One brand of an operator: its name, the code sent to ask for its package and that code's version.
 */
public final class PackageInfo3 {
	
	public int code;
	public String name;
	public String inquiryCode;
	
}
