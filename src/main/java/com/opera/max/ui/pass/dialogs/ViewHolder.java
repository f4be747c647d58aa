/*
 * Caches one app row's icon, title and status views so AppListAdapter can rebind a recycled row;
 * item and state record what the row last showed.
 */
package com.opera.max.ui.pass.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.max.R;

final class ViewHolder {
	public final ImageView icon;
	public final TextView title;
	public final TextView status;
	
	public AppEntry item;
	public DownloadState state;
	
	public ViewHolder(View root) {
		icon = (ImageView)root.findViewById(R.id.pass_app_list_icon);
		title = (TextView)root.findViewById(R.id.pass_app_list_title);
		status = (TextView)root.findViewById(R.id.pass_app_list_status);
	}
}
