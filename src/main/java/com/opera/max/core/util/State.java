/*
 * Four phases of DelayedStateMachine; Starting and Stopping mean a delayed transition is still
 * pending.
 */
package com.opera.max.core.util;

enum State {
	Stopped(),
	Starting(),
	Started(),
	Stopping()
}
