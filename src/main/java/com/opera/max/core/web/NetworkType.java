/*
 * Lists network kinds: NETWORK_UNKNOW, 2G, 3G, 4G and Wi-Fi.
 */
package com.opera.max.core.web;

public enum NetworkType {
	NETWORK_UNKNOW, NETWORK_2G, NETWORK_3G, NETWORK_4G, NETWORK_WIFI,
}
