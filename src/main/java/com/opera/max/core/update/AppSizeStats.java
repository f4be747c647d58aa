/*
 * Holds a label, which also serves as the url, and received and sent counts with one slot per
 * AppSizeClass; location is fixed to SERVER.
 */
package com.opera.max.core.update;

public final class AppSizeStats {
	public final String label;
	public final String url;
	private final int[] receivedCounts = new int[AppSizeClass.values().length];
	private final int[] sentCounts = new int[AppSizeClass.values().length];
	private final SourceType location = SourceType.SERVER;

	public AppSizeStats(String label) {
		this.label = label;
		this.url = label;
	}
}
