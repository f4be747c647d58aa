/*
 * Keeps the app-side view of passes in one shared instance. It listens to four channel updaters of
 * a PassManager (available, active, purchased and data usage) and to coupon events, and from them
 * builds catalog groups per product, owned-pass groups per product and order groups per pass id.
 * The active, purchase and store listeners rebuild their view after a successful update, and all
 * four then notify StateListeners and report the result to pending batches through dispatchResult.
 * Callers ask for fresh data with request(PendingBatch), which completes once every required type
 * has reported. initialize must run first, and server, config and EmptyHolder events run
 * refreshAll, which clears caches that no longer match the current carrier.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.opera.max.core.EmptyHolder;
import com.opera.max.core.config.ConfigEvent;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.config.ServerEvent;
import com.opera.max.core.util.Carrier;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.NetworkListener;
import com.opera.max.core.web.ServerTimeManager;
import com.opera.max.ui.pass.PassUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StatusManager {
	/**
	 * Created eagerly; every caller shares this instance, whose state is filled only after
	 * initialize.
	 */
	static StatusManager instance = new StatusManager();
	
	/**
	 * Last carrier read from settings; it is refreshed in markReady, in dispatchStatus and on the
	 * disabled path of refreshAll.
	 */
	private Carrier carrier;

	/**
	 * Orders groups newest first by their primary pass's purchaseTime, so with times 300 and 100
	 * the 300 group comes first. Equal times compare as 0, so the stable Collections.sort keeps
	 * their previous order.
	 */
	Comparator<PassGroup> groupComparator = new Comparator() {
		@Override
		public final int compare(Object obj1, Object obj2) {
			PassGroup passGroup1 = (PassGroup) obj1;
			PassGroup passGroup2 = (PassGroup) obj2;
			Pass primary1 = passGroup1.getPrimary();
			Pass primary2 = passGroup2.getPrimary();
			if (primary1.purchaseTime == primary2.purchaseTime) {
				return 0;
			} else {
				return primary1.purchaseTime > primary2.purchaseTime ? -1 : 1;
			}
		}
	};
	
	/**
	 * Orders passes oldest first by purchaseTime, the reverse of groupComparator; it is used for
	 * each group's passes list.
	 */
	Comparator<Pass> itemComparator = new Comparator() {
		@Override
		public final int compare(Object obj1, Object obj2) {
			Pass pass1 = (Pass) obj1;
			Pass pass2 = (Pass) obj2;
			if (pass1.purchaseTime == pass2.purchaseTime) {
				return 0;
			} else {
				return pass1.purchaseTime > pass2.purchaseTime ? 1 : -1;
			}
		}
	};
	
	private final UpdateListener2 activeListener = new UpdateListener2() {
		@Override
		public final void onStatus(UpdateStatus status) {
			// Rebuilds active selections only on a success that either changed data or finds no
			// groups yet, so an unchanged success after startup skips the rebuild. Listeners and
			// batches are told in every case, failures included.
			if ((status.isSuccess()) && (StatusManager.this.activeGroups.isEmpty() || status.isChanged())) {
				StatusManager.this.refreshGroups();
			}
			for (StateListener listener : StatusManager.this.stateListeners) {
				listener.onActiveChanged(UpdateResult.fromStatus(status));
			}
			StatusManager.this.dispatchResult(UpdateType.Active, UpdateResult.fromStatus(status));
		}
	};
	private final UpdateListener2 dataUsageListener = new UpdateListener2() {
		@Override
		public final void onStatus(UpdateStatus status) {
			for (StateListener listener : StatusManager.this.stateListeners) {
				listener.onDataUsageChanged(UpdateResult.fromStatus(status));
			}
			StatusManager.this.dispatchResult(UpdateType.DataUsage,	UpdateResult.fromStatus(status));
		}
	};
	private final UpdateListener2 purchaseListener = new UpdateListener2() {
		@Override
		public final void onStatus(UpdateStatus status) {
			// On success, rebuilds owned groups and the order grouping when data changed or
			// nothing is held yet. purchaseGroups stays null until the first success, and
			// findPurchaseGroup treats that as having no orders.
			if (status.isSuccess()) {
				if (StatusManager.this.activeGroups.isEmpty() || status.isChanged()) {
					StatusManager.this.refreshPurchases();
				}
				if (StatusManager.this.purchaseGroups == null || status.isChanged()) {
					if (StatusManager.this.purchaseGroups == null) {
						StatusManager.this.purchaseGroups = new HashMap();
					} else {
						StatusManager.this.purchaseGroups.clear();
					}
					// Reads the purchased channel's pending orders; a null list leaves the map
					// empty.
					List<PendingOrder> purchases = StatusManager.instance.getPurchases();
					if (purchases != null) {
						for (PendingOrder order : purchases) {
							// group orders with these status codes by pass id
							if ((order.statusCode == 101) || (order.statusCode == 200) || (order.statusCode == 201)
									|| (order.statusCode == 400) || (order.statusCode == 10)) {
								// Later orders with the same pass id join the group made by the
								// first one, so each group keeps its orders in list order.
								if (StatusManager.this.purchaseGroups.containsKey(order.passId)) {
									PurchaseGroup group = StatusManager.this.purchaseGroups.get(order.passId);
									if (group.sku.equals(order.passId)) {
										group.purchases.add(order);
									}
								} else {
									StatusManager.this.purchaseGroups.put(order.passId, new PurchaseGroup(order));
								}
							}
						}
					}
				}
			}
			for (StateListener listener : StatusManager.this.stateListeners) {
				listener.onPurchaseChanged(UpdateResult.fromStatus(status));
			}
			StatusManager.this.dispatchResult(UpdateType.Purchase, UpdateResult.fromStatus(status));
		}
	};
	private final UpdateListener2 storeListener = new UpdateListener2() {
		@Override
		public final void onStatus(UpdateStatus status) {
			// Regroups the catalog from available passes on a changed success, or while no catalog
			// groups exist yet.
			if ((status.isSuccess()) && (StatusManager.this.itemGroups.isEmpty() || status.isChanged())) {
				StatusManager.this.buildItemGroups(AppFilter.getAvailableApps(StatusManager.this.passManager));
			}
			for (StateListener listener : StatusManager.this.stateListeners) {
				UpdateResult.fromStatus(status);
				listener.onStoreChanged();
			}
			StatusManager.this.dispatchResult(UpdateType.Store, UpdateResult.fromStatus(status));
		}
	};
	
	/**
	 * Drops a pass that changed or failed from its owned group at once, without waiting for a
	 * channel update. It clears the selection if the trade number matches and removes the first
	 * matching entry from passes. An unknown group id finds no group and does nothing.
	 */
	private final PassChangeListener purchaseUpdateListener = new PassChangeListener() {
		@Override
		public final void onPassStateChanged(Pass pass, PassState state) {
			if ((state.isChanged()) || (!state.isSuccess())) {
				AppSummary summary = StatusManager.this.findProductByKey(pass.groupId);
				PassGroup group = StatusManager.this.activeGroups.get(summary);
				if (group != null) {
					if ((group.selected != null) && (group.selected.tradeNo != null)
							&& (group.selected.tradeNo.equals(pass.tradeNo))) {
						group.selected = null;
					}
					Iterator iterator = group.passes.iterator();
					while (iterator.hasNext()) {
						Pass activePass = (Pass) iterator.next();
						if ((activePass.tradeNo != null) && (activePass.tradeNo.equals(pass.tradeNo))) {
							iterator.remove();
							break;
						}
					}
					// Collects what remains, the selection plus the other passes, to decide
					// whether the group still has anything to show and should stay in the map.
					List<Pass> passes = new ArrayList();
					if (group.selected != null) {
						passes.add(group.selected);
					}
					passes.addAll(group.passes);
					if (passes.isEmpty()) {
						StatusManager.this.activeGroups.remove(summary);
					}
					for (StateListener listener : StatusManager.this.stateListeners) {
						listener.onPurchaseChanged(UpdateResult.fromStatus(UpdateStatus.SUCCESS_CHANGED));
					}
				}
			}
		}
	};

	/**
	 * One AppSummary per group id, reused so that the same object stays the key in itemGroups and
	 * activeGroups.
	 */
	private final Map<String, AppSummary> productsByKey = new HashMap();
	/**
	 * Catalog passes per product; the map keeps products in the order their passes arrive from the
	 * available channel.
	 */
	final Map<AppSummary, AppList> itemGroups = new LinkedHashMap();
	/**
	 * Owned passes per product; refreshGroups re-inserts the entries so that iteration runs newest
	 * primary first.
	 */
	final Map<AppSummary, PassGroup> activeGroups = new LinkedHashMap();
	/**
	 * Notified in registration order; addListener rejects null and duplicates.
	 */
	final List<StateListener> stateListeners = new ArrayList();
	/**
	 * Callbacks waiting for markReady; the list is emptied after they run.
	 */
	private final List<ReadyCallback2> initCallbacks = new ArrayList();
	
	PassManager passManager;
	
	/**
	 * Batches still waiting for some types; dispatchResult removes each one once it completes.
	 */
	private final List<PendingBatch> pendingBatches = new ArrayList<PendingBatch>();
	
	/**
	 * Set only at the end of markReady, after the queued ready callbacks have run.
	 */
	private boolean initialized;
	/**
	 * Pending orders grouped by pass id; null until the first successful purchase update.
	 */
	HashMap<String, PurchaseGroup> purchaseGroups;

	private StatusManager() {
	}

	public static StatusManager getInstance() {
		return instance;
	}

	/**
	 * Registers the four channel listeners, the pass-change listener and the event bus
	 * subscription, then runs markReady now or once PassManager reports ready. Nothing is done
	 * once markReady has run.
	 */
	public final void initialize(Context context) {
		if (!this.initialized) {
			this.passManager = PassManager.getInstance(context);

			this.passManager.getUpdater(this.passManager.getAvailablePassesChannel()).addListener(this.storeListener);

			this.passManager.getUpdater(this.passManager.getActivePassesChannel()).addListener(this.activeListener);

			this.passManager.getUpdater(this.passManager.getPurchasedPassesChannel()).addListener(this.purchaseListener);

			this.passManager.getUpdater(this.passManager.getDataUsageChannel()).addListener(this.dataUsageListener);

			this.passManager.registerPassListener(this.purchaseUpdateListener);

			EventBus.register(this);

			if (!this.passManager.isReady()) {
				this.passManager.addReadyListener(new PassReadyListener() {
					
					@Override
					public final void onReady() {
						StatusManager.this.markReady();
					}
				});
			} else {
				markReady();
			}
		}
	}

	/**
	 * Runs the callback immediately after markReady has run, and otherwise queues it; null is
	 * ignored.
	 */
	public final void addReadyCallback(ReadyCallback2 callback) {
		if (callback != null) {
			if (this.initialized) {
				callback.onReady();
			} else {
				this.initCallbacks.add(callback);
			}
		}
	}

	/**
	 * Builds the catalog, then rebuilds owned groups from purchases and active passes. It then
	 * runs refreshIfChanged, which clears caches and these maps if a channel's description no
	 * longer matches the carrier, and only after that releases the waiting callbacks.
	 */
	final void markReady() {
		CoreSettings.init();
		CoreSettings settings = CoreSettings.getSettings();

		this.carrier = DeviceInfo.getCarrier(settings);

		buildItemGroups(AppFilter.getAvailableApps(this.passManager));

		refreshPurchases();
		refreshIfChanged(false);

		for (ReadyCallback2 callback : this.initCallbacks) {
			callback.onReady();
		}
		this.initCallbacks.clear();

		this.initialized = true;
	}

	public final long getTotalDataUsage() {
		return this.passManager.getDataUsageChannel().getTimestamp();
	}

	/**
	 * Position of the pass's trade number in the data-usage channel, as indexOfPass returns it.
	 */
	public final int getUsageCount(Pass pass) {
		return this.passManager.getDataUsageChannel().indexOfPass(pass.tradeNo);
	}

	public final void addListener(StateListener stateListener) {
		if ((stateListener != null) && (!this.stateListeners.contains(stateListener))) {
			this.stateListeners.add(stateListener);
		}
	}

	public final void removeListener(StateListener stateListener) {
		this.stateListeners.remove(stateListener);
	}

	/**
	 * Hands the order to the purchased-passes channel, which must be a PassStore for the cast to
	 * succeed.
	 */
	public final void addPurchase(PendingOrder pendingOrder) {
		((PassStore) this.passManager.getPurchasedPassesChannel()).addPendingOrder(pendingOrder);
	}

	/**
	 * Starts a check for each required type whose isUpToDate is false, then queues the batch so
	 * that dispatchResult can finish it. Types that already report true are left to arrive through
	 * the channel listeners. Only a Coupon refresh can fail at once: if refresh() returns false,
	 * that type is marked FAILED right away, and if it was the last missing type the callback runs
	 * here and the batch is not queued.
	 */
	public final void request(PendingBatch batch) {
		// Iterates over a copy because markCompleted removes types from the batch's own list
		// during the loop.
		List<UpdateType> required = new ArrayList(batch.requiredTypes);
		boolean pending = true;
		if (!required.isEmpty()) {
			Iterator iterator = required.iterator();
			while (iterator.hasNext()) {
				UpdateType type = (UpdateType) iterator.next();
				if (!isUpToDate(type)) {
					boolean bool;

					switch (type) {
						case Purchase:
							this.passManager.getUpdater(this.passManager.getPurchasedPassesChannel()).requestCheckNow();
							bool = true;
							break;
						case Active:
							this.passManager.getUpdater(this.passManager.getActivePassesChannel()).requestCheckNow();
							bool = true;
							break;
						case DataUsage:
							this.passManager.getUpdater(this.passManager.getDataUsageChannel()).requestCheckNow();
							bool = true;
							break;
						case Coupon:
							CouponUpdater stateHolder = this.passManager.getStateHolder();
							boolean bool2 = stateHolder.refresh();
							bool = bool2;
							break;
						// Store, and any other type, falls through to the available-passes
						// channel.
						default:
							this.passManager.getUpdater(this.passManager.getAvailablePassesChannel()).requestCheckNow();
							bool = true;
							break;
					}

					if (!bool) {
						boolean completed = batch.markCompleted(type, UpdateResult.FAILED);
						if (completed) {
							pending = false;
						}
					}
				}
			}
		}

		if (pending) {
			this.pendingBatches.add(batch);
		}
	}

	/**
	 * For the four channel types this is the updater's isRunning value. Coupon is true once
	 * coupons are loaded, and any other type is false.
	 */
	public final boolean isUpToDate(UpdateType type) {
		boolean bool = false;
		switch (type) {
			case Purchase:
				bool = this.passManager.getUpdater(this.passManager.getPurchasedPassesChannel()).isRunning();
				break;
			case Active:
				bool = this.passManager.getUpdater(this.passManager.getActivePassesChannel()).isRunning();
				break;
			case DataUsage:
				bool = this.passManager.getUpdater(this.passManager.getDataUsageChannel()).isRunning();
				break;
			case Coupon:
				if (this.passManager.getStateHolder().coupons != null) {
					bool = true;
				}
				break;
			case Store:
				bool = this.passManager.getUpdater(this.passManager.getAvailablePassesChannel()).isRunning();
				break;
			default:
				break;
		}

		return bool;
	}

	public final ServerTimeManager getServerTime() {
		return this.passManager.getServerTime();
	}

	/**
	 * Live view of the activeGroups values, so later rebuilds show through it.
	 */
	public final Collection<PassGroup> getGroups() {
		return this.activeGroups.values();
	}

	/**
	 * Copies the groups in their current order and keeps only those with a selected pass; groups
	 * that hold only other passes are left out.
	 */
	public final List<PassGroup> getActiveGroups() {
		List<PassGroup> activeGroups = new ArrayList(this.activeGroups.values());
		Iterator<PassGroup> iterator = activeGroups.iterator();

		while (iterator.hasNext()) {
			if (iterator.next().selected == null) {
				iterator.remove();
			}
		}
		return activeGroups;
	}

	public final boolean hasSubscriptions() {
		return !this.itemGroups.isEmpty();
	}

	public final Collection<AppList> getItemGroups() {
		return itemGroups.values();
	}

	private AppSummary findProductByKey(String key) {
		return productsByKey.get(key);
	}

	private PurchaseGroup findPurchaseGroup(Pass pass) {
		return (this.purchaseGroups == null ? null : this.purchaseGroups.get(pass.passId));
	}

	/**
	 * True when no orders are grouped for the pass id. Otherwise it is true when server time minus
	 * the newest order's purchaseTime exceeds purchasePeriod times 1000. Example: server time
	 * 5,000,000, newest order 1,000,000 and period 3600 give 4,000,000 > 3,600,000, so the result
	 * is true.
	 */
	public final boolean needsRefresh(Pass pass) {
		PurchaseGroup usage = findPurchaseGroup(pass);
		PendingOrder latest = null;
		boolean bool = true;

		if (usage != null) {
			// A group always holds at least the order that created it, so latest is set before it
			// is used.
			for (PendingOrder order : usage.purchases) {
				if (latest == null) {
					latest = order;
				} else {
					PendingOrder orig = latest;
					if (orig.purchaseTime < order.purchaseTime) {
						latest = order;
					} else {
						latest = orig;
					}
				}
			}

			bool = ServerTimeManager.peekInstance().getServerTime() - latest.purchaseTime > pass.purchasePeriod * 1000L;
		}

		return bool;
	}

	/**
	 * A purchaseCount of 0 skips the limit check. With no grouped orders, a negative count forbids
	 * purchase and a positive one allows it. With orders, the count caps how many may exist, so a
	 * count of 2 with 2 orders gives false, and any negative count also gives false.
	 */
	public final boolean canPurchaseMore(Pass pass) {
		boolean ret = true;

		if (pass.purchaseCount != 0L) {
			PurchaseGroup purchases = findPurchaseGroup(pass);

			if (purchases == null) {
				if (pass.purchaseCount < 0L) {
					ret = false;
				}
			} else if (purchases.purchases.size() >= pass.purchaseCount) {
				ret = false;
			}
		}

		return ret;
	}

	public final boolean hasActiveGroups() {
		return !this.activeGroups.isEmpty();
	}

	public final Coupon[] getSkuDetails(String sku) {
		return this.passManager.getStateHolder().couponsByPass.get(sku);
	}
	
	public final boolean hasActivePurchase(AppSummary productId) {
		boolean has = false;

		PassGroup passGroup = this.activeGroups.get(productId);
		if (passGroup != null) {
			if (passGroup.selected != null) {
				has = true;
			}
		}
		
		return has;
	}

	/**
	 * For a known group id, reuses the product and refreshes its display fields from this pass,
	 * which keeps the object that the group maps use as keys. An unknown id creates and registers
	 * a new product.
	 */
	private AppSummary getOrCreateProduct(Pass item) {
		AppSummary product;
		String key = item.groupId;

		if (this.productsByKey.containsKey(key)) {
			product = this.productsByKey.get(key);
			if (product.key.equals(item.groupId)) {
				product.packageName = item.title;
				product.category = item.getDisplayIcon().url;
				product.limitType = AppSummary.limitTypeOf(item);
				product.activities = item.appsInfo;
				product.domains = new PackageFilter(item);
			}
		} else {
			product = new AppSummary(item);
			this.productsByKey.put(product.key, product);
		}

		return product;
	}

	/**
	 * Rebuilds the catalog from scratch by bucketing valid passes by product in first-seen order,
	 * then sorting each bucket with Pass.ORDER. Example: passes a1 of g1, b1 of g2, then a2 of g1
	 * give g1 holding a1 and a2, then g2 holding b1, before sorting.
	 */
	private void buildItemGroups(List<Pass> items) {
		itemGroups.clear();

		for (Pass item : items) {
			if (isValid(item)) {
				AppList group;
				AppSummary product = getOrCreateProduct(item);

				if (itemGroups.containsKey(product)) {
					group = itemGroups.get(product);
				} else {
					group = new AppList(product);
					itemGroups.put(product, group);
				}

				group.apps.add(item);
			}
		}

		for (AppList group : itemGroups.values()) {
			Collections.sort(group.apps, Pass.ORDER);
		}
	}

	/**
	 * Passes without a group id cannot be keyed, so every grouping step skips them.
	 */
	private static boolean isValid(Pass pass) {
		return (pass != null) && (!TextUtils.isEmpty(pass.groupId));
	}

	/**
	 * An unknown id finds no product and so returns null.
	 */
	public final AppList getItemGroup(String productId) {
		AppSummary product = findProductByKey(productId);

		return itemGroups.get(product);
	}

	/**
	 * Clears owned groups and refills them from the purchased channel, then lets refreshGroups
	 * mark the active passes. Clearing first drops groups for products that are no longer
	 * purchased.
	 */
	final void refreshPurchases() {
		this.activeGroups.clear();

		Collection<Pass> passes = this.passManager.getPurchasedPassesChannel().getPasses();

		for (Pass pass : passes) {
			if (isValid(pass)) {
				AppSummary product = getOrCreateProduct(pass);
				PassGroup group;

				if (this.activeGroups.containsKey(product)) {
					group = this.activeGroups.get(product);
				} else {
					group = new PassGroup(product);
					this.activeGroups.put(product, group);
				}
				// Skips a purchase that is already held as the group's selection, so it is not
				// listed twice.
				if ((group.selected != null) && (group.selected.tradeNo != null)) {
					if (!group.selected.tradeNo.equals(pass.tradeNo)) {
						group.passes.add(pass);
					}
				} else {
					group.passes.add(pass);
				}
			}
		}
		refreshGroups();
	}

	/**
	 * Marks each valid active pass as its group's selection, creating the group if needed, and
	 * removes one entry with the same trade number from passes. When several active passes share a
	 * product, the last one wins.
	 */
	final void refreshGroups() {
		Collection<Pass> passes = AppFilter.getActiveApps(this.passManager, false);

		for (Pass pass : passes) {
			if (isValid(pass)) {
				AppSummary product = getOrCreateProduct(pass);
				PassGroup group;

				if (this.activeGroups.containsKey(product)) {
					group = this.activeGroups.get(product);
				} else {
					group = new PassGroup(product);
					this.activeGroups.put(product, group);
				}
				group.selected = pass;
				if (group.selected != null) {
					Iterator<Pass> iterator = group.passes.iterator();
					while (iterator.hasNext()) {
						String tradeNo = iterator.next().tradeNo;
						if ((tradeNo != null) && (tradeNo.equals(group.selected.tradeNo))) {
							iterator.remove();
							break;
						}
					}
				}
			}
		}
		// Reorders the map by sorting the groups and re-inserting them under each group's source:
		// groups newest primary first, and each group's passes oldest first.
		List<PassGroup> passGroups = new ArrayList(this.activeGroups.values());
		Collections.sort(passGroups, this.groupComparator);
		this.activeGroups.clear();

		for (PassGroup group : passGroups) {
			Collections.sort(group.passes, this.itemComparator);
			this.activeGroups.put(group.source, group);
		}
	}

	/**
	 * Offers the result to every pending batch; a batch that no longer waits for this type ignores
	 * it. A batch that completes is removed through the iterator, which avoids a concurrent
	 * modification error.
	 */
	final void dispatchResult(UpdateType type, UpdateResult result) {
		Iterator<PendingBatch> iterator = this.pendingBatches.iterator();

		while (iterator.hasNext()) {
			if (iterator.next().markCompleted(type, result)) {
				iterator.remove();
			}
		}
	}

	/**
	 * The casts assume the channels are the concrete store and loader types.
	 */
	public final List<PendingOrder> getPurchases() {
		return ((PassStore) this.passManager.getPurchasedPassesChannel()).getPendingOrders();
	}

	public final List<PassPromo> getInventory() {
		return ((CouponLoader) this.passManager.getAvailablePassesChannel()).getCoupons();
	}

	/**
	 * Coupon updates arrive as events rather than through a channel listener; the result only
	 * completes pending batches.
	 */
	public final void onEventMainThread(CouponHolder event) {
		UpdateStatus2 status = event.status;
		
		for (StateListener listener : this.stateListeners) {
			UpdateResult.fromUpdateStatus(status);
		}
		
		dispatchResult(UpdateType.Coupon, UpdateResult.fromUpdateStatus(status));
	}

	private void notifyRefresh() {
		for (StateListener listener : this.stateListeners) {
			listener.onPreRefresh();
		}
	}

	/**
	 * Called with null when refreshAll finds nothing to reload.
	 */
	private void dispatchStatus(UpdateResults results) {
		CoreSettings.init();
		CoreSettings settings = CoreSettings.getSettings();

		Carrier carrier = DeviceInfo.getCarrier(settings);
		this.carrier = carrier;
		for (StateListener listener : this.stateListeners) {
			listener.onBatchComplete(results);
		}
	}
	
	public final void onEventMainThread(final ServerEvent arg) {
		refreshAll(false);
	}
	
	public final void onEventMainThread(final ConfigEvent arg) {
		refreshAll(false);
	}

	/**
	 * Forces every cache to clear, unlike server and config events, which clear only channels
	 * whose carrier no longer matches.
	 */
	public final void onEventMainThread(final EmptyHolder arg) {
		refreshAll(true);
	}

	/**
	 * Mode 0 reports the batch to listeners whatever its results. Any other mode, such as 3 after
	 * waiting for a network, reports only when results.allUpToDate is true.
	 */
	private void requestRefresh(final int mode) {
		request(new BatchBuilder(new BatchCallback() {
			@Override
			public final void onComplete(UpdateResults results) {
				if (mode == 0 || results.allUpToDate) {
					StatusManager.this.dispatchStatus(results);
				}
			}
		}).requireStore().requireActive().requireDataUsage().requirePurchase().build());
	}

	/**
	 * With passes enabled, clears stale caches. If anything was cleared, it requests a full reload
	 * now, or, when disconnected while mobile data is on, once a connected network appears. If
	 * nothing was cleared, it reports a completed batch with null results. With passes disabled,
	 * stale caches are still cleared and listeners get only onPreRefresh.
	 */
	private void refreshAll(boolean force) {
		if (com.opera.max.core.AppSettings.getInstance().isEnablePass()) {
			for (StateListener listener : this.stateListeners) {
				listener.onRefreshStarted();
			}
			if (refreshIfChanged(force)) {
				StringBuilder builder = new StringBuilder("connected=").append(ConnectivityReceiver.getInstance().isConnected()).append(" mobile=")
						.append(ConnectivityReceiver.getInstance().isMobileDataEnabled());
				if (!ConnectivityReceiver.getInstance().isConnected() && ConnectivityReceiver.getInstance().isMobileDataEnabled()) {
					ConnectivityReceiver.getInstance().addListener(new NetworkListener() {
						@Override
						public final void onNetworkChanged(NetworkInfo info) {
							// Waits for the first connected network, then unregisters so the
							// reload runs once.
							if ((info != null) && (info.isConnected())) {
								StatusManager.this.requestRefresh(3);
								ConnectivityReceiver.getInstance().removeListener(this);
							}
						}
					});
				} else {
					requestRefresh(0);
				}
			} else {
				dispatchStatus((UpdateResults) null);
			}
		} else {
			refreshIfChanged(false);
			notifyRefresh();
			
			CoreSettings.init();
			CoreSettings settings = CoreSettings.getSettings();
			this.carrier = DeviceInfo.getCarrier(settings);
		}
	}

	/**
	 * Empties all four channel caches and the derived maps without comparing carriers, then
	 * requests all four types again.
	 */
	public final void reset() {
		this.passManager.getAvailablePassesChannel().clearCache();
		this.passManager.getActivePassesChannel().clearCache();
		this.passManager.getDataUsageChannel().clearCache();
		this.passManager.getPurchasedPassesChannel().clearCache();
		
		this.productsByKey.clear();
		this.itemGroups.clear();
		this.activeGroups.clear();

		for (StateListener listener : this.stateListeners) {
		}

		request(new BatchBuilder(new BatchCallback() {
			@Override
			public final void onComplete(UpdateResults results) {
				for (StateListener listener : StatusManager.this.stateListeners) {
				}
			}
		}).requireStore().requireActive().requireDataUsage().requirePurchase().build());
	}

	/**
	 * Compares the current carrier name, ignoring case, with each channel's description. Force or
	 * a mismatch clears that channel, and an active-channel mismatch also clears data usage.
	 * Example: the store matches but active differs, so active and data usage are cleared and true
	 * is returned. Any clearing also empties the product and group maps so they rebuild.
	 */
	private boolean refreshIfChanged(boolean force) {
		CoreSettings.init();
		CoreSettings settings = CoreSettings.getSettings();
		
		String currentNet = DeviceInfo.getCarrier(
				settings).name();
		boolean needRefresh = (force)
				|| (!currentNet.equalsIgnoreCase(this.passManager
						.getAvailablePassesChannel().getDescription()));
		if (needRefresh) {
			this.passManager.getAvailablePassesChannel().clearCache();
		}
		if ((force) || (!currentNet.equalsIgnoreCase(this.passManager.getActivePassesChannel().getDescription()))) {
			this.passManager.getActivePassesChannel().clearCache();
			this.passManager.getDataUsageChannel().clearCache();
			needRefresh = true;
		}
		if ((force) || (!currentNet.equalsIgnoreCase(this.passManager.getPurchasedPassesChannel().getDescription()))) {
			this.passManager.getPurchasedPassesChannel().clearCache();
			needRefresh = true;
		}
		if (needRefresh) {
			this.productsByKey.clear();
			this.itemGroups.clear();
			this.activeGroups.clear();
		}
		return needRefresh;
	}

	/**
	 * Reports each channel's isHashChanged; Coupon and any other type give false.
	 */
	public final boolean isLoaded(UpdateType type) {
		boolean bool = false;
		switch (type) {
			case Purchase:
				bool = this.passManager.getPurchasedPassesChannel().isHashChanged();
				break;
			case Active:
				bool = this.passManager.getActivePassesChannel().isHashChanged();
				break;
			case DataUsage:
				bool = this.passManager.getDataUsageChannel().isHashChanged();
				break;
			case Store:
				bool = this.passManager.getAvailablePassesChannel().isHashChanged();
				break;
			default:
				break;
		}

		return bool;
	}

	/**
	 * Only a ServerChannelUpdater accepts the order id; with any other updater type the call does
	 * nothing.
	 */
	public final void notifyStore(String orderId) {
		OperatorPasses purchasedPassesChannel = this.passManager.getPurchasedPassesChannel();
		ChannelUpdater2 updater = this.passManager.getUpdater(purchasedPassesChannel);
		if ((updater instanceof ServerChannelUpdater)) {
			((ServerChannelUpdater) updater).addEntry(orderId, purchasedPassesChannel);
		}
	}
}
