package com.opera.max.ui.pass;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A grid tile that opens the pass store. Its view is inflated once and cached until release.
 */
final class PassStoreItem implements android.view.View.OnClickListener, PassGridItem {
    final int iconRes;
    final LauncherFolderActivity activity;
    private View itemView;

    PassStoreItem(LauncherFolderActivity activity) {
        this.activity = activity;
        this.iconRes = 2130837574;
    }

    @Override
    public final View createView(final ViewGroup parent) {
        if (itemView == null) {
            itemView = activity.getLayoutInflater().inflate(2130903090,
                    parent, false);
            ((ImageView) this.itemView.findViewById(2131099813)).setImageResource(iconRes);
            ((TextView) this.itemView.findViewById(2131099810)).setText(2131362030);
            itemView.setOnClickListener(this);
        }
        return itemView;
    }

    @Override
    public final void release() {
        itemView = null;
    }

    @Override
    public final void onClick(final View v) {
        final Intent intent = new Intent(activity, DrarinoPassStoreActivity.class);
        activity.startActivity(intent);
        // The folder activity finishes after starting the store, so Back does not return to it.
        activity.finish();
    }
}
