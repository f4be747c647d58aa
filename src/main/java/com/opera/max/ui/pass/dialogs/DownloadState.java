/*
 * Download state of one app row, set by AppListAdapter.getView.
 */
package com.opera.max.ui.pass.dialogs;

enum DownloadState {
	INSTALLED, NOT_DOWNLOAD, DOWNLOADED, DOWNLOADING
}
