/*
 * Backs a list of app download entries owned by an AppChooserDialog, reading that dialog's items
 * list for the count, the items and each row. getView reuses recycled row views through a
 * ViewHolder stored as the view tag. It then picks one download state per entry: installed when
 * the dialog's PackageFilter lists the package, else downloaded or downloading according to the
 * dialog's download controller, else not downloaded. Item ids are simply list positions.
 */
package com.opera.max.ui.pass.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.opera.max.R;
import com.opera.max.core.update.PackageFilter;
import com.opera.max.ui.pass.PassUtils;

final class AppListAdapter extends BaseAdapter {
	final AppChooserDialog provider;
	private final LayoutInflater inflater;
	
	public AppListAdapter(AppChooserDialog par, LayoutInflater inflater) {
		provider = par;
		this.inflater = inflater;
	}

	@Override
	public final int getCount() {
		return provider.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return provider.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pass_app_chooser_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every branch below sets the icon background, the icon image and the status visibility,
		// because a recycled holder still carries the previous row's state.
		final AppEntry item = provider.items.get(position);
		holder.item = item;

		PackageFilter filter = provider.helper;
		if (filter.packages.contains(item.packageName)) {
			holder.icon.setBackgroundDrawable(null);
			holder.icon.setImageDrawable(item.icon);
			holder.state = DownloadState.INSTALLED;
			holder.status.setVisibility(View.GONE);
		} else if (provider.downloadController.isDownloaded(item.downloadUrl)) {
			holder.icon.setBackgroundDrawable(null);
			holder.icon.setImageDrawable(item.icon);
			holder.state = DownloadState.DOWNLOADED;
			holder.status.setVisibility(View.GONE);
		} else if (provider.downloadController.isDownloading(item.downloadUrl)) {
			// While an app is downloading or not yet downloaded, its icon becomes the background
			// and a status glyph is drawn over it.
			holder.icon.setBackgroundDrawable(item.icon);
			holder.icon.setImageResource(R.drawable.icon_downloading);
			holder.state = DownloadState.DOWNLOADING;
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText(R.string.Main_StopDataUsage_Status_Downloading);
		} else {
			holder.icon.setBackgroundDrawable(item.icon);
			holder.icon.setImageResource(R.drawable.icon_download);
			holder.state = DownloadState.NOT_DOWNLOAD;
			// The size is shown only when it is positive; a size of 0 hides the status line.
			if (item.size > 0) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText(PassUtils.formatBytes(item.size));
			} else {
				holder.status.setVisibility(View.GONE);
			}
		}
		holder.title.setText(item.label);
		return convertView;
	}
	
}
