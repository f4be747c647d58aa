/*
 * Drives the VPN service from two inputs: the user's persisted on/off choice in vpnState, and
 * whether the current network suits the VPN in networkConnected. Start and stop requests set
 * targetState and move connectionState through starting, started, stopping, stopped and
 * disconnected. The static callbacks onVpnStarted and onVpnStopped then settle the target or at
 * once reverse toward a target that changed in the meantime. ConnectivityReceiver calls
 * onNetworkChanged, which stops an enabled VPN when the network is lost and starts it when the
 * network returns. Each connection change updates the availability broadcaster, runs the traffic
 * monitor opposite to the VPN, and posts to registered callbacks.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.opera.max.core.AppSettings;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.SettingKey;
import com.opera.max.core.interop.UsageListener;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VpnStateManager {
	/**
	 * Activity started in a new, cleared task hidden from recents; on create it starts the
	 * inherited launcher, and cancels it if starting throws.
	 */
	public static class StartVPNServiceActivity extends VpnActivity {

		public StartVPNServiceActivity() {
			super(true);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try {
				launcher.start();
			} catch (VpnStartException e) {
				launcher.cancel();
			}
		}

		@Override
		protected void onStop() {
			super.onStop();
			// Leaving the activity cancels a launch still under way; when cancel returns true, a
			// VpnStoppedEvent is posted.
			if (launcher.cancel()) {
				EventBus.post(new VpnStoppedEvent());
			}
		}
	}

	private final String			tag						= "VpnStateManager";
	private static VpnStateManager	instance				= null;
	private static final ToggleState2	DEFAULT_STATE	= ToggleState2.DISABLED;
	final Context			context;
	private final SharedPreferences	prefs;
	private final SharedPreferences.Editor	prefsEditor;
	/**
	 * True from construction until clearInitialized sets it false; read by isInitialized.
	 */
	boolean							initialized = true;
	ToggleState2							vpnState;
	VpnConnectionState		connectionState;
	/**
	 * Where a start or stop in progress should end; set back to TARGET_UNDEFINED once a transition
	 * settles.
	 */
	VpnTargetState			targetState		= VpnTargetState.TARGET_UNDEFINED;
	private NetworkTrafficMonitor			vpnController;
	private final VpnStateHandler			stateObserver	= new VpnStateHandler(this);
	private final List<CallbackHandler>	listeners		= new ArrayList<CallbackHandler>();
	private final VpnAvailability			stateBroadcaster;
	/**
	 * Set when the network is unsuitable at a transition, and cleared when a user start or a
	 * settled transition happens with the network up.
	 */
	boolean							pendingRestart;

	boolean				networkConnected;
	VpnServiceStarter			startTask;

	VpnServiceStarter			stopTask;

	private final int			maxRetries	= 8;
	/**
	 * retryCount only ever grows, so retryRunnable posts at most eight delayed retries over the
	 * manager's lifetime.
	 */
	int							retryCount	= 0;

	/**
	 * start opens StartVPNServiceActivity; isAvailable reports whether VpnHelper sees the VPN as
	 * active.
	 */
	private final VpnLauncher	vpnLauncher	= new VpnLauncher() {

												@Override
												public void start() {
													Intent intent = new Intent(context, StartVPNServiceActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
													                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
													                Intent.FLAG_ACTIVITY_CLEAR_TASK);
													context.startActivity(intent);
												}

												@Override
												public boolean isAvailable() {
													return VpnHelper.isVpnActive(context);
												}
											};
	final Runnable				retryRunnable	= new Runnable() {

													@Override
													public void run() {
														// Each run tries to prepare the VPN and, on failure,
														// posts itself again two seconds later on a Handler
														// bound to the current thread's looper.
														if (!tryPrepareVpn() && retryCount++ < maxRetries) {
															Handler handler = new Handler();
															handler.postDelayed(this, 2000);
														}
													}
												};

	private VpnStateManager(Context context) {
		this.context = context;
		this.prefs =
		        this.context.getSharedPreferences("com.opera.max.vpn_state_manager",
		                Context.MODE_PRIVATE);
		this.prefsEditor = prefs.edit();
		try {
			// The state is stored as an enum ordinal; a value of another type or an ordinal out of
			// range falls back to DISABLED.
			this.vpnState = ToggleState2.values()[prefs.getInt("vpn_state", DEFAULT_STATE.ordinal())];
		} catch (ClassCastException e) {
			this.vpnState = DEFAULT_STATE;
		} catch (ArrayIndexOutOfBoundsException e) {
			this.vpnState = DEFAULT_STATE;
		}
		// A new manager assumes the service is stopped, whatever state was persisted.
		this.connectionState = VpnConnectionState.STOPPED;
		networkConnected =
		        VpnHelper.isVpnNetwork(ConnectivityReceiver.getInstance().getCurrentNetworkInfo());

		this.stateBroadcaster = new VpnAvailability(context, connectionState);
		// Every usage change runs a preparation attempt.
		ApplicationManager.getInstance().addUsageListener(new UsageListener() {
			@Override
			public void onUsageChanged() {
				retryRunnable.run();
			}
		});
	}

	static void onVpnStarted(VpnStateManager manager) {
		// Clears the start task, then stops again at once if a stop was requested while starting;
		// otherwise the target is settled.
		assert manager.connectionState.isStopped() || manager.connectionState.isStarting();
		manager.setConnectionState(VpnConnectionState.STARTED);
		if (manager.startTask != null) {
			manager.startTask.cancel();
			manager.startTask = null;
		}
		// With the VPN enabled and the network up no restart is pending, and with the network down
		// one is marked pending.
		if (manager.vpnState.isEnabled() && manager.networkConnected) {
			manager.pendingRestart = false;
			assert !manager.targetState.isTargetStopped();
		} else if (!manager.networkConnected) {
			manager.pendingRestart = true;
			assert manager.targetState.isTargetStopped();
		}
		if (manager.targetState.isTargetStopped()) {
			manager.stopInternal(false);
		} else {
			manager.targetState = VpnTargetState.TARGET_UNDEFINED;
		}
	}

	static void onNetworkChanged(VpnStateManager manager, NetworkInfo info) {
		// The assignment inside the comparison updates networkConnected and yields true only on a
		// flip: a stored false followed by a suitable network gives changed true and
		// networkConnected true.
		boolean changed = manager.networkConnected != (manager.networkConnected = VpnHelper.isVpnNetwork(info));
		// For an enabled VPN, gaining the network starts it and losing the network stops it,
		// marking a restart pending if it was running.
		if (changed && manager.vpnState.isEnabled()) {
			if (manager.networkConnected) {
				manager.startVpnInternal(false);
			} else {
				if (manager.connectionState.isStarted()) {
					manager.pendingRestart = true;
				}
				manager.stopInternal(false);
			}
		}
		// For a disabled VPN that is stopped, only the pending flag follows the network.
		if (changed && !manager.vpnState.isEnabled()) {
			if (manager.connectionState.isStopped()) {
				manager.pendingRestart = !manager.networkConnected;
			}
		}
	}

	static void onVpnStopped(VpnStateManager manager) {
		assert manager.connectionState.isStarted() || manager.connectionState.isStopping();
		// a stop that was not requested counts as a disconnect
		boolean disconnected;
		// Without a request, the stop counts as a disconnect when VpnHelper still reports the VPN
		// active or, above API 20, when no target was set; a requested stop always ends as
		// STOPPED.
		if (!VpnHelper.isStopRequested()) {
			if (VpnHelper.isVpnActive(manager.context)) {
				disconnected = true;
			} else if (Build.VERSION.SDK_INT > 20) {
				disconnected = manager.targetState.isTargetUndefined();
			} else {
				disconnected = false;
			}
		} else {
			disconnected = false;
		}
		manager.setConnectionState(disconnected ? VpnConnectionState.DISCONNECTED : VpnConnectionState.STOPPED);
		if (manager.stopTask != null) {
			manager.stopTask.cancel();
			manager.stopTask = null;
		}
		if (!manager.vpnState.isEnabled() && manager.networkConnected) {
			manager.pendingRestart = false;
			assert !manager.targetState.isTargetStarted();
		} else if (!manager.networkConnected) {
			manager.pendingRestart = true;
		}
		// A start requested during stopping runs now; otherwise a disconnect turns VPN_DIRECT_MODE
		// on and posts a VpnDisconnectedEvent.
		if (manager.targetState.isTargetStarted()) {
			manager.startVpnInternal(false);
		} else {
			manager.targetState = VpnTargetState.TARGET_UNDEFINED;
			if (disconnected) {
				AppSettings.getInstance(manager.context).setSetting(SettingKey.VPN_DIRECT_MODE, true);
				EventBus.post(new VpnDisconnectedEvent());
			}
		}
	}

	/**
	 * Clears the initialized flag and returns false in every case.
	 */
	static boolean clearInitialized(VpnStateManager manager) {
		manager.initialized = false;
		return false;
	}

	public static VpnAvailability getStateBroadcaster(VpnStateManager manager) {
		return manager.stateBroadcaster;
	}

	/**
	 * On first use, builds the manager and then the traffic monitor before any state change,
	 * because setConnectionState and updateVpnController use the monitor; it then reconciles the
	 * pending flag with the network and sets the monitor to match the connection.
	 */
	public static VpnStateManager getInstance() {
		if (instance == null) {
			instance = new VpnStateManager(ApplicationEnvironment.getAppContext());
			instance.vpnController = new NetworkTrafficMonitor(instance.context);
			if (instance.connectionState.isStarted() &&
			        ((!instance.vpnState.isEnabled()) || (!instance.networkConnected))) {
				instance.pendingRestart = !instance.networkConnected;
				instance.stopInternal(false);
			} else if (instance.connectionState.isStopped()) {
				instance.pendingRestart = !instance.networkConnected;
			}
			instance.updateVpnController();
		}
		return instance;
	}

	/**
	 * Returns true when the VPN is already active or preparation succeeds; any exception yields
	 * false, which drives retryRunnable's retries.
	 */
	final boolean tryPrepareVpn() {
		try {
			if (!VpnHelper.isVpnActive(context)) {
				VpnHelper.prepareVpn(context);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void updateVpnController() {
		// The traffic monitor runs only while the VPN is stopped; STARTING, STOPPING and
		// DISCONNECTED leave it unchanged.
		if (connectionState.isStarted()) {
			vpnController.stop();
		} else if (connectionState.isStopped()) {
			vpnController.start();
		}
	}

	/**
	 * Posts to each callback under the listeners lock, then reports real saving as true when
	 * running without direct mode and false when stopped in direct mode.
	 */
	final void notifyListeners() {
		synchronized (listeners) {
			for (CallbackHandler l : listeners) {
				l.post();
			}
			AppSettings appSettings = AppSettings.getInstance();
			boolean directMode = appSettings.getSetting(SettingKey.VPN_DIRECT_MODE);
			if (connectionState.isStarted() && !directMode) {
				AnalyticsEvents.reportRealSavingState(true);
			} else if (connectionState.isStopped() && directMode) {
				AnalyticsEvents.reportRealSavingState(false);
			}
		}
	}

	final void startVpnService() {
		// Kept so that onVpnStarted can cancel the start task once the VPN is up.
		startTask = VpnServiceStarter.create(context, true);
	}

	/**
	 * The user allowed the VPN: the service starts.
	 */
	final void onVpnPermissionGranted() {
		startVpnService();
	}

	/**
	 * The user refused the VPN: a start under way is undone.
	 */
	final void onVpnPermissionDenied() {
		// Only a start in progress is undone; a denial at any other time changes nothing.
		if (connectionState.isStarting()) {
			resetState();
		}
	}

	/**
	 * Rolls back a failed start: the target is cleared, the connection becomes DISCONNECTED,
	 * DISABLED is persisted, and a restart is marked pending only when the network is down.
	 */
	final void resetState() {
		assert (connectionState.isStarting());
		targetState = VpnTargetState.TARGET_UNDEFINED;
		setConnectionState(VpnConnectionState.DISCONNECTED);
		setVpnState(ToggleState2.DISABLED);
		pendingRestart = networkConnected ? false : true;
	}

	private void setVpnState(ToggleState2 state) {
		// Persists only real changes, and notifies listeners after the write is queued.
		if (vpnState != state) {
			vpnState = state;
			prefsEditor.putInt("vpn_state", state.ordinal());
			prefsEditor.apply();
			notifyListeners();
		}
	}

	private void setConnectionState(VpnConnectionState state) {
		assert (connectionState != state);
		// Each change pushes the state to the broadcaster, updates the traffic monitor and
		// notifies listeners; entering STARTING or STOPPED also sets TURBO_SERVICE_AVAILABLE, and
		// STOPPED turns IPv6 listening off.
		if (connectionState != state) {
			connectionState = state;
			stateBroadcaster.setState(state);
			updateVpnController();
			notifyListeners();
			if (state.isStarting() || state.isStopped()) {
				AppSettings.getInstance(context).setSetting(SettingKey.TURBO_SERVICE_AVAILABLE, true);
			}
			if (state.isStopped()) {
				Ipv6Manager.getInstance(context).setListening(false);
			}
		}
	}

	public final VpnStateHandler getStateObserver() {
		return stateObserver;
	}

	public final void addListener(TimerCallback listener) {
		// Captures the calling thread's Looper for the CallbackHandler; myLooper is null on a
		// thread without one.
		Looper looper = Looper.myLooper();
		synchronized (listeners) {
			listeners.add(new CallbackHandler(listener, looper));
		}
	}
	public final boolean removeListener(TimerCallback listener) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				CallbackHandler h = listeners.get(i);
				// Matches by identity, cancels that handler's pending post and removes only the
				// first match.
				if (h.callback == listener) {
					h.cancel();
					listeners.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	public final void addStateListener(VpnStateListener listener) {
		stateBroadcaster.listeners.addListener(listener);
	}
	public final void removeStateListener(VpnStateListener listener) {
		stateBroadcaster.listeners.removeListener(listener);
	}
	public final void restart() {
		// With the VPN running and the network up, the stop leaves it STOPPING, and the start then
		// sets the target to STARTED, so onVpnStopped starts it again.
		stopInternal(true);
		startVpnInternal(true);
	}
	public final void start() {
		startVpnInternal(true);
	}

	private void startVpnInternal(boolean userRequest) {
		VpnLauncher launcher = vpnLauncher;
		VpnHelper.resetVpn();
		// The target is set even while stopping, so the pending stop is followed by a start; the
		// actual launch happens only from STOPPED.
		if (networkConnected && !connectionState.isStarted()) {
			targetState = VpnTargetState.TARGET_STARTED;
		}
		if (networkConnected && connectionState.isStopped()) {
			if (userRequest) {
				assert (!pendingRestart);
				pendingRestart = false;
			}
			setConnectionState(VpnConnectionState.STARTING);
			// When VpnHelper reports the VPN active, the launcher opens StartVPNServiceActivity;
			// otherwise the service is started directly, and a launch exception rolls back through
			// resetState.
			if (launcher.isAvailable()) {
				try {
					launcher.start();
				} catch (VpnStartException e) {
					resetState();
				}
			} else {
				startVpnService();
			}
		}
		// A user request records ENABLED even when nothing launched, for example with no suitable
		// network, so onNetworkChanged starts the VPN later.
		if (userRequest) {
			setVpnState(ToggleState2.ENABLED);
		}
	}

	public final void stop() {
		stopInternal(true);
	}

	private void stopInternal(boolean userRequest) {
		// Any state other than STOPPED aims at STOPPED; a stop during STARTING waits until
		// onVpnStarted sees the target.
		if (!connectionState.isStopped()) {
			targetState = VpnTargetState.TARGET_STOPPED;
		}
		// Only a running VPN is actually told to stop here.
		if (connectionState.isStarted()) {
			setConnectionState(VpnConnectionState.STOPPING);
			stopTask = VpnServiceStarter.create(context, false);
		}
		if (userRequest) {
			setVpnState(ToggleState2.DISABLED);
		}
	}

	public final VpnConnectionState getConnectionState() {
		return connectionState;
	}

	public final boolean isRunning() {
		return connectionState.isStarted();
	}

	public final boolean isStable() {
		return (connectionState.isActive());
	}

	public final boolean isConnected() {
		return connectionState.isStopped();
	}

	public final boolean isVpnAvailable() {
		if (VpnHelper.isVpnActive(context)) {
			return true;
		}
		// Above API 20 a DISCONNECTED state also counts as available; on older versions only an
		// active VPN does.
		return (Build.VERSION.SDK_INT > 20) ? connectionState.isDisconnected() : false;
	}

	public final boolean isBroadcasting() {
		return stateBroadcaster.isVpnActive();
	}

	public final boolean isInitialized() {
		return initialized;
	}

}
