/*
 * A three-way filter value: no restriction, required on, or required off.
 */
package com.opera.max.core.web;

public enum OnOffFilter {
	ANY, ON, OFF;
}
