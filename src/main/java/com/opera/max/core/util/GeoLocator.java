/*
 * Finds the device's province through a remote geo query and keeps the last non-empty answer in
 * the "geoloc" preferences, which seed the public province field at construction. locate starts
 * queryServer unless a query is already running. The a(int, String) override parses the reply, and
 * the g override re-queries until its counter passes 3. Both paths end in reset, which clears the
 * running flag and retry count and removes networkListener from ConnectivityReceiver.
 * networkListener calls locate whenever an available network is reported to it.
 */
package com.opera.max.core.util;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.b.a.a.m;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoLocator {
	private static GeoLocator instance;
	
	final AppPreferences preferences = new AppPreferences("geoloc");
	public String province;
	private boolean locating;
	int retryCount;
	public GeoListener listener;
	public final NetworkListener networkListener = new NetworkListener() {
		@Override
		public final void onNetworkChanged(NetworkInfo activeNetworkInfo) {
			if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
				GeoLocator.this.locate();
			}
		}
	};
	
	private GeoLocator() {
		this.province = this.preferences.getString("province", "");
	}
	
	public static GeoLocator getInstance() {
		if (instance == null) {
			instance = new GeoLocator();
		}
		return instance;
	}
	
	public final void locate() {
		if (!this.locating) {
			// Set before the request so that network changes during a query start no second one;
			// reset clears it.
			this.locating = true;
			queryServer();
		}
	}
	
	final void reset() {
		ConnectivityReceiver.getInstance().removeListenerFromList(this.networkListener);
		this.locating = false;
		this.retryCount = 0;
	}
	
	final void queryServer() {
		HttpClientProvider.getClient().get("http://geo.service.example/query/geo", new m() {
			// Retries the query up to three times before giving up.
			@Override
			public final void g() {
				GeoLocator geoLocator = GeoLocator.this;
				geoLocator.retryCount++;
				if (geoLocator.retryCount > 3) {
					geoLocator.reset();
				} else {
					geoLocator.queryServer();
				}
			}
			@Override
			public final void a(int code, String response) {
				try {
					JSONObject json = new JSONObject(response);
					int retCode = json.getInt("code");
					// Only a code of 0 yields a province; any other code, or JSON that fails to
					// parse below, sets the field to null while the stored preference keeps its
					// older value.
					GeoLocator.this.province = retCode == 0 ? json.getString("p") : null;
					if (!TextUtils.isEmpty(GeoLocator.this.province)) {
						GeoLocator.this.preferences.setString("province", GeoLocator.this.province);
					}
				} catch (JSONException e) {
					GeoLocator.this.province = null;
				}
				GeoLocator.this.reset();
			}
		});
	}
}
