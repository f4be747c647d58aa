/*
 * Holds the passes for one AppSummary; getPrimary returns the selected pass if one is set,
 * otherwise the first listed pass, otherwise null.
 */
package com.opera.max.core.update;

import java.util.ArrayList;
import java.util.List;

public final class PassGroup {
    public Pass selected;
    public final AppSummary source;
    public final List<Pass> passes;

    public PassGroup(AppSummary summary) {
        this.source = summary;
        this.passes = new ArrayList();
    }

    public final Pass getPrimary() {
        return this.selected != null ? this.selected : this.passes.isEmpty() ? null : this.passes.get(0);
    }
}
