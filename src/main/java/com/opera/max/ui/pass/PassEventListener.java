/*
 * Callbacks for passes being added, removed, expired or activated, and for a general refresh.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.Pass;

public interface PassEventListener {
    void onAdded(Pass pass);

    void onRemoved(Pass pass);

	void onExpired(Pass pass);

	void onActivated(Pass pass);

	void onRefreshed();
}
