/*
 * Tracks one SIM's data package. It loads the saved PackageInfo2 and its flags from
 * PackageStorage, runs queries through an SmsPackageQuery dispatcher, and stores and broadcasts
 * each accepted result. Traffic reported to onBytes is turned into whole KB on the main thread.
 * That KB is taken from the idle item during the idle period, then from the summary item, before
 * the info is saved and posted as a RequestInfo on the EventBus. Users can also enter usage
 * manually; it is stored with a marker query id. Each change reaches an optional QueryObserver
 * along with a QueryReason, while subclasses supply query state, results and operator details.
 */
package com.opera.max.core.traffic_package.store;

import android.text.TextUtils;

import com.opera.max.core.UserSettings;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.traffic_package.EventDispatcher;
import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.PackageStorage;
import com.opera.max.core.traffic_package.PackageType;
import com.opera.max.core.traffic_package.QueryListener;
import com.opera.max.core.traffic_package.QueryResult;
import com.opera.max.core.traffic_package.QueryType;
import com.opera.max.core.traffic_package.ResultListener;
import com.opera.max.core.traffic_package.UsageInfo;
import com.opera.max.core.traffic_package.sms.SmsPackageQuery;
import com.opera.max.core.traffic_package.sms.SmsTrafficPackage;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.AnalyticsParam;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.ThreadUtils;
import com.opera.max.core.util.TimeOfDay;
import com.opera.max.core.web.ByteListener;
import com.opera.max.core.web.EmptyHolder2;
import com.opera.max.core.web.RequestInfo;

import java.util.Map;

public abstract class PackageQuery implements ByteListener {
	/**
	 * Query id that marks user-entered info. isValidValue rejects it, ignoring case, just as it
	 * rejects an empty string.
	 */
	private static String MANUAL_USAGE = "usage set manually";
	
	public final int simIndex;
	/**
	 * These are per-SIM storage keys. infoKey holds the info JSON, sumKey the last result id, and
	 * timeKey the time of the last success or manual entry in ms. notifiedKey backs hasQueried and
	 * sentKey backs hasNotified.
	 */
	protected final String infoKey;
	final String sumKey;
	final String timeKey;
	protected final String notifiedKey;
	protected final String sentKey;
	/**
	 * Becomes true at the first query result of any kind, and stays true.
	 */
	protected boolean hasQueried;
	/**
	 * Becomes true once the first successful result has posted EmptyHolder2.
	 */
	protected boolean hasNotified;
	private QueryObserver observer;
	public PackageInfo2 info;
	/**
	 * User-entered totals, read back in init. Only totals passing PackageInfo2.isPositive replace
	 * them.
	 */
	private int sumTotal;
	private int idleTotal;
	public final EventDispatcher dispatcher;
	/**
	 * Bytes short of a whole KB, carried from one onBytes call to the next.
	 */
	long pendingBytes = 0;

	protected static boolean isValidValue(String value) {
		return !TextUtils.isEmpty(value) && !value.equalsIgnoreCase(MANUAL_USAGE);
	}

	void notifyObserver(QueryResult queryResult, QueryReason reason) {
		if (observer != null) {
			observer.onQueryDone(simIndex, info, queryResult, reason);
		}
	}

	/**
	 * Each SIM gets an SmsTrafficPackage.
	 */
	public static PackageQuery create(int simIndex) {
        return new SmsTrafficPackage(simIndex);
	}

	public PackageQuery(int simIndex, String infoKey, String sumKey, String timeKey, String notifiedKey, String sentKey) {
		this.simIndex = simIndex;
		this.infoKey = infoKey;
		this.sumKey = sumKey;
		this.timeKey = timeKey;
		this.notifiedKey = notifiedKey;
		this.sentKey = sentKey;
        // The dispatcher must exist before init, which calls dispatcher.start(). Because init runs
        // inside this constructor, subclass overrides of loadInfo, readNotified and readSent run
        // before the subclass's own fields are set.
        dispatcher = new SmsPackageQuery(simIndex);
		init();
	}
	
	public final void setInfo(PackageInfo2 info) {
        this.info = info;
        // The info is saved at once, so it must not be null.
        saveInfo(simIndex);
    }
	
	private void saveInfo(int simIndex) {
		PackageStorage.putString(simIndex, infoKey, info.toJson().toString());
	}
	
	public final boolean isApiOrderNotSupported() {
	    return getQueryResult().isApiOrderNotSupported();
	}
	
	public final boolean hasInfo() {
        // True only when info exists and carries a query id.
        return (info != null && info.getQueryId() != null) ? true : false;
    }
	
	public void setProvince(String str) {}
	
	public void setPassId(String info) {
		assert(false);
	}
	
	public void setUserInquiryCode(String str) {}
	
	public boolean queryOperatorInfo(String number, String content, ResultListener listener) {
		return false;
	}
	
	public void setPackage(String input) {}
	public void setPassName(String phoneNumber) {}
	public void setOperator(String inquiryCode) {}
	public void setUsageListener(UsageListener listener) {}
	public String getInquiryCode() { return null; }
	public boolean isOperatorQuerying() { return false; }
	
	public boolean isFeatureSupported() {
	    assert(false);
	    return true;
	}

	/**
	 * Re-reads every value from storage and restarts the dispatcher; refresh reuses this.
	 */
	private void init() {
		info = loadInfo();
		hasQueried = readNotified();
		hasNotified = readSent();
		// Any partial KB is discarded on each init, including every refresh.
		pendingBytes = 0;
		dispatcher.start();
		sumTotal = PackageStorage.getInt(simIndex, "USER_INPUT_SUM_TOTAL_USAGE");
		idleTotal = PackageStorage.getInt(simIndex, "USER_INPUT_IDLE_TOTAL_USAGE");
	}
	
	protected PackageInfo2 loadInfo() {
		PackageInfo2 info = PackageStorage.getPackageInfo(simIndex, infoKey);
		// With nothing stored, an empty PackageInfo2 is used, so info is not null after the base
		// loadInfo.
		return (info == null ? new PackageInfo2() : info);
	}
	
	protected boolean readNotified() {
		return PackageStorage.getBoolean(simIndex, notifiedKey, false, true);
	}
	
	protected boolean readSent() {
		return PackageStorage.getBoolean(simIndex, sentKey, false, true);
	}

	public void refresh() {
		// set current instance to initial state
		init();
		// The reloaded info is posted with AUTO_REFRESH, but the observer is not told.
		EventBus.post(new RequestInfo(simIndex, info, isUsageActive(), QueryReason.AUTO_REFRESH));
	}
	
	@Override
	public final void onBytes(final long newBytes) {
		// The counting is moved onto the main thread, so pendingBytes and info are changed only
		// there.
		ThreadUtils.runOnMain(new Runnable() {
			
			@Override
			public void run() {
				// With no summary usage and no visible idle usage, traffic is dropped, leftover
				// bytes included.
				if (hasUsage() || hasUserUsage()) {
				    // For example, 2500 new bytes plus 700 pending make 3200: 3 KB are counted and
				    // 128 bytes are kept for the next call.
				    long totalBytes = newBytes + pendingBytes;
                    long tmpKB = totalBytes / 1024;
                    pendingBytes = totalBytes % 1024;
					UserSettings settings = UserSettings.getInstance();
					// During the idle window set in UserSettings, the idle item absorbs traffic
					// first.
					if (hasUserUsage() && TimeOfDay.isNowWithin(settings.getTrafficIdleStartTime(), settings.getTrafficIdleEndTime())) {
						UsageInfo uiu = info.getIdleItem();
						// An idle item whose left is negative absorbs nothing, and every KB goes
						// to the summary.
						if (uiu.left >= 0) {
							// With left 5 and 3 KB, left becomes 2, used grows by 3 and nothing
							// carries over. With 8 KB instead, left becomes 0, used becomes total
							// and 3 KB go on to the summary.
							if (uiu.left >= tmpKB) {
								uiu.left = (int) (uiu.left - tmpKB);
								uiu.used = (int) (uiu.used + tmpKB);
								tmpKB = 0;
							} else {
								tmpKB = tmpKB - uiu.left;
								uiu.left = 0;
								uiu.used = uiu.total;
							}
						}
					}
					// Summary used grows only when it is already non-negative. Left shrinks unless
					// it is Integer.MIN_VALUE, so left can drop below 0.
					if (tmpKB > 0 && info.getSumItem() != null) {
						UsageInfo tmpUsage = info.getSumItem();
						if (tmpUsage.used >= 0) {
							tmpUsage.used = (int) (tmpUsage.used + tmpKB);
						}
						if (tmpUsage.left != Integer.MIN_VALUE) {
							tmpUsage.left = (int) (tmpUsage.left - tmpKB);
						}
					}
					// The info is saved and broadcast with BG_UPDATE even when the idle item
					// absorbed every KB.
					saveInfo(simIndex);
					EventBus.post(new RequestInfo(simIndex, info, isUsageActive(), QueryReason.BG_UPDATE));
					notifyObserver(getLastResult(), QueryReason.BG_UPDATE);
				}
			}
		});
	}

	public final void setObserver(QueryObserver observer) {
		this.observer = observer;
	}
	
	public final void query() {
		// Nothing happens while a query is running. If CoreSettings blocks queries for this SIM's
		// state, queryListener is called at once with null info and the result of buildResult.
		if (!isQueryRunning()) {
			if (CoreSettings.isQueryBlocked(CoreSettings.getInstance().getSimState(this.simIndex))) {
				queryListener.onQueryResult(this.simIndex, null, buildResult());
			} else {
				dispatcher.startQuery(queryListener);
			}
		}
	}
	
	/**
	 * These hooks are empty and called by queryListener at the start, on accepting new info, and
	 * after a success. Being static, subclasses can only hide them, and queryListener still calls
	 * these.
	 */
	protected static void onQueryStart() {}
	protected static void onQueryUpdate() {}
	protected static void onQueryDone() {}
	
	private final QueryListener queryListener = new QueryListener() {

		@Override
		public final void onQueryResult(int simIndex, PackageInfo2 info, QueryResult result) {
			// onQueryStart runs for every result, failures included.
			onQueryStart();
			if (!hasQueried) {
				hasQueried = true;
				PackageStorage.putString(simIndex, notifiedKey, "true");
			}
			// The result id is stored for success and failure alike; readSumTotal parses it back.
			PackageStorage.putString(simIndex, sumKey, String.valueOf(result.getId()));
			// As a worked case, stored left 0 with new left 500 replaces the info, while stored
			// left 0 with new left 0 keeps the old info.
			if (result.isOK()) {
				// an exhausted stored sum is only replaced by a result that reports a remaining amount
				if (!hasUsage() || PackageQuery.this.info.getSumItem().left == Integer.MIN_VALUE
						|| PackageQuery.this.info.getSumItem().left > 0
						|| (info.getSumItem() != null && info.getSumItem().left != 0 && info.getSumItem().left != Integer.MIN_VALUE)) {
					onQueryUpdate();
					// The accepted info is kept as info.copy() and saved straight away.
					PackageQuery.this.info = info.copy();
					saveInfo(simIndex);
				}
				// EmptyHolder2 is posted only on the first successful result, tracked across
				// restarts through sentKey.
				if (!hasNotified) {
					EventBus.post(new EmptyHolder2());
					hasNotified = true;
					PackageStorage.putString(simIndex, sentKey, "true");
				}
				// The posted info is whatever is now stored, which is the older info when the new
				// result was not accepted.
				EventBus.post(new RequestInfo(simIndex, PackageQuery.this.info, isUsageActive(), QueryReason.PKG_QUERY));
				// timeKey is updated only on success; readLastQueryTime returns it.
				PackageStorage.putLong(simIndex, timeKey, System.currentTimeMillis());
				onQueryDone();
			}
			// The observer hears every result, success or failure, with PKG_QUERY.
			notifyObserver(result, QueryReason.PKG_QUERY);
			String detailInfo = "";
			if (result.isOK()) {
				// Each success is classed for analytics by the result's own info, using the first
				// match: a valid summary left, a positive total, a non-negative used, then any
				// usage in the idle item.
				UsageState state = UsageState.NO_USAGE_FOUND;
				if (info != null && info.getSumItem() != null) {
					UsageInfo uiSum = info.getSumItem();
					if (PackageInfo2.isValid(uiSum.left)) {
						state = UsageState.LEFT_USAGE_FOUND;
					} else if (PackageInfo2.isPositive(uiSum.total)) {
						state = UsageState.TOTAL_USAGE_ONLY;
					} else if (PackageInfo2.isNonNegative(uiSum.used)) {
						state = UsageState.USED_USAGE_ONLY;
					} else if (info.getIdleItem() != null) {
						UsageInfo uiIdel = info.getIdleItem();
						if (PackageInfo2.isPositive(uiIdel.total) 
								|| PackageInfo2.isNonNegative(uiIdel.used) 
								|| PackageInfo2.isValid(uiIdel.left)) {
							state = UsageState.IDEL_USAGE_ONLY;
						}
					}
				}
				detailInfo = state.name();
				Map<String, String> params = AnalyticsEvents.buildParams(AnalyticsParam.PACKAGE_QUERY_DETAIL_INFO.name(), detailInfo);
				StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.PACKAGE_QUERY_OK.name(), params);
				
			} else {
				// A failure sends the result's error message as the detail.
				detailInfo = result.getErrorMessage();
				Map<String, String> params = AnalyticsEvents.buildParams(AnalyticsParam.PACKAGE_QUERY_DETAIL_INFO.name(), detailInfo);
				StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.PACKAGE_QUERY_ERR.name(), params);
			}
		}
	};
	
	protected final Integer readSumTotal() {
		String value = PackageStorage.getRawValue(this.simIndex, sumKey, true);
		// Returns null when nothing is stored; a value that is not a number throws
		// NumberFormatException.
		return value == null ? null : Integer.parseInt(value);
	}
	
	public final long readLastQueryTime() {
		String lastTimeStr = PackageStorage.getRawValue(this.simIndex, timeKey, true);
		// Returns -1 when no time has been stored.
		return lastTimeStr == null ? -1 : Long.parseLong(lastTimeStr);
	}

	public final boolean isQueried() { return hasQueried; }
	public final boolean isNotified() { return hasNotified; }
	public final PackageInfo2 getInfo() { return info; }
	public final int getTotalUsage(PackageType type) { 
		// Returns the total the user last entered for SUM or IDLE.
		return type.isSum() ? sumTotal : type.isIdle() ? idleTotal : Integer.MIN_VALUE;
	}
	public final boolean hasUsage() { 
		boolean result = false;
		if (info != null) {
			UsageInfo sumItem = info.getSumItem();
			if (sumItem != null) {
				// The summary counts when it is available, has a non-negative used, or has a valid
				// left.
				result = sumItem.isAvailable() || PackageInfo2.isNonNegative(sumItem.used) || PackageInfo2.isValid(sumItem.left);
			}
		}
		return result;
	}
	public final boolean hasUserUsage() {
		boolean result = false;
		if (info != null) {
			UsageInfo idleItem = info.getIdleItem();
			if (idleItem != null) {
				// Unlike the summary, an idle item only counts while it is visible.
				result = idleItem.visible && (idleItem.isAvailable() || PackageInfo2.isNonNegative(idleItem.used) || PackageInfo2.isValid(idleItem.left));
			}
		}
		return result;
	}
	
	public final PackageInfo2 setManualUsage(int sumTotal, int sumUsed, int sumLeft, int idleTotal, int idleUsed, int idleLeft, boolean idleVisible) {
		// The marker replaces the query id, so isValidValue will reject it.
		info.setQueryId(MANUAL_USAGE);
		// Days are always 0 and the summary is always visible; the idle item's visibility comes
		// from the caller.
		info.putItem(new UsageInfo("", sumTotal, sumUsed, sumLeft, 0, PackageType.SUM, true, null));
		info.putItem(new UsageInfo("", idleTotal, idleUsed, idleLeft, 0, PackageType.IDLE, idleVisible, null));
		saveInfo(simIndex);
		// A total that PackageInfo2.isPositive rejects is still saved into info, but the
		// remembered total stays unchanged.
		if (PackageInfo2.isPositive(sumTotal)) {
			this.sumTotal = sumTotal;
			PackageStorage.putInt(simIndex, "USER_INPUT_SUM_TOTAL_USAGE", this.sumTotal);
		}
		if (PackageInfo2.isPositive(idleTotal)) {
			this.idleTotal = idleTotal;
			PackageStorage.putInt(simIndex, "USER_INPUT_IDLE_TOTAL_USAGE", this.idleTotal);
		}
		EventBus.post(new RequestInfo(simIndex, info, isUsageActive(), QueryReason.USER_INPUT));
		// Manual input also updates the last query time, and the observer is then told with
		// USER_INPUT.
		PackageStorage.putLong(simIndex, timeKey, System.currentTimeMillis());
		notifyObserver(getLastResult(), QueryReason.USER_INPUT);
		return info;
	}
	public abstract boolean isEnabled();
	public abstract boolean isQuerying();
	public abstract QueryType getQueryType();
	protected abstract QueryResult getLastResult();
	protected abstract boolean isQueryRunning();
	public abstract String getProvince();
	public abstract String getPackage();
	public abstract boolean isUsageActive();
	public abstract QueryResult getQueryResult();
	public abstract QueryResult buildResult();
	public abstract void checkUsage();
	public abstract String getOperator();
}
