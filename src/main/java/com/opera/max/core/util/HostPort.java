/*
 * Holds a host, a port and the authority that toHostPort formats. create validates or defaults its
 * input, parse splits text at its first colon, and withWildcardSubdomain copies the value with -1
 * added to the first host label of the authority.
 */
package com.opera.max.core.util;

import android.util.Patterns;

public final class HostPort {
	public final String authority;
	final String host;
	final int port;

	/**
	 * Accepts 1 through 65535; 0 and anything above 65535 are rejected.
	 */
	public static boolean isValidPort(int port) {
		return (port > 0 && port < 65536);
	}

	public static HostPort create(String host, int port, boolean canonicalize) {
		if (canonicalize) {
			if (host == null || host.isEmpty() || !isValidPort(port))
				throw new IllegalArgumentException();
		} else if (host == null) {
			host = "";
		}

		return new HostPort(host, host, port);
	}

	/**
	 * "example.com:8080" gives port 8080; with no colon, or a colon at index 0, the whole string
	 * is the host and the port is 443. A non-numeric port makes parseInt throw.
	 */
	public static HostPort parse(String string) {
		int colonIndex = string.indexOf(":");
		if (colonIndex > 0) {
			int port = Integer.parseInt(string.substring(colonIndex + 1, string.length()));
			return create(string.substring(0, colonIndex), port, true);
		} else {
			return HostPort.create(string, 443, true);
		}
	}

	public final String toHostPort() {
		return authority + ":" + Integer.toString(port);
	}

	public static int findHostEnd(String host) {
		// IP addresses return -1, so no suffix is added.
		if (Patterns.IP_ADDRESS.matcher(host).matches())
			return -1;
		int hostEnd = host.indexOf('.');
		if (hostEnd < 0)
			hostEnd = host.indexOf(':');
		if (hostEnd < 0)
			hostEnd = host.length();
		return hostEnd;
	}

	public final HostPort withWildcardSubdomain() {
		String wildcardSubdomainId = "1";
		HostPort result = null;
		if ((wildcardSubdomainId != null) && !wildcardSubdomainId.equals("0")) {
			int hostEnd = findHostEnd(host);
			if (hostEnd <= 0) {
				result = new HostPort(host, host, port);
			} else {
				// Appends "-1" to the first host label, e.g. api.example -> api-1.example
				result = new HostPort(host, host.substring(0, hostEnd) + "-" + wildcardSubdomainId
						+ host.substring(hostEnd), port);
			}
		} else {
			result = new HostPort(host, host, port);
		}
		return result;
	}

	private HostPort(String host, String authority, int port) {
		this.host = host;
		this.authority = authority;
		this.port = port;
	}
}
