/*
 * One-shot reporter for a package operation on a SIM slot. On the first query result caused by a
 * package query, it shows a success or failure toast for 2000 ms. It then detaches itself from
 * that slot and drops the slot's entry from DrarinoPassPkgActivity.packageMap.
 */
package com.opera.max.ui.pass;

import android.content.Context;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.QueryResult;
import com.opera.max.core.traffic_package.TrafficPackageListener;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.store.QueryReason;
import com.opera.max.core.util.ReplaceableToast;
import com.drarino.pass.R;

final class PackageResultHandler implements TrafficPackageListener {

    PackageResultHandler() {
    }

    @Override
    public final void onQueryResult(int slot, PackageInfo2 info, QueryResult result,
            QueryReason reason) {
        // Results with any other reason are ignored, and the handler stays registered.
        if (reason.isPkgQuery()) {
            final int resId = result.isOK() ? 
                    R.string.pkg_op_success : R.string.pkg_op_failed;
            Context context = ApplicationEnvironment.getAppContext();
            ReplaceableToast.show(context, context.getResources().getString(resId), 2000);
            TrafficPackageManager.getInstance().removeListener(slot, this);
            DrarinoPassPkgActivity.packageMap.remove(slot);
        }
    }
}
