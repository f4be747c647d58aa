/*
 * Refreshes the pass store. run either just redraws the activity or sends a StatusManager batch
 * for active and store data, pausing the activity's live updates until the batch callback.
 * Subclasses supply prepare and finish around the request.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.BatchBuilder;
import com.opera.max.core.update.BatchCallback;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateResults;

abstract class StorePurchaseAction {

    final DrarinoPassStoreActivity activity;

    
    StorePurchaseAction(DrarinoPassStoreActivity activity) {
        this.activity = activity;
    }

    final void run(final boolean checkBalance) {
        // && binds tighter than ||. A non-CMCC carrier always skips the request; on CMCC it is
        // skipped only when checkBalance is false and subscriptions already exist.
        if (!checkBalance && StatusManager.getInstance().hasSubscriptions() || !PassUtils.isCmccCarrier()) {
            activity.updateContent();
            return;
        }
        
        prepare();
        
        final BatchBuilder builder = new BatchBuilder(new BatchCallback() {
            @Override
            public final void onComplete(UpdateResults results) {
                activity.paused = false;
                onResult(results);
            }
        });
        
        configure(builder);
        StatusManager.getInstance().request(builder.build());
        activity.paused = true;
        
        //get latest data usage
        StatusManager.getInstance().request(
                new BatchBuilder()
                .requireDataUsage()
                .build());
    }
    
    abstract void prepare();
    
    abstract void finish();
    
    void configure(BatchBuilder builder) {
        builder.requireActive().requireStore();
    }
    
    /**
     * Runs finish, redraws, and adds the launcher shortcut once active groups exist.
     */
    void onResult(UpdateResults results) {
        finish();
        activity.updateContent();
        if (StatusManager.getInstance().hasActiveGroups()) {
            LauncherFolderActivity.addShortcut(activity, false);
        }
    }
}
