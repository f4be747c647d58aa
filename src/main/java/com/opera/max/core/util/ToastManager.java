package com.opera.max.core.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Manages {@link ReplaceableToast} requests and shows them one at a time.
 * A new toast with the same text as a queued one is not queued again; the queued toast takes
 * over its text and {@link ReplaceableToast#duration} instead.
 */
public final class ToastManager extends Handler {

	private static final int SHOW = 0x415354;
	private static final int DISMISS = 0x525354;
	private static final int NEW_TOAST = 0x445354;

	/** The {@link ToastManager} singleton instance. */
	private static ToastManager instance = null;

	/** The queue of toast requests. */
	private final Queue<ReplaceableToast> queue = new LinkedBlockingQueue<ReplaceableToast>();

	/** The queued toasts, keyed by their text. */
	private static final Map<String, WeakReference<ReplaceableToast>> toastsByText
			= new HashMap<String, WeakReference<ReplaceableToast>>();

	/** Gets the {@link ToastManager} singleton instance. */
	protected static synchronized ToastManager getInstance() {
		// The Handler is bound to the looper of the thread making the first call, so that thread
		// must have one.
		return instance != null ? instance : (instance = new ToastManager());
	}

	/** Creates a new {@link ToastManager}. */
	private ToastManager() {
	}

	/**
	 * Enqueues the new toast request.
	 *
	 * @param newToast the new toast request.
	 */
	protected final void enqueue(ReplaceableToast newToast) {

		// Entries whose toast has been garbage collected are dropped before the new text is looked
		// up.
		for (Iterator<Map.Entry<String, WeakReference<ReplaceableToast>>> it =
				toastsByText.entrySet().iterator(); it.hasNext(); ) {
			WeakReference<ReplaceableToast> toast = it.next().getValue();
			if (toast.get() == null) {
				it.remove();
			}
		}
		WeakReference<ReplaceableToast> toastRefInQueue = toastsByText
				.get(newToast.textView.getText().toString());
		ReplaceableToast toastInQueue = toastRefInQueue != null ? toastRefInQueue.get() : null;

		// There is already a toast with the same text in the queue.
		if (toastInQueue != null) {
			// We re-use the previous one and only apply the text and duration of the new one.
			toastInQueue.setText(newToast.textView.getText());
			// The duration goes through setDuration, so the 4500 ms cap still applies.
			toastInQueue.setDuration(newToast.duration);
		} else {
			// There is no other toast with that text, we add it to the queue.
			toastsByText.put(newToast.textView.getText().toString(),
					new WeakReference<ReplaceableToast>(newToast));
			queue.add(newToast);
		}
		// This runs after every enqueue, so an idle manager shows the new toast right away.
		processQueue();
	}

	/** Shows the first toast request in the queue. */
	private void processQueue() {
		// If the queue contains at least one element.
		if (!queue.isEmpty()) {
			// peek leaves the toast at the head of the queue; only DISMISS removes it.
			ReplaceableToast toastToShow = queue.peek();
			// If the current toast is not being shown.
			if (!toastToShow.isShowing()) {
				// Shows the queue's first element.
				final Message showMessage = obtainMessage(SHOW);
				showMessage.obj = toastToShow;
				sendMessage(showMessage);
			} else {
				// Checks the queue again once the current toast's duration has passed.
				scheduleMessage(toastToShow, NEW_TOAST, toastToShow.duration);
			}
		}
	}

	/** Schedules a message for a toast after a certain delay. */
	private void scheduleMessage(ReplaceableToast toast, int what, long delay) {
		final Message message = obtainMessage(what);
		message.obj = toast;
		sendMessageDelayed(message, delay);
	}

	@Override
	public final void handleMessage(Message msg) {
		// Every message this handler sends carries its toast in obj.
		final ReplaceableToast toast = (ReplaceableToast) msg.obj;
		switch (msg.what) {
			case SHOW: {
				// If the toast is not showing yet.
				if (!toast.isShowing()) {
					// Shows the toast.
					final WindowManager manager = toast.windowManager;
					final View view = toast.view;
					final WindowManager.LayoutParams params = toast.params;
					if (manager != null) {
						// With a null window manager, the view is not added, but a dismiss is
						// still scheduled.
						manager.addView(view, params);
					}
					// Queues a dismiss message.
					scheduleMessage(toast, DISMISS, toast.duration);
				}
				break;
			}

			// Removing the head and its text entry lets a later toast with the same text be queued
			// again; the queue is checked again 500 ms later.
			case DISMISS: {
				// Dismisses the current toast.
				final WindowManager manager = toast.windowManager;
				final View view = toast.view;
				// Removes the toast from the manager's queue.
				queue.poll();
				toastsByText.remove(toast.textView.getText().toString());
				if (manager != null) {
					// Dismisses the toast.
					manager.removeView(view);
				}
				// Queues a new toast message if necessary.
				scheduleMessage(toast, NEW_TOAST, 500);

				if (toast.callback != null) {
					// The callback has nothing to be notified of.
				}
				break;
			}

			case NEW_TOAST: {
				// If there's a new toast in the queue, shows it.
				processQueue();
				break;
			}

			default:
				// Codes other than the three above get the default Handler behaviour.
				super.handleMessage(msg);
		}
	}

}
