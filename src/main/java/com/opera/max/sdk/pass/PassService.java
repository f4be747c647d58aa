/*
 * Bound service that exposes a PaymentBridge, fetched from ServiceRegistry under "pass", to Binder
 * clients and relays the bridge's events back to them. onCreate initialises the application's
 * services, loads the caller whitelist and registers this service as the bridge's TrafficRecorder;
 * each event callback is then broadcast to every registered IPassListener. onBind returns a stub
 * whose methods run the whitelist check before delegating to the package-private methods, which in
 * turn call the bridge. onDestroy unregisters from the bridge, closes it and drops all clients.
 */
package com.opera.max.sdk.pass;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.opera.max.BoostApplication;
import com.opera.max.core.purchase.CallerWhitelist;
import com.opera.max.core.purchase.PaymentBridge;
import com.opera.max.core.purchase.ServiceRegistry;
import com.opera.max.core.purchase.TrafficRecorder;

public class PassService extends Service implements TrafficRecorder {
	/**
	 * Clients registered over Binder; RemoteCallbackList tracks each one by its binder.
	 */
	private final RemoteCallbackList<IPassListener> listeners = new RemoteCallbackList<IPassListener>();
	private PaymentBridge passManager;

	@Override
	public final void onAppChanged(int result) {

		// beginBroadcast takes a snapshot of the current listeners and has to be paired with
		// finishBroadcast before the next broadcast starts; an exception from one client is caught
		// so the others still get the event.
		int count = listeners.beginBroadcast();
		for (int i = 0; i < count; i++) {
			try {
				listeners.getBroadcastItem(i).onLevel(result);
			} catch (RemoteException e) {
				// the dead object will be removed automatically
			}
		}

		listeners.finishBroadcast();

	}

	@Override
	public final void onAppUsage(String packageName, int status) {
		int count = listeners.beginBroadcast();
		for (int i = 0; i < count; i++) {
			try {
				listeners.getBroadcastItem(i).onProgress(packageName, status);
			} catch (RemoteException e) {
				// the dead object will be removed automatically
			}
		}

		listeners.finishBroadcast();
	}

	@Override
	public final void onAppPackage(String result, String packageName) {
		int count = listeners.beginBroadcast();
		for (int i = 0; i < count; i++) {
			try {
				// The arguments are passed on in the order received, so this method's result
				// becomes the listener's packageName.
				listeners.getBroadcastItem(i).onMessage(result, packageName);
			} catch (RemoteException e) {
				// the dead object will be removed automatically
			}
		}

		listeners.finishBroadcast();
	}

	@Override
	public final void onAppEvent(String result, String packageName) {
		int count = listeners.beginBroadcast();
		for (int i = 0; i < count; i++) {
			try {
				listeners.getBroadcastItem(i).onResult(result, packageName);
			} catch (RemoteException e) {
				// the dead object will be removed automatically
			}
		}

		listeners.finishBroadcast();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The whitelist and the registry entry are set up here, before any client can bind.
		BoostApplication.getInstance().initServices();
		CallerWhitelist.loadAllowedUids();
		passManager = (PaymentBridge) ServiceRegistry.getInstance().getService("pass");
		// From here on, the bridge's events reach the onApp methods above.
		passManager.addListener(this);
	}

	@Override
	public void onDestroy() {
		// Unregistering before close stops events from arriving for a closed bridge; kill then
		// unregisters every client.
		passManager.removeListener(this);
		passManager.close();
		listeners.kill();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new stub is returned on each bind. Callers that fail the whitelist check get no
		// effect, or false or null, instead of the bridge's answer.
		return new PassServiceStub() {
			@Override
			public void putValue(String entity, String packageName, String key) {
				if (CallerWhitelist.isCallerAllowed()) {
					PassService.this.putValue( entity, packageName, key);
				}
			}

			@Override
			public void setEnabled(boolean enabled) {
				if (CallerWhitelist.isCallerAllowed()) {
					PassService.this.setEnabled(enabled);
				}
			}

			@Override
			public boolean isEnabled() {
				if (!CallerWhitelist.isCallerAllowed()) {
					return false;
				}
				return PassService.this.isEnabled();
			}

			@Override
			public void resetManager() {
				if (CallerWhitelist.isCallerAllowed()) {
					PassService.this.resetManager();
				}
			}

			@Override
			public boolean hasKey(String packageName) {
				if (!CallerWhitelist.isCallerAllowed()) {
					return false;
				}
				return PassService.this.hasKey( packageName);
			}

			@Override
			public String getValue(String packageName, String key, boolean saved) {
				if (!CallerWhitelist.isCallerAllowed()) {
					return null;
				}
				return PassService.this.getValue( packageName, key, saved);
			}

			@Override
			public String readValue(String packageName, String key, boolean saved) {
				if (!CallerWhitelist.isCallerAllowed()) {
					return null;
				}
				return PassService.this.readValue( packageName, key, saved);
			}

			@Override
			public void addListener(IPassListener listener) {
				if (CallerWhitelist.isCallerAllowed()) {
					PassService.this.addListener(listener);
				}
			}

			@Override
			public void removeListener(IPassListener listener) {
				if (CallerWhitelist.isCallerAllowed()) {
					PassService.this.removeListener(listener);
				}
			}
		};
	}
	
	final void putValue( String entity, String packageName, String key) {
		passManager.save( entity, packageName, key);
	}

	final void setEnabled(boolean enabled) {
		passManager.setEnabled(enabled);
	}

	final boolean isEnabled() {
		return passManager.isReady();
	}
		
	final void resetManager() {
		passManager.reset();
	}

	final boolean hasKey(String packageName) {
		return passManager.isAvailable( packageName );
	}
	
	final String getValue(String packageName, String key, boolean saved) {	
		return passManager.getValue( packageName, key, saved );
	}

	final String readValue(String packageName, String key, boolean saved) {	
		// Differs from getValue only in calling the bridge's getSecureValue.
		return passManager.getSecureValue( packageName, key, saved );
	}
	
	
	final void addListener(IPassListener listener) {
		// A null listener, which arrives when a client sends a null binder, is ignored;
		// registering the same binder a second time keeps a single entry.
		if (listener != null) {
			listeners.register(listener);
		}
	}

	final void removeListener(IPassListener listener) {
		if (listener != null) {
			listeners.unregister(listener);
		}
	}
}
