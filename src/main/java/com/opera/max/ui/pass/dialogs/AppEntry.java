package com.opera.max.ui.pass.dialogs;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One app offered in the chooser. All fields are final except icon.
 */
final class AppEntry {
	// Application name.
	public final String label;

	// Application package name.
	public final String packageName;

	// The URL the application is downloaded from.
	public final String downloadUrl;

	// Application icon.
	public Drawable icon;

	public final String category;

	public final Intent intent;

	/**
	 * Formatted by PassUtils.formatBytes in the list. Zero or less hides the size label.
	 */
	public final int size;
	
	public AppEntry(String label, String packageName, String category, Intent intent, String url, int size) {
		super();
		
		this.label = label;
		this.packageName = packageName;
		this.category = category;
		this.intent = intent;
		this.downloadUrl = url;
		this.size = size;
	}

}
