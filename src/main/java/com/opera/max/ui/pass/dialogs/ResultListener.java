/*
 * Receives how a dialog closed, as a DialogResult, and returns a boolean.
 */
package com.opera.max.ui.pass.dialogs;

public interface ResultListener {
	boolean onResult(DialogResult which);
}
