/*
 * Sets the changed flag first, because Observable otherwise skips notifying its observers.
 */
package com.opera.max.core.web;

import java.util.Observable;

final class Notifier2 extends Observable {
	public void notifyChange(Object data) {
		this.setChanged();
		this.notifyObservers(data);
	}
}
