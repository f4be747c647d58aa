/*
 * Coordinates app downloads through the system DownloadManager. It keeps a per-URL record in
 * DownloadDbHelper and an in-memory list of requests still in flight. startDownload uses network
 * type, user settings and existing records to decide whether to open an already downloaded APK,
 * show a dialog, or call enqueueDownload. enqueueDownload tags the URL with version, channel and
 * user parameters, enqueues it and records the stripped URL. DownloadReceiver later reports
 * completion back through queryUri, queryStatus, pendingTasks and notifyListeners. The public
 * instance methods do nothing or return false until init has run, and records are keyed by the URL
 * with its appended parameters cut off by stripVersionQuery.
 */
package com.opera.max.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.UserSettings;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.StringUtils;
import com.opera.max.ui.pass.dialogs.DownloadConfirmDialog;
import com.opera.max.ui.pass.dialogs.DownloadParam;
import com.opera.max.ui.pass.dialogs.DownloadSettingsDialog;
import com.opera.max.ui.packagequery.DialogActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class DownloadController {
    /**
     * Set by init and read statically here and by DownloadReceiver for toasts, activity starts and
     * package queries; it is null until init runs.
     */
    static Context appContext;
    private static String TAG = "DownloadManager";
    private static DownloadController instance = null;
    /**
     * Guards the public instance methods; it is set once, so repeated init calls change nothing.
     */
    private boolean initialized;
    private DownloadManager downloadManager;
    private DownloadReceiver receiver;
    DownloadDbHelper dbHelper;
    /**
     * Held weakly so a listener that is never removed can still be garbage collected;
     * notifyListeners prunes the cleared entries.
     */
    private List<WeakReference<DownloadListener>> listeners;
    /**
     * Requests enqueued in this process and not yet reported complete; DownloadReceiver removes
     * each one on ACTION_DOWNLOAD_COMPLETE. The list is not persisted, so after a restart state
     * comes only from the database and DownloadManager queries.
     */
    final List<DownloadRequest> pendingTasks = new ArrayList<>();

    /**
     * Lazily creates the single instance on first call; callers must still call init before the
     * other instance methods have any effect.
     */
    public static DownloadController getInstance() {
        if (instance == null) {
            instance = new DownloadController();
        }
        return instance;
    }

    public final void init(Context context) {
        if (!initialized) {
            initialized = true;
            appContext = context;
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            receiver = new DownloadReceiver(this);
            // Registered on the application context so the receiver is not tied to an activity
            // that may be passed in; both actions go to the same receiver, which dispatches on the
            // intent action.
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
            dbHelper = new DownloadDbHelper(context);
            listeners = new ArrayList<>();
        }
    }

    /**
     * True only if a record with a positive id exists and its file URI points to an existing file.
     * When the record has no file name yet, a finished DownloadManager entry supplies its local
     * URI, which is cached as DOWNLOADED so later calls skip the query. A missing record yields id
     * -1 and false.
     */
    public final boolean isDownloaded(String url) {
        if (!initialized) {
            return false;
        }
        int savedDownloadId = dbHelper.getDownloadId(url);
        if (savedDownloadId > 0) {
            String filename = dbHelper.getFileName(url);
            if (TextUtils.isEmpty(filename)) {
                filename = queryLocalUri(savedDownloadId, url);
                if (!TextUtils.isEmpty(filename)) {
                    dbHelper.updateStatus(url, DownloadStatus.DOWNLOADED, filename);
                }
            }
            if (!TextUtils.isEmpty(filename) && new File(Uri.parse(filename).getPath()).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks in-memory requests first, comparing their stripped URLs case-insensitively. It then
     * falls back to DownloadManager state for a recorded id, so a download is still seen after a
     * process restart as long as its record remains. Queued downloads count too, since queryState
     * maps STATUS_PENDING to PAUSED.
     */
    public final boolean isDownloading(String url) {
        if (!initialized) {
            return false;
        }
        for (DownloadRequest task : pendingTasks) {
            if (stripVersionQuery(task.getUrl()).equalsIgnoreCase(url)) {
                return true;
            }
        }
        int downloadId = dbHelper.getDownloadId(url);
        if (downloadId > 0) {
            DownloadStatus status = queryState(downloadId, url);
            if (status == DownloadStatus.DOWNLOADING || status == DownloadStatus.PAUSED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the flag stored by enqueueDownload; it is false before init or when no record exists.
     */
    public final boolean isMobileAllowed(String url) {
        return initialized && dbHelper.getAllowMobileNetwork(url);
    }

    /**
     * Resolves the enabled state of the download provider package, first by its usual package
     * name. When that name is unknown (IllegalArgumentException), it searches installed system
     * packages, and if neither works it treats the manager as disabled. DEFAULT and ENABLED states
     * count as enabled.
     */
    @TargetApi(18)
    private static boolean isDownloadManagerEnabled() {
        int state;
        try {
            state = appContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        } catch (IllegalArgumentException e) {
            String downloadManagerPackage = findDownloadManagerPackage(appContext);
            if (downloadManagerPackage != null) {
                try {
                    state = appContext.getPackageManager().getApplicationEnabledSetting(downloadManagerPackage);
                } catch (IllegalArgumentException ignored) {
                    state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                }
            } else {
                state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            }
        }
        // DISABLED_UNTIL_USED only exists from API 18, so older devices check just the other two
        // disabled states.
        if (Build.VERSION.SDK_INT >= 18) {
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } else {
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        }
    }

    /**
     * Duplicates are allowed, and each added reference is notified separately.
     */
    public final void addListener(DownloadListener listener) {
        if (!initialized) {
            return;
        }
        listeners.add(new WeakReference<DownloadListener>(listener));
    }

    /**
     * Removes only the first entry wrapping this exact instance, compared by identity.
     */
    public final void removeListener(DownloadListener listener) {
        if (!initialized) {
            return;
        }
        for (Iterator<WeakReference<DownloadListener>> iter = listeners.iterator(); iter.hasNext(); ) {
            if (iter.next().get() == listener) {
                iter.remove();
                return;
            }
        }
    }

    /**
     * started selects onDownloadStarted or onDownloadFinished. Entries whose referent was
     * collected are dropped during the same pass, and Iterator.remove allows that while iterating.
     */
    public final void notifyListeners(DownloadRequest task, boolean started) {
        if (!initialized) {
            return;
        }
        Iterator<WeakReference<DownloadListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = iterator.next().get();
            if (listener == null) {
                iterator.remove();
            } else if (started) {
                listener.onDownloadStarted(task);
            } else {
                listener.onDownloadFinished(task);
            }
        }
    }

    /**
     * Entry point for a user's download request. It ignores empty or non-http(s) URLs and only
     * shows a status toast if the URL is already in flight. It opens the APK if a previous
     * download's file still exists, and otherwise removes the stale record before choosing how to
     * enqueue.
     */
    public final void startDownload(String url, String fileName) {
        if (!initialized) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        // Matching is on the stripped URL, so the caller passes the URL without the appended
        // parameters.
        for (DownloadRequest task : pendingTasks) {
            if (stripVersionQuery(task.getUrl()).equalsIgnoreCase(url)) {
                // The toast mirrors what a new request would report: started, mobile data needed,
                // or no connectivity.
                if (DeviceInfo.isNetworkConnected()) {
                    if (DeviceInfo.isMobileConnected()) {
                        if (isMobileAllowed(url)) {
                            ReplaceableToast.makeText(appContext, R.string.SS_TOAST_STARTED_DOWNLOADING);
                        } else {
                            ReplaceableToast.makeText(appContext, R.string.SS_ALLOW_MOBILE_NETWORK_MSG_20X);
                        }
                    } else {
                        ReplaceableToast.makeText(appContext, R.string.SS_TOAST_STARTED_DOWNLOADING);
                    }
                } else {
                    ReplaceableToast.makeText(appContext, R.string.SS_WIFI_UNAVAILABLE_MSG);
                }
                return;
            }
        }

        int savedDownloadId = dbHelper.getDownloadId(url);
        if (savedDownloadId > 0) {
            String fileUri = dbHelper.getFileName(url);
            if (!TextUtils.isEmpty(fileUri) && new File(Uri.parse(fileUri).getPath()).exists()) {
                openDownloadedFile(fileUri);
                return;
            } else {
                // The record points to a file that is gone, so it is removed; otherwise
                // insertDownload would hit the url primary key and its insert would fail.
                dbHelper.deleteDownload(url);
            }
        }

        // Decision order: no network shows a toast, and a disabled download manager opens the
        // settings dialog. On mobile, isMndp asks for confirmation and isMndEnabled enqueues with
        // mobile data allowed and a notification; otherwise the request is enqueued without
        // allowAllNetworks or a notification, and a toast asks to allow mobile data. Off mobile
        // the request is enqueued without allowAllNetworks but with a notification.
        if (DeviceInfo.isNetworkConnected()) {
            if (isDownloadManagerEnabled()) {
                if (DeviceInfo.isMobileConnected()) {
                        if (UserSettings.getInstance().isMndp()) {
                            Bundle arguments = new Bundle();
                            // DownloadParam carries url and fileName to DownloadConfirmDialog,
                            // which takes over the decision.
                            arguments.putSerializable("download_param", new DownloadParam(url, fileName));
                            DialogActivity.startDialogWithArgs(ApplicationEnvironment.getAppContext(),
                                    DownloadConfirmDialog.class, arguments);
                    } else if (UserSettings.getInstance().isMndEnabled()) {
                        if (enqueueDownload(url, fileName, null, true, true)) {
                            ReplaceableToast.makeText(appContext, R.string.SS_TOAST_STARTED_DOWNLOADING);
                        }
                    } else {
                        if (enqueueDownload(url, fileName, null, false, false)) {
                            ReplaceableToast.makeText(appContext, R.string.SS_ALLOW_MOBILE_NETWORK_MSG_20X);
                        }
                    }
                } else {
                    if (enqueueDownload(url, fileName, null, false, true)) {
                        ReplaceableToast.makeText(appContext, R.string.SS_TOAST_STARTED_DOWNLOADING);
                    }
                }
            } else {
                DialogActivity.startDialogWithArgs(ApplicationEnvironment.getAppContext(),
                        DownloadSettingsDialog.class, null);
            }
        } else {
            ReplaceableToast.makeText(appContext, R.string.pass_tips_no_network);
        }
    }

    /**
     * Returns false before init, or after a toast if DownloadRequest cannot be created. Otherwise
     * it enqueues, tracks and records the request and returns true. The description goes only into
     * the request and the analytics report, and it is null when called from startDownload.
     */
    public final boolean enqueueDownload(String url, String fileName, String description, boolean allowMobileNetwork, boolean showNotificationWhileDownloading) {
        if (!initialized) {
            return false;
        }
        // Append version, channel and user parameters to the requested URL
        StringBuilder sb = new StringBuilder(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        sb.append("v=").append(StringUtils.nullToEmpty(DeviceInfo.getVersionName()));
        sb.append("&");
        sb.append("c=").append(StringUtils.nullToEmpty(DeviceInfo.getChannel()));
        sb.append("&");
        sb.append("u=").append(StringUtils.nullToEmpty(DeviceInfo.getUid()));
        url = sb.toString();
        DownloadRequest task;
        try {
            task = new DownloadRequest(url, fileName, description);
        } catch (IOException e) {
            ReplaceableToast.makeText(appContext, R.string.SS_FILE_CREATION_FAILED_20X);
            return false;
        }

        if (allowMobileNetwork) {
            task.allowAllNetworks();
        }
        if (showNotificationWhileDownloading) {
            task.showNotificationWhileDownloading();
        }
        if (initialized) {
            // The system id links the DownloadManager row, the pending task and the record. The
            // record is keyed by the stripped URL, so later lookups with the plain URL match it.
            long downloadId = downloadManager.enqueue(task);
            task.setDownloadId(downloadId);
            pendingTasks.add(task);
            dbHelper.insertDownload(downloadId, stripVersionQuery(task.getUrl()), allowMobileNetwork, DownloadStatus.DOWNLOADING);
        }
        // Listeners learn of the start right away, while the transfer itself runs inside
        // DownloadManager.
        notifyListeners(task, true);
        AnalyticsEvents.reportAppDownload(description);
        return true;
    }

    /**
     * Reads the status and local URI for one id. With no matching row or on any exception the
     * fields stay 0 and null; 0 equals no DownloadManager status constant, so DownloadReceiver
     * treats it as unsuccessful.
     */
    DownloadInfo queryStatus(long id) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        DownloadInfo status = new DownloadInfo(this);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                status.status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                status.localPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return status;
    }

    /**
     * Returns the local URI only when the row's source URI, stripped, equals url ignoring case and
     * the status is STATUS_SUCCESSFUL. Otherwise it returns null, which isDownloaded treats as not
     * downloaded.
     */
    private String queryLocalUri(long id, String url) {
        String localPath = null;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                String savedUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                if (!TextUtils.isEmpty(savedUri) && url.equalsIgnoreCase(stripVersionQuery(savedUri))) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        localPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return localPath;
    }

    /**
     * Returns the source URI with its appended parameters, or null when the id is unknown;
     * DownloadReceiver strips it to find the record.
     */
    String queryUri(long downloadId) {
        String uri = null;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return uri;
    }

    /**
     * Maps the DownloadManager status to DownloadStatus. It returns UNKNOWN when no row exists,
     * when the source URI belongs to another URL, or when the query throws; a null URI column also
     * ends here, because stripVersionQuery throws inside the try.
     */
    private DownloadStatus queryState(long downloadId, String url) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        DownloadStatus downloadStatus = DownloadStatus.UNKNOWN;
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                String savedUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                if (url.equalsIgnoreCase(stripVersionQuery(savedUri))) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            downloadStatus = DownloadStatus.PAUSED;
                            break;
                        // Pending downloads are reported as PAUSED, so isDownloading treats queued
                        // work as in progress.
                        case DownloadManager.STATUS_PENDING:
                            downloadStatus = DownloadStatus.PAUSED;
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            downloadStatus = DownloadStatus.DOWNLOADING;
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            downloadStatus = DownloadStatus.DOWNLOADED;
                            break;
                        case DownloadManager.STATUS_FAILED:
                            downloadStatus = DownloadStatus.FAILED;
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return downloadStatus;
    }

    /**
     * Opens an APK URI with ACTION_VIEW and the package-archive MIME type. FLAG_ACTIVITY_NEW_TASK
     * lets the start work when appContext is not an activity.
     */
    static void openDownloadedFile(String filename) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse(filename), "application/vnd.android.package-archive");
        appContext.startActivity(intent);
    }

    // Cuts off the appended "?v=" / "&v=" parameters and everything after them.
    static String stripVersionQuery(String in) {
        StringBuilder query = new StringBuilder(in);
        int index = Math.max(in.lastIndexOf("?v="), in.lastIndexOf("&v="));
        if (index > 0) {
            query.delete(index, in.length());
        }
        return query.toString();
    }

    /**
     * Searches installed packages for a system package whose upper-cased name contains DOWNLOADS
     * and that declares android.permission.ACCESS_DOWNLOAD_MANAGER. The package must also have a
     * provider class name containing DOWNLOADPROVIDER and a service name containing
     * DOWNLOADSERVICE. Returns the first package passing all these tests, or null.
     */
    public static String findDownloadManagerPackage(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS
                | PackageManager.GET_PROVIDERS | PackageManager.GET_SERVICES);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            if (packageInfo.packageName == null || !packageInfo.packageName.toUpperCase(Locale.getDefault())
                    .contains("DOWNLOADS")) {
                continue;
            }
            boolean downloadManagerPermission = false;
            if (packageInfo.permissions != null) {
                for (PermissionInfo permissionInfo : packageInfo.permissions) {
                    if (permissionInfo.name != null && permissionInfo.name
                            .equalsIgnoreCase("android.permission.ACCESS_DOWNLOAD_MANAGER")) {
                        downloadManagerPermission = true;
                        break;
                    }
                }
            }
            if (!downloadManagerPermission) {
                continue;
            }
            boolean downloadManagerProvider = false;
            if (packageInfo.providers != null) {
                for (ProviderInfo provider : packageInfo.providers) {
                    if (provider.name != null && provider.name.toUpperCase(Locale.US)
                            .contains("DOWNLOADPROVIDER")) {
                        downloadManagerProvider = true;
                        break;
                    }
                }
            }
            if (!downloadManagerProvider) {
                continue;
            }
            boolean downloadManagerService = false;
            if (packageInfo.services != null) {
                for (ServiceInfo service : packageInfo.services) {
                    if (service.name != null && service.name.toUpperCase(Locale.US)
                            .contains("DOWNLOADSERVICE")) {
                        downloadManagerService = true;
                        break;
                    }
                }
            }
            if (downloadManagerService) {
                return packageInfo.packageName;
            }
        }
        return null;
    }
}
