/*
 * Single-method callback that receives one value of type C; ListenerRegistry and
 * MessageListenerRegistry implement it to cancel a listener's pending work.
 */
package com.opera.max.core.util;

public interface Callback<C> {
	void dispatch(final C from);
}
