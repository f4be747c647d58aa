/*
 * Fills the adapter's items with the user's passes from StatusManager and interleaves the
 * inventory promos according to their position, then enables pull-to-refresh from the start.
 */
package com.opera.max.ui.pass;

import android.content.Context;

import com.opera.max.core.update.AppList;
import com.opera.max.core.update.PassPromo;
import com.opera.max.core.update.StatusManager;
import com.opera.max.ui.pulltorefresh.PullMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class LoadedState implements ListState {
    final PassListAdapter owner;

    LoadedState(PassListAdapter passListAdapter) {
        this.owner = passListAdapter;
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final void reset() {
        this.owner.items.clear();
        // Copied, so the loop below works on a snapshot of the pass groups.
        List arrayList = new ArrayList(StatusManager.getInstance().getItemGroups());
        // With no pass groups the list stays empty, and the promos are dropped as well.
        if (!arrayList.isEmpty()) {
            List inventory = StatusManager.getInstance().getInventory();
            List promos;
            if (inventory != null) {
                promos = new ArrayList(inventory);
            } else {
                promos = new ArrayList();
            }
            // Sorted ascending by position, so the loop only needs to look at the head of the
            // list.
            Collections.sort(promos, new Comparator() {
                @Override
                public final int compare(Object obj, Object obj2) {
                    PassPromo passPromo = (PassPromo) obj;
                    return passPromo.position - ((PassPromo) obj2).position;
                }
            });
            // Insert each promo before the pass at its position; the rest go to the end
            int i = 0;
            // Example: passes A, B, C with promos at positions 0, 2 and 5 give P0, A, B, P2, C,
            // P5; promos that share a position are added together.
            for (AppList appList : (List<AppList>) arrayList) {
                while (!promos.isEmpty() && i == ((PassPromo) promos.get(0)).position) {
                    this.owner.items.add(promos.remove(0));
                }
                this.owner.items.add(appList);
                i++;
            }
            this.owner.items.addAll(promos);
        }
    }

    @Override
    public final void attachView(Context context) {
        this.owner.listView.setMode(PullMode.PULL_FROM_START);
    }
}
