/*
 * Forwards a grid item tap to PassGridExpandHelper.onSelected with the tapped position, which
 * indexes the same activities list the grid adapter shows.
 */
package com.opera.max.ui.pass;

import android.view.View;
import android.widget.AdapterView;

final class GridItemClickListener implements AdapterView.OnItemClickListener {

    final PassGridExpandHelper owner;

    GridItemClickListener(PassGridExpandHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.onSelected(position);
    }
}
