/*
 * Wraps a single Intent in an immutable holder so it can be passed as one object.
 */
package com.opera.max.ui.v5.trafficsell;

import android.content.Intent;

/**
 * 戴启动的intent
 */
public final class IntentHolder {

	public final Intent intent;

	public IntentHolder(Intent intent) {
		this.intent = intent;
	}
}
