package com.opera.max.core.traffic_package;

import android.util.SparseArray;

import com.opera.max.core.traffic_package.store.OperatorInfo;
import com.opera.max.core.traffic_package.store.PackageQuery;
import com.opera.max.core.traffic_package.store.QueryObserver;
import com.opera.max.core.traffic_package.store.QueryReason;
import com.opera.max.core.traffic_package.store.UsageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds each SIM slot's package account and operator settings, made on first use, and tells the
 * slot's listeners what its account reports.
 */
public final class TrafficPackageManager implements QueryObserver {
	private static TrafficPackageManager instance;

	private final SparseArray<PackageQuery> accounts = new SparseArray<>();
	private final SparseArray<OperatorInfo> operators = new SparseArray<>();
	private final SparseArray<List<TrafficPackageListener>> listeners = new SparseArray<>();

	public static synchronized TrafficPackageManager getInstance() {
		if (instance == null) {
			instance = new TrafficPackageManager();
		}
		return instance;
	}

	/**
	 * The slot's operator settings, loaded from storage when first asked for.
	 */
	public synchronized OperatorInfo getAccount(int slot) {
		OperatorInfo info = operators.get(slot);
		if (info == null) {
			info = new OperatorInfo(slot);
			info.load();
			operators.put(slot, info);
		}
		return info;
	}

	public synchronized PackageQuery getTrafficAccount(int slot) {
		PackageQuery account = accounts.get(slot);
		if (account == null) {
			account = PackageQuery.create(slot);
			account.setObserver(this);
			accounts.put(slot, account);
		}
		return account;
	}

	/**
	 * The slot's operator settings, which tell the operator the user set for the SIM.
	 */
	public OperatorInfo getSimInfo(int slot) {
		return getAccount(slot);
	}

	public PackageQuery getPackage(int slot) {
		return getTrafficAccount(slot);
	}

	public void initAccount(int slot) {
		getTrafficAccount(slot);
	}

	/**
	 * True once province, operator and brand of the slot are known.
	 */
	public boolean isConfigured(int slot) {
		return getTrafficAccount(slot).isFeatureSupported();
	}

	public boolean isQuerying(int slot) {
		return getTrafficAccount(slot).isQuerying();
	}

	/**
	 * The result reaches the slot's listeners.
	 */
	public void requestQuery(int slot, boolean userRequest) {
		getTrafficAccount(slot).query();
	}

	public void addUsageListener(int slot, UsageListener listener) {
		getTrafficAccount(slot).setUsageListener(listener);
	}

	public synchronized void addListener(int slot, TrafficPackageListener listener) {
		List<TrafficPackageListener> list = listeners.get(slot);
		if (list == null) {
			list = new ArrayList<>();
			listeners.put(slot, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public synchronized void removeListener(int slot, TrafficPackageListener listener) {
		List<TrafficPackageListener> list = listeners.get(slot);
		if (list != null) {
			list.remove(listener);
		}
	}

	/**
	 * Listeners may remove themselves while they are told.
	 */
	@Override
	public void onQueryDone(int simIndex, PackageInfo2 info, QueryResult result, QueryReason reason) {
		List<TrafficPackageListener> list;
		synchronized (this) {
			list = listeners.get(simIndex);
			list = list == null ? new ArrayList<TrafficPackageListener>() : new ArrayList<>(list);
		}
		for (TrafficPackageListener listener : list) {
			listener.onQueryResult(simIndex, info, result, reason);
		}
	}
}
