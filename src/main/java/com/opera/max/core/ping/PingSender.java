package com.opera.max.core.ping;

import android.content.Context;
import android.net.NetworkInfo;

import com.opera.max.core.util.ProxyUtils;
import com.opera.max.core.util.ThreadUtils;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.NetworkListener;

import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Manages the sending of ping tasks.
 * 
 */
public class PingSender implements NetworkListener {
	final Vector<PingTask> pending = new Vector<PingTask>();

	/**
	 * Volatile, cleared on the main thread once a send has finished.
	 */
	volatile boolean sending = false;
	private boolean waitingForNetwork;
	private Context context;
	private final int timeoutMillis = 60000;
	private boolean disabled = false;

	public PingSender(Context context) {
		this.context = context;
	}

	/**
	 * Adds a task to the pending send queue - does not check for duplicates.
	 * 
	 * @param task
	 *            The task to add.
	 */
	public final void enqueue(PingTask task) {
		assert !pending.contains(task);
		pending.add(task);
	}

	final boolean sendPing(PingTask task) {
		boolean success = false;
		HttpClient httpClient = null;
		HttpPost httpRequest = new HttpPost(task.getUrl());

		HttpParams params = httpRequest.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpConnectionParams.setSoTimeout(params, timeoutMillis);

		httpRequest.setParams(params);
		try {
			final String payload = task.buildPayload();
			assert payload != null;
			StringEntity se = new StringEntity(payload, "UTF-8");
			se.setContentType("application/json; charset=UTF-8");
			httpRequest.setEntity(se);

			httpClient = new DefaultHttpClient();

			ProxyUtils.applyProxy(httpClient, context, httpRequest.getURI());
			HttpResponse resp = httpClient.execute(httpRequest);
			int respCode = resp.getStatusLine().getStatusCode();
			success = respCode == HttpStatus.SC_OK;
		} catch (Exception e) {
			
		} catch (AssertionError e) {
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return success;
	}

	/**
	 * Attempts to send all of the pending ping tasks that are due to be sent.
	 */
	public final void sendPending() {
		if (disabled || sending) {
			return;
		}

		if (!ConnectivityReceiver.getInstance().isConnected()) {
			waitingForNetwork = true;
			return;
		}

		waitingForNetwork = false;

		// Compile a list of due tasks, so that it's more stable and less likely
		// to hit concurrent modification issues, and make a new thread for
		// sending.
		final Vector<PingTask> due = new Vector<PingTask>();
		for (PingTask task : pending) {
			if (task.isDue()) {
				due.add(task);
			}
		}

		if (due.size() == 0) {
			// If nothing's due, there's no point starting the thread and
			// wasting resources.
			if (pending.size() > 0) {
				scheduleNext();
			}
			return;
		}

		sending = true;

		new Thread(new Runnable() {
			@Override
			public final void run() {
				ThreadUtils.setBackgroundPriority();

				for (final PingTask task : due) {
					final boolean success = sendPing(task);

					ThreadUtils.runOnMain(new Runnable() {

						@Override
						public final void run() {
							if (success) {
								task.onSent();
								if (!task.isRepeating()) {
									pending.remove(task);
								}
							} else {
								task.increaseBackoff();
							}
						}
					});
				}

				// Schedule the next send on the main thread; scheduleNext
				// does nothing when no tasks are pending any more.
				ThreadUtils.runOnMain(new Runnable() {
					@Override
					public void run() {
						sending = false;
						scheduleNext();
					}
				});

			}
		}).start();
	}

	/**
	 * Ensures that there is a pending send at the nearest timeout time from
	 * now, by a delayed call to {@link #sendPending()}
	 */
	final void scheduleNext() {
		if (pending.size() > 0) {
			long now = System.currentTimeMillis();
			long minTime = 86400000L * 365;

			for (PingTask task : pending) {
				long t = task.getNextPingTime();
				if (t < 0) {
					continue;
				}

				t = t - now;
				if (t <= 0) {
					minTime = 0;
					break;
				}
				if (minTime > t) {
					minTime = t;
				}
			}

			if (minTime >= 0) {
				ThreadUtils.postDelayedMain(new Runnable() {
					@Override
					public void run() {
						sendPending();
					}
				}, minTime);
			}
		}
	}

	@Override
	public final void onNetworkChanged(NetworkInfo info) {
		if (waitingForNetwork) {
			if (info != null && info.isConnected()) {
				sendPending();
			}
		}
	}

}
