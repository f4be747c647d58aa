package com.opera.max.core.ping;

/**
 * Enum of known ping items
 * 
 */
enum PingItem {
	PlaceHolder(0),
	TrafficQueryPv(1), TrafficBuyPv(2),
	// Value:1/pv
	UsePassTraffic(3),
	// Value:0/1
	SavingOn(4), SavingTogglePv(5),
	UILaunchPv(6), VpnReqPv(7), VpnApprovedPv(8), UpgradeReqPv(9), UpgradeSucPv(
			10), CrashPv(11),
	// Value:1/pv
	AppLaunchPv(12),
	// Value: running time in ms
	AppFgRunningTime(13), AppRunningTime(14),
	// Value: 1/pv
	MasterNotiClickPv(15),
	// Value: bytes, not trigger store
	TotalWifiTraffic(16), TotalCellTraffic(17), TotalCellSaved(18);

	private int value;

	private PingItem(int item) {
		this.value = item;
	}

	public final int getValue() {
		return value;
	}
}
