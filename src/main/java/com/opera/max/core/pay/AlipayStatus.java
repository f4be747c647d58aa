/*
 * Outcome reported by AlipayManager; SUCCESS only after the order and signature checks pass.
 */
package com.opera.max.core.pay;

public enum AlipayStatus {

    SUCCESS, ONGOING, CANCELED, NETWORK_ERROR, FAILED

}
