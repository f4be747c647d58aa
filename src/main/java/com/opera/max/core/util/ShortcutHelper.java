package com.opera.max.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.List;

public final class ShortcutHelper {

    /**
     * The existence check runs in the background because it scans installed packages and queries a
     * provider. The broadcast is sent from onPostExecute.
     */
    public static void createShortcut(final Context context, final String name,
            final Intent.ShortcutIconResource iconResource, final Intent intent) {
        new AsyncTask<Void, Void, Void>() {

            private boolean exists = false;

            @Override
            protected Void doInBackground(Void... params) {
                // hasShortcut returns false on any failure, so the install broadcast is still sent
                // then.
                exists = hasShortcut(context, name, iconResource.resourceName);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (!exists) {
                    try {
                        Intent shortcutintent = new Intent(
                                "com.android.launcher.action.INSTALL_SHORTCUT");
                        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                        // Asks the launcher not to add a second shortcut with the same name.
                        shortcutintent.putExtra("duplicate", false);
                        context.sendBroadcast(shortcutintent);
                    } catch (Exception e) {
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns the authority of the first provider whose read or write permission equals the given
     * one. Returns null for an empty permission or no match.
     */
    private static String findProviderAuthority(Context context, String readSettingsPermission) {
        String result = null;
        // The do-while(false) lets each break fall through to the single return.
        do {
            if (TextUtils.isEmpty(readSettingsPermission))
                break;
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packagelist = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packagelist == null) {
                break;
            }
            for (PackageInfo pi : packagelist) {
                ProviderInfo[] providers = pi.providers;
                if (providers == null)
                    continue;
                for (ProviderInfo ai : providers) {
                    if (readSettingsPermission.equals(ai.readPermission)
                            || readSettingsPermission.equals(ai.writePermission)) {
                        return ai.authority;
                    }
                }
            }
        } while (false);
        return result;
    }

    // Tries to retrieve whether a shortcut exists for specified name of the
    // target identified by an iconResource.
    static boolean hasShortcut(Context context, String name, String iconResource) {
        boolean result = false;
        try {
            Context appContext = context.getApplicationContext();
            StringBuilder sb = new StringBuilder();

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveActivity = context.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            // Used when no home activity resolves. The permission then becomes
            // com.android.launcher.permission.READ_SETTINGS.
            String defaultLauncher = "com.android.launcher";
            if (resolveActivity != null && !TextUtils.isEmpty(resolveActivity.activityInfo.packageName)) {
                defaultLauncher = resolveActivity.activityInfo.packageName;
            }

            String s = sb.append(defaultLauncher)
                    .append(".permission.READ_SETTINGS").toString();
            String authority = findProviderAuthority(appContext, s);
            if (TextUtils.isEmpty(authority)) {
                return false;
            }

            String uri = "content://" + authority + "/favorites?notify=true";
            Uri contentUri = Uri.parse(uri);
            ContentResolver cr = context.getContentResolver();
            // Matches on both title and icon resource name. A shortcut with the same title but
            // another icon is not found.
            Cursor c = cr.query(contentUri, new String[] { "title", "iconResource" },
                    "title=? AND iconResource=?", new String[] { name, iconResource }, null);
            if (c != null) {
                result = c.getCount() > 0;
                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }
}
