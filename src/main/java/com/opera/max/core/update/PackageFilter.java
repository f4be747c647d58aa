/*
 * Resolves the package entries of one or more passes against the device's app snapshot, covering
 * both single and shared-user packages. The constructors sort each entry into either a regex
 * pattern (entries containing '*') or a plain name, record its label, and then call applyState
 * with the current usage data. applyState rebuilds packages (installed matches), uids (parent UIDs
 * of any match) and exactNames whenever the snapshot version changes. findMatch expands a wildcard
 * against the installed packages found.
 */
package com.opera.max.core.update;

import android.text.TextUtils;

import com.opera.max.core.util.StringUtils;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.NetworkState2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public final class PackageFilter {
    /**
     * Installed package names matched by this filter; applyState rebuilds it for each new snapshot
     * version.
     */
    public final Set<String> packages;

    /**
     * After applyState, holds the plain names that were not found in the shared package map and
     * are not among the installed packages.
     */
    private final Set<String> exactNames;
    private final Set<Integer> uids;
    private final List<Pattern> patterns;
    private final Map<String, String> labels;
    private final List<String> names;
    /**
     * UIDs of installed matched apps whose label and product name both differ from the pass app's
     * label; applyState only ever adds to this set.
     */
    final Set<Integer> resolvedUids;

    /**
     * Starting at -1 makes the first applyState call rebuild the sets, unless the snapshot version
     * is itself -1.
     */
    private long lastVersion;

    public PackageFilter(Pass pass) {
        this.packages = new HashSet<String>();
        this.labels = new HashMap<String, String>();
        this.exactNames = new HashSet<String>();
        this.uids = new HashSet<Integer>();
        this.patterns = new ArrayList<Pattern>();
        this.names = new ArrayList<String>();
        this.resolvedUids = new TreeSet<Integer>();
        this.lastVersion = -1;

        // A null pass gives an empty filter and never loads usage data.
        if (pass != null) {
            // A plain name may contain only letters, digits, underscores and dots.
            Pattern safePattern = Pattern.compile("^[a-zA-Z0-9_.]+$");
            collectPatterns(pass, safePattern);
            applyState(ApplicationManager.getInstance().getUsageData());
        }
    }

    public PackageFilter(List<Pass> passes) {
        this.packages = new HashSet<String>();
        this.labels = new HashMap<String, String>();
        this.exactNames = new HashSet<String>();
        this.uids = new HashSet<Integer>();
        this.patterns = new ArrayList<Pattern>();
        this.names = new ArrayList<String>();
        this.resolvedUids = new TreeSet<Integer>();
        this.lastVersion = -1;

        Pattern safePattern = Pattern.compile("^[a-zA-Z0-9_.]+$");
        for (Pass pass: passes) {
            // Any-passes and disabled passes contribute no entries.
            if (!pass.isAnyPass() && pass.getState().isEnabled()) {
                collectPatterns(pass, safePattern);
            }
        }

        // An empty list leaves every set empty without loading usage data; a non-empty list whose
        // passes are all skipped still loads it.
        if (!passes.isEmpty()) {
            applyState(ApplicationManager.getInstance().getUsageData());
        }
    }

    public static boolean isWildcard(String source) {
        // Only '*' marks a wildcard; other regex characters in a plain name make the safe-name
        // check reject it instead.
        return source.indexOf('*') >= 0;
    }

    private void collectPatterns(Pass pass, Pattern safePattern) {
        for (PassApp app: pass.appsInfo) {
            // Labels are keyed by the raw entry text, which is also the pattern string, so
            // applyState can look labels up for both kinds of entry.
            labels.put(app.packageName, StringUtils.nullToEmpty(app.name));
            if (isWildcard(app.packageName)) {
                try {
                    // The entry is compiled as a Java regex as is, so in "com.foo.*" each dot
                    // matches any character.
                    Pattern p = Pattern.compile(app.packageName);
                    if (p != null) {
                        patterns.add(p);
                        continue;
                    }
                } catch (Exception e) {
                }
            }

            // A wildcard that fails to compile falls through to this check, which its '*' always
            // fails, so such an entry is dropped.
            if (safePattern.matcher(app.packageName).matches()) {
                names.add(app.packageName);
            }
        }
    }

    /**
     * For a wildcard, returns the first matching installed package in HashSet order, or "" when
     * none matches or s is not a valid regex. Any other string is returned unchanged.
     */
    public final String findMatch(String s) {
        if (isWildcard(s)) {
            try {
                Pattern pattern = Pattern.compile(s);
                if (pattern != null) {
                    for (String str: packages) {
                        if (pattern.matcher(str).matches()) {
                            return str;
                        }
                    }
                }
                return "";
            } catch (Exception e) {
                return "";
            }
        }
        return s;
    }

    private void addIfDifferent(String s, AppInfo appInfo) {
        // Adds the UID only when the pass label is non-empty and the app has both a label and a
        // product name that each differ from it, ignoring case. For example, pass label "Maps"
        // against app label "maps" adds nothing.
        if (!TextUtils.isEmpty(s)) {
            String label = appInfo.getLabel();
            String productName = appInfo.getProductName();

            if (!TextUtils.isEmpty(label) && !s.equalsIgnoreCase(label) &&
                    !TextUtils.isEmpty(productName) && !s.equalsIgnoreCase(productName)) {
                resolvedUids.add(appInfo.getUid());
            }
        }
    }

    public final void applyState(NetworkState2 state) {
        if (this.lastVersion != state.getVersion()) {
            this.lastVersion = state.getVersion();

            Map<String, AppInfo> exactPackages = state.getPackages();
            Map<String, AppInfo> sharedPackages = state.getSharedPackages();

            this.packages.clear();
            this.exactNames.clear();
            this.uids.clear();

            for (Pattern pattern: patterns) {
                String passAppLabel = labels.get(pattern.pattern());

                for (AppInfo appInfo: exactPackages.values()) {
                    if (pattern.matcher(appInfo.getPackageName()).matches()) {
                        // The parent UID is recorded for every match, even an uninstalled one,
                        // while packages takes only installed apps.
                        uids.add(ApplicationManager.resolveParent(appInfo).getUid());

                        if (appInfo.isInstalled()) {
                            packages.add(appInfo.getPackageName());
                            addIfDifferent(passAppLabel, appInfo);
                        }
                    }
                }

                for (AppInfo appInfo: sharedPackages.values()) {
                    if (pattern.matcher(appInfo.getPackageName()).matches()) {
                        uids.add(ApplicationManager.resolveParent(appInfo).getUid());

                        if (appInfo.isInstalled()) {
                            // A shared entry can stand for several packages, and all of them are
                            // added.
                            packages.addAll(appInfo.getPackageNames());
                            addIfDifferent(passAppLabel, appInfo);
                        }
                    }
                }
            }

            // exactNames starts with every plain name and is pruned below.
            exactNames.addAll(names);
            for (String packageName: names) {
                String passAppLabel = labels.get(packageName);
                AppInfo appInfo = exactPackages.get(packageName);

                if (appInfo != null) {
                    uids.add(ApplicationManager.resolveParent(appInfo).getUid());

                    if (appInfo.isInstalled()) {
                        packages.add(appInfo.getPackageName());
                        addIfDifferent(passAppLabel, appInfo);
                    }
                }

                // appInfo is reassigned here, so the check below removes the name only when it was
                // found in the shared map.
                appInfo = sharedPackages.get(packageName);
                if (appInfo != null) {
                    uids.add(ApplicationManager.resolveParent(appInfo).getUid());

                    if (appInfo.isInstalled()) {
                        packages.addAll(appInfo.getPackageNames());
                        addIfDifferent(passAppLabel, appInfo);
                    }
                }

                if (appInfo != null)
                    exactNames.remove(packageName);
            }

            // A name found only in the exact map stays unless its app is installed, in which case
            // this line removes it.
            exactNames.removeAll(packages);
        }
    }
}
