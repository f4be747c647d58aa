/*
 * Ordered list of pass changes, built by diffState and returned from process.
 */
package com.opera.max.core.update;

import java.util.ArrayList;
import java.util.List;

public final class PassChanges {
	
	final List<PassChange> changes;
	
	public PassChanges() {
		this.changes = new ArrayList<PassChange>();
	}
	
	public final void add(Pass pass, PassState state) {
		changes.add(new PassChange(pass, state));
	}
}
