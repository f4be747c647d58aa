/*
 * Debounces start and stop requests so that a StateListener hears of a change only after it has
 * held for 500 ms. start and stop move through the four State values and post or cancel one shared
 * runnable on a Handler bound to the constructing thread's looper. When the delay passes,
 * onDelayElapsed completes the pending move and notifies the listener. Reversing inside the delay
 * cancels the runnable: start at 0 ms and stop at 200 ms returns to Stopped with no callback at
 * all.
 */
package com.opera.max.core.util;

import android.os.Handler;

public class DelayedStateMachine {
	private final Handler handler = new Handler();
	private final Runnable stateRunnable = new Runnable() {
		@Override
		public final void run() {
			DelayedStateMachine.this.onDelayElapsed();
		}
	};
	private StateListener listener;
	private final long delayMillis;
	private State state = State.Stopped;
	
	public DelayedStateMachine() {
		this.delayMillis = 500L;
	}
	
	public final void setListener(StateListener listener2) {
		this.listener = listener2;
	}
	
	public final synchronized void start() {
		switch (this.state) {
			case Stopped:
				this.handler.postDelayed(this.stateRunnable, this.delayMillis);
				this.state = State.Starting;
				break;
			case Stopping:
				// A start during a pending stop cancels that stop and returns to Started silently,
				// since the listener never heard of the stop.
				this.handler.removeCallbacks(this.stateRunnable);
				this.state = State.Started;
				break;
			default:
				assert this.state == State.Started || this.state == State.Starting;
				break;
		}
	}
	
	public final synchronized void stop() {
		switch (this.state) {
			case Started:
				this.handler.postDelayed(this.stateRunnable, this.delayMillis);
				this.state = State.Stopping;
				break;
			case Starting:
				this.handler.removeCallbacks(this.stateRunnable);
				this.state = State.Stopped;
				break;
			default:
				assert this.state == State.Stopped || this.state == State.Stopping;
				break;
		}
	}
	
	final synchronized void onDelayElapsed() {
		switch (this.state) {
			case Stopping:
				this.state = State.Stopped;
				if(this.listener != null) {
					this.listener.onStopped();
				}
				break;
			case Starting:
				this.state = State.Started;
				if(this.listener != null) {
					this.listener.onStarted();
				}
				break;
			default:
				assert false;
				break;
		}
	}
}
