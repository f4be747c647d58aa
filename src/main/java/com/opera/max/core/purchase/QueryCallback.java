/*
 * Receives a slot's saved usage values and the JSON status strings produced by the query classes.
 */
package com.opera.max.core.purchase;

public interface QueryCallback {
    void onQueryResult(int slotId, String usage, String date, long st);

    void onQueryMessage(String message);
}
