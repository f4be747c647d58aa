/*
 * Serializable so that DownloadConfirmDialog can read it back with getSerializable; extra always
 * starts null.
 */
package com.opera.max.ui.pass.dialogs;

import java.io.Serializable;

public final class DownloadParam implements Serializable {

    String key;
    String value;
    String extra;

    public DownloadParam(String src, String smsId) {
        key = src;
        value = smsId;
        extra = null;
    }

}
