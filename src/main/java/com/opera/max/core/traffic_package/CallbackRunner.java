/*
 * A Runnable that keeps the message and callback set on it beforehand, and on each run hands that
 * callback to the subclass's execute method.
 */
package com.opera.max.core.traffic_package;

public abstract class CallbackRunner implements Runnable {
	
	private Message2 message;
	private Callback callback;
	
	public final void setMessage(Message2 msg) {
	    message = msg;
	}

	public final void setCallback(Callback callback) {
	    this.callback = callback;
	}

	@Override
	public void run() {
	    Message2 msg = message;
		execute(callback);
	}
	
	protected abstract void execute(Callback callback);

}
