/*
 * Extends a pass snapshot with a list of orders. withVersion builds a copy with a new timestamp
 * from the same field values, so the copy shares the same orders list object.
 */
package com.opera.max.core.update;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PassSnapshot2 extends PassSnapshot {
    /**
     * A mutable list, and PassStore prepends orders to it in place.
     */
    public final List<PendingOrder> orders;

    public PassSnapshot2(long ts) {
        super(ts);
        this.orders = new ArrayList();
    }

    public PassSnapshot2(long timestamp, String operatorName, String operatorLogo, String key, List<Pass> active, Map<String, Pass> map, Map<String, Pass> map2, List<PendingOrder> orders) {
        super(timestamp, operatorName, operatorLogo, key, active, map, map2);
        this.orders = orders;
    }

    @Override
    public final PassSnapshot withVersion(long timestamp) {
        return new PassSnapshot2(timestamp, this.operatorName, this.operatorLogo, this.key, this.passes, this.passesById, this.expiredPassesById, this.orders);
    }
}
