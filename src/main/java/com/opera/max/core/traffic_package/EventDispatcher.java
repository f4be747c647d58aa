/*
 * Base for dispatchers that pass work to the main thread. The constructor builds one reusable
 * runner whose callback calls the subclass's onRun. dispatch stores the message in that runner and
 * posts it with ThreadUtils.postOnMain. deliver hands a message to the listener. Subclasses supply
 * start, startQuery and onRun.
 */
package com.opera.max.core.traffic_package;

import com.opera.max.core.util.ThreadUtils;

public abstract class EventDispatcher {

	private Callback callback;
	protected CallbackRunner runner;
	protected MessageListener listener;
	
	
	
	public final void setListener(MessageListener listener) {
		// A null listener is replaced by a no-op one. The listener stays null only until this
		// setter is first called, which is why deliver still checks for null.
		this.listener = listener == null ? new MessageListener() {

			@Override
			public void onMessage(Message2 msg) {}
		} : listener;
	}
	
	public EventDispatcher() {
		callback = new Callback() {
			
			@Override
			public void run() {
			    onRun();
			}
		};
		runner = new CallbackRunner() {
			
			@Override
			protected void execute(Callback callback) {
				callback.run();
			}
		};
		runner.setCallback(callback);
	}
	
	protected final void dispatch(Message2 msg) {
		// All calls share the one runner, so each dispatch overwrites the message held by the
		// previous one.
		runner.setMessage(msg);
		ThreadUtils.postOnMain(runner);
	}
	
	protected final void deliver(Message2 msg) {
		if (listener != null) {
			listener.onMessage(msg);
		}
	}
	
	public abstract void start();
	public abstract void startQuery(QueryListener listener);
	protected abstract void onRun();
}
