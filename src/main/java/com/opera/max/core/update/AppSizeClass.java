/*
 * Size classes; AppSizeStats sizes its two count arrays by their number, five.
 */
package com.opera.max.core.update;

public enum AppSizeClass {
	TINY, SMALL, MEDIUM, LARGE, LARGE_DOUBLE_WIDTH;
}
