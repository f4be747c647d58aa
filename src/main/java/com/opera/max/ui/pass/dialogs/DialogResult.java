/*
 * Which way a dialog closed: OK, cancel, or a touch outside.
 */
package com.opera.max.ui.pass.dialogs;

public enum DialogResult {
	OK_CLICKED, CANCEL_CLICKED, OUTSIDE_TOUCHED
}
