/*
 * PassSnapshot that also carries a list of promos. withVersion rebuilds it with every field passed
 * through and only the version changed. clear empties the promos as well as whatever the base
 * class clears. The short constructor starts with an empty promo list.
 */
package com.opera.max.core.update;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CachedSnapshot extends PassSnapshot {
    public final List<PassPromo> cachedPromos;

    @Override
    public final PassSnapshot withVersion(long newVersion) {
        return new CachedSnapshot(newVersion, this.operatorName, this.operatorLogo,
                this.key, this.passes, this.passesById, this.expiredPassesById,
                this.cachedPromos);
    }

    @Override
    public final void clear() {
        super.clear();
        this.cachedPromos.clear();
    }

    public CachedSnapshot(long version, String operatorName, String operatorLogoUrl,
            String promoUrl, List<Pass> itemsByPriority, Map<String, Pass> itemsById,
            Map<String, Pass> expiredById, List<PassPromo> cachedPromos) {
        super(version, operatorName, operatorLogoUrl, promoUrl, itemsByPriority, itemsById,
                expiredById);
        this.cachedPromos = cachedPromos;
    }

    public CachedSnapshot(long version) {
        super(version);
        this.cachedPromos = new ArrayList<PassPromo>();
    }
}
