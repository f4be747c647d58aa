package com.opera.max.core.util;

import java.util.HashSet;
import java.util.Set;

public final class ReceiverRegistry {

    /**
     * Created eagerly at class load. The set keeps each receiver once.
     */
    private static ReceiverRegistry instance = new ReceiverRegistry();

    private final Set<BaseReceiver> receivers = new HashSet<BaseReceiver>();

}
