/*
 * Source kinds; AppSizeStats fixes its location to SERVER.
 */
package com.opera.max.core.update;

public enum SourceType {
	LOCAL, SERVER;
}
