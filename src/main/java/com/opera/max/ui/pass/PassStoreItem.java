/*
 * The "add" tile of the launcher folder grid shows a fixed add icon and label. When tapped, it
 * opens DrarinoPassStoreActivity and finishes the folder activity. Its view is inflated once and
 * cached until release clears it.
 */
package com.opera.max.ui.pass;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.max.R;

final class PassStoreItem implements android.view.View.OnClickListener, PassGridItem {
    final int iconRes;
    final LauncherFolderActivity activity;
    private View itemView;

    PassStoreItem(LauncherFolderActivity activity) {
        this.activity = activity;
        this.iconRes = R.drawable.pass_launcher_folder_add;
    }

    @Override
    public final View createView(final ViewGroup parent) {
        if (itemView == null) {
            itemView = activity.getLayoutInflater().inflate(R.layout.pass_launcher_folder_item,
                    parent, false);
            ((ImageView) this.itemView.findViewById(R.id.icon)).setImageResource(iconRes);
            ((TextView) this.itemView.findViewById(R.id.app_name)).setText(R.string.pass_launcher_folder_add);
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
        // Finishing the folder activity means it is not left beneath the store on the back stack.
        activity.finish();
    }
}
