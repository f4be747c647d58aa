/*
 * Pairs a pass with the state that diffState reports for it.
 */
package com.opera.max.core.update;

public final class PassChange {

	public final Pass pass;
	public final PassState state;
	
	public PassChange(Pass pass, PassState state) {
		this.pass = pass;
		this.state = state;
	}
}
