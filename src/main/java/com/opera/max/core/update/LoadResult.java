/*
 * Pairs a channel with the state value LoadTask loaded for it.
 */
package com.opera.max.core.update;

final class LoadResult {
    public final Channel popup;
    public final Object data;

    public LoadResult(Channel popup, Object obj) {
        this.popup = popup;
        this.data = obj;
    }
}
