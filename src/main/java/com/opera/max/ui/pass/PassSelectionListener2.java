/*
 * Callback that receives a selected PassGroup.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.PassGroup;

public interface PassSelectionListener2 {
    void onPassSelected(PassGroup group);
}
