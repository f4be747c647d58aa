/*
 * Shows a grid of the apps a Pass covers and lets the user launch an installed one or download a
 * missing one. The static showAppChooser and showAppChooserByPackage fill the items list before
 * calling show(). onCreate then relies on that list: it dismisses at once when the list is empty,
 * and otherwise registers an app-change listener and a download listener that redraw the adapter.
 * Clicks act on the state held in each row's ViewHolder. Launching goes through launchApp, which
 * first starts the VPN when it should run but is stopped; when confirmation is needed, it waits
 * for an event bus result before starting the app.
 */
package com.opera.max.ui.pass.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.update.EmptyImageLoadListener;
import com.opera.max.core.update.ImageLoader;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassApp;
import com.opera.max.core.update.PackageFilter;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.web.AppChangeListener;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.core.web.VpnStateManager;
import com.opera.max.download.DownloadController;
import com.opera.max.download.DownloadListener;
import com.opera.max.download.DownloadRequest;
import com.opera.max.ui.base.AppIconCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AppChooserDialog extends DialogFragment{

	/**
	 * Filled only by the static factories. The click handler reads items.get(position), so it
	 * assumes grid positions match this list's order.
	 */
	final List<AppEntry> items = new ArrayList<AppEntry>();
	/**
	 * Up to this many entries, the grid is sized to wrap its content instead of keeping the size
	 * its layout gives it.
	 */
	private final int columnLimit = 9;
	
	AppListAdapter adapter;
	private PackageManager packageManager;
	DownloadController downloadController;
	private AppChangeListener statsListener;
	/**
	 * Maps pass package names, which may be wildcard patterns, to the names used for launch
	 * intents. It also receives usage state in the app-change callback. Set by the factories.
	 */
	PackageFilter helper;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A dialog the framework recreates from saved state gets a fresh, empty list, because only
		// the factories fill it, so such a dialog closes straight away.
		if (items.isEmpty()) {
			this.dismiss();
		} else {
			final Activity activity = this.getActivity();
			downloadController = DownloadController.getInstance();
			statsListener = new AppChangeListener() {
				@Override
				public final void onAppChanged(ApplicationManager appManagerByWeb) {
	               // Pushes fresh usage data into the filter, then redraws so the rows show the
	               // new install states. The adapter stays null until onCreateView runs.
	               helper.applyState(appManagerByWeb.getUsageData());
	               if (adapter != null) {
	                   adapter.notifyDataSetChanged();
	               }
				}
			};
			// Paired with unregister in onStop, as is the download listener added next.
			statsListener.register();
			downloadController.addListener(installListener);
			Drawable defaultIcon = AppIconCache.getDefaultIcon();
			// An entry without an icon gets the default icon at once. When a URL was given
			// (carried in category), an asynchronous load replaces it and redraws on success; a
			// null image keeps the default.
			for (final AppEntry entry : items) {
				if (entry.icon == null) {
					entry.icon = defaultIcon;
					if (entry.category != null) {
						ImageLoader.getInstance(this.getActivity()).loadImage(entry.category, new EmptyImageLoadListener() {
							@Override
							public final void onLoadComplete(String imageUri, Drawable image) {
								if (image != null) {
									entry.icon = image;
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}
						});
					}
				}
			}
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_app_chooser, container, false);

		TextView titleView = (TextView) view.findViewById(R.id.dialog_app_chooser_title);
		titleView.setText(R.string.v5_choose_a_app);

		GridView gridView = (GridView) view.findViewById(R.id.app_grid);
		// With 9 or fewer apps, for example 4, both dimensions wrap the content; with 10 or more,
		// the layout's own size stays. The cast assumes the grid's parent is a LinearLayout.
		if (items.size() <= columnLimit) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gridView.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			gridView.setLayoutParams(params);
		}
		adapter = new AppListAdapter(this, inflater);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row view must carry a ViewHolder tag, and the state in that tag picks the
				// action.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				switch (viewHolder.state) {
				case DOWNLOADING:
					// While a download runs, only a toast is shown. With no network, the download
					// is reported as paused. On mobile data where the URL isn't allowed over
					// mobile, the mobile-download message appears. Otherwise the plain downloading
					// message appears.
					if (DeviceInfo.isNetworkConnected()) {
						if (!DeviceInfo.isMobileConnected()
								|| downloadController.isMobileAllowed(items.get(position).downloadUrl)) {
							ReplaceableToast.show(view.getContext(), R.string.SS_DOWNLOADING_ABB);
						} else {
							ReplaceableToast.show(view.getContext(), R.string.SS_MOB_DOWNLOAD_ABB);
						}
					} else {
						ReplaceableToast.show(view.getContext(), R.string.pass_download_paused_no_network);
					}
					break;
				case INSTALLED:
					// Closes the chooser, then launches through launchApp, which may start the VPN
					// first.
					AppChooserDialog.this.dismiss();
					launchApp(items.get(position).intent);
					break;
				case DOWNLOADED:
				case NOT_DOWNLOAD:
					// Both states call startDownload with the entry's URL and label.
					downloadController.startDownload(items.get(position).downloadUrl, items.get(position).label);
					break;
				default:
					break;
				}
			}
		});
		return view;
	}
	
	/**
	 * Redraws the rows whenever a download starts or finishes so their states refresh. It is added
	 * in onCreate and removed in onStop.
	 */
	private final DownloadListener installListener = new DownloadListener() {
		@Override
		public final void onDownloadStarted(DownloadRequest request) {
			adapter.notifyDataSetChanged();
		}
		
		@Override
		public final void onDownloadFinished(DownloadRequest request) {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * A pass with no apps does nothing and returns null. A pass with one app is launched directly,
	 * and null is returned. With several apps, a dialog is filled and shown, and that dialog is
	 * returned. An entry's intent is null when the resolved package has no launch intent, for
	 * example when it is not installed.
	 */
	public static AppChooserDialog showAppChooser(Activity activity, Pass pass) {
		AppChooserDialog dialog = null;
		PackageManager pm = activity.getPackageManager();
		PackageFilter helper = new PackageFilter(pass);
		List<PassApp> details = pass.appsInfo;
		if (!details.isEmpty()) {
			if (details.size() == 1) {
				String packageName = details.get(0).packageName;
				// findMatch turns the pass's package name, possibly a pattern, into the name used
				// to look up the launch intent.
				Intent intent = pm.getLaunchIntentForPackage(helper.findMatch(packageName));
				launchApp(intent);
			} else {
				dialog = new AppChooserDialog();
				dialog.packageManager = pm;
				dialog.helper = helper;
				for (PassApp details1 : details) {
					// The icon URL, if any, travels in the entry's category field, and onCreate
					// loads it.
					String category = details1.icon != null ? details1.icon.url : null;
					String packageName = dialog.helper.findMatch(details1.packageName);
					dialog.items.add(new AppEntry(details1.name, packageName, category,
							pm.getLaunchIntentForPackage(packageName), details1.downloadUrl, details1.size));
				}
				dialog.show(activity.getFragmentManager(), null);
				dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Special);
			}
		}
		return dialog;
	}
	
	/**
	 * Works like showAppChooser, except that a single-app pass starts that app's download instead
	 * of launching it, and entries display the pass's package text instead of the matched name.
	 */
	public static AppChooserDialog showAppChooserByPackage(Activity activity, Pass pass) {
		AppChooserDialog dialog = null;
		PackageManager pm = activity.getPackageManager();
		PackageFilter helper = new PackageFilter(pass);
		List<PassApp> details = pass.appsInfo;
		if (!details.isEmpty()) {
			if (details.size() == 1) {
				DownloadController.getInstance().startDownload(details.get(0).downloadUrl, details.get(0).name);
			} else {
				dialog = new AppChooserDialog();
				dialog.packageManager = pm;
				dialog.helper = helper;
				for (PassApp details1 : details) {
					String category = details1.icon != null ? details1.icon.url : null;
					String packageName = dialog.helper.findMatch(details1.packageName);
					// Wildcard patterns are shown without escapes and ".*"
					String packageN = PackageFilter.isWildcard(details1.packageName) ? details1.packageName.replace("\\", "").replace(".*", "") : details1.packageName;
					// For example, com\.example.* is shown as com.example, while the launch intent
					// still uses the matched name from findMatch.
					dialog.items.add(new AppEntry(details1.name, packageN, category,
							pm.getLaunchIntentForPackage(packageName), details1.downloadUrl, details1.size));
				}
				dialog.show(activity.getFragmentManager(), null);
				dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Special);
			}
		}
		return dialog;
	}

	/**
	 * Starts the VPN when it should run but is stopped, then shows a status toast. When the VPN
	 * needs user confirmation, the toast waits for a result event on the event bus. Otherwise, and
	 * when no start is needed, the toast shows at once.
	 */
	public static void launchOrPromptVpn(final Context context) {
		if (VpnHelper.shouldRunVpn(context) && !VpnStateManager.getInstance().isRunning()) {
			if (VpnHelper.needsConfirmation(context)) {
				VpnHelper.startVpn(context);
				ResultEventHandler handler = new ResultEventHandler();
				handler.listener = new ActionCallback() {
					@Override
					public void onAction() {
						showStatusToast(context);
					}
				};
				EventBus.register(handler);
			} else {
				VpnHelper.startVpn(context);
				showStatusToast(context);
			}
		} else {
			showStatusToast(context);
		}
	}
	
	/**
	 * Picks the toast by connectivity: not connected, connected over mobile, or connected
	 * otherwise. The last two pass 2000 as the duration.
	 */
	static void showStatusToast(final Context context) {
		if (!ConnectivityReceiver.getInstance().isConnected()) {
		    ReplaceableToast.show(context, R.string.SS_SVZ_NO_NETWORK);
		} else {
			if (ConnectivityReceiver.getInstance().isMobile()) {
			    ReplaceableToast.show(context, context.getString(
					R.string.ss_svz_disabled_over_mobile), 2000);
			} else {
			    ReplaceableToast.show(context, context.getString(
					R.string.SS_SVZ_IS_DISABLED), 2000);
			}
		}
	}
	
	@Override
    public final void onStop() {
        super.onStop();
        // Both fields stay null when onCreate dismissed an empty dialog, which is why each one is
        // checked.
        if (statsListener != null) {
            statsListener.unregister();
        }
        if (downloadController != null) {
            downloadController.removeListener(installListener);
        }
        // Stopping always closes the chooser. dismissAllowingStateLoss is used because dismiss
        // throws once the state has been saved.
        this.dismissAllowingStateLoss();
    }

	/**
	 * Works like launchOrPromptVpn, but starts the app instead of showing a toast. It uses the
	 * application context, so it does not depend on the dismissed dialog.
	 */
	static void launchApp(final Intent intent) {
		final Context appContext = ApplicationEnvironment.getAppContext();
		if (VpnHelper.shouldRunVpn(appContext) && !VpnStateManager.getInstance().isRunning()) {
			if (VpnHelper.needsConfirmation(appContext)) {
				VpnHelper.startVpn(appContext);
				ResultEventHandler handler = new ResultEventHandler();
				handler.listener = new ActionCallback() {
					@Override
					public void onAction() {
						startAppIntent(appContext, intent);
					}
				};
				EventBus.register(handler);
			} else {
				VpnHelper.startVpn(appContext);
				startAppIntent(appContext, intent);
			}
		} else {
			startAppIntent(appContext, intent);
		}
	}

	private static void startAppIntent(Context appContext, Intent intent) {
		// A null intent, meaning no launchable package was found, is skipped without any message.
		if (intent != null) {
			try {
				// An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				// Reached only if startActivity did not throw. It logs LAUNCH_APP with the
				// intent's package under the key "app".
				Map<String, String> map = AnalyticsEvents.buildParams("app", intent.getPackage());
				StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.LAUNCH_APP.name(), map);
				if (!ConnectivityReceiver.getInstance().isConnected()) {
					ReplaceableToast.show(appContext, R.string.SS_SVZ_NO_NETWORK);
				}
			} catch (ActivityNotFoundException e) {
				// An intent with no matching activity is only logged, and no analytics event is
				// sent.
				e.printStackTrace();
			}
		}
	}
}
