package com.opera.max.core.web;

import com.opera.max.core.util.TimeRange;

import java.util.List;
import java.util.Map;

/**
 * Usage over a time range (all time without one), kept current by the usage cache. Its notifier
 * hears of a change once until the usage is read again.
 */
public abstract class UsageTracker {
	private final TimeRange range;
	protected boolean loaded;
	protected boolean structureChanged;
	private UsageNotifier notifier;
	private boolean read = true;
	private boolean enabled = true;
	private volatile boolean active = true;
	private ExpiryListener expiryListener;

	public UsageTracker() {
		this(null);
	}

	public UsageTracker(TimeRange range) {
		this.range = range;
	}

	/**
	 * Adds the entries of the buckets in range. False once a bucket lies past the range: the
	 * tracker takes no more updates.
	 */
	protected abstract boolean applyUsage(Map<Long, List<UsageEntry>> entries);

	protected void onStateChanged(NetworkState newState) {
	}

	protected final synchronized void markLoaded() {
		loaded = true;
		notifyChanged();
	}

	protected final synchronized void markRead() {
		read = true;
	}

	protected final synchronized void notifyChanged() {
		if (notifier != null && enabled && read) {
			read = false;
			notifier.dispatch(this);
		}
	}

	protected final boolean inRange(long time) {
		return range == null || range.contains(time);
	}

	protected final boolean isExpired(long time) {
		return range != null && range.isAtOrAfterEnd(time);
	}

	final synchronized void setNotifier(UsageNotifier notifier) {
		this.notifier = notifier;
	}

	public final synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * A one-shot aggregate takes no live notifications.
	 */
	public final void setAggregated(boolean aggregated) {
		setEnabled(!aggregated);
	}

	/**
	 * Tells the notifier of the current usage.
	 */
	public final synchronized void refresh() {
		read = true;
		notifyChanged();
	}

	public final boolean isActive() {
		return active;
	}

	public final synchronized boolean isLoaded() {
		return loaded;
	}

	public final boolean hasData() {
		return isLoaded();
	}

	public final boolean hasUsage() {
		return isLoaded();
	}

	/** Live updates on or off. */
	public final void setActive(boolean active) {
		setEnabled(active);
	}

	public final void setAutoRefresh(boolean autoRefresh) {
		setEnabled(autoRefresh);
	}

	/**
	 * Told once the range has passed and the tracker takes no more updates.
	 */
	public final synchronized void setExpiryListener(ExpiryListener listener) {
		expiryListener = listener;
	}

	final void deactivate() {
		active = false;
	}

	/** The range has passed: the listener hears of it on the main thread. */
	final void expire() {
		deactivate();
		final ExpiryListener listener;
		synchronized (this) {
			listener = expiryListener;
			expiryListener = null;
		}
		if (listener != null) {
			new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onExpired();
				}
			});
		}
	}

	public final void cancel() {
		close();
	}

	/**
	 * Stops the updates: the tracker leaves the usage cache.
	 */
	public final void close() {
		WebUsageManager.getDefaultInstance().deleteRecords(this);
	}
}
