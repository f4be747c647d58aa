/*
 * Builds one pass from a JSON object and keeps its lifecycle state and the app ids it covers. The
 * private constructor reads every known key into locals and skips unknown ones. It then validates
 * the values, throwing PassException, chooses an availability and an activation strategy, assigns
 * the final fields, and last calls updateUids and updateState. Only uids and state change after
 * construction. getEndTime, getExpiringSoonTime and the ORDER comparator read the stored state, so
 * updateState must be called again as server time advances or they report stale values.
 */
package com.opera.max.core.update;

import android.text.TextUtils;
import android.util.JsonReader;

import com.opera.max.core.AppSettings;
import com.opera.max.core.util.JsonStrings;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.util.TimeRange;
import com.opera.max.core.web.NetworkState2;
import com.opera.max.core.web.ServerTimeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Pass {
    /**
     * Holds 0, set in the static block below. It is widened to long in the duration, data-cap and
     * time checks.
     */
    public static final int ZERO;
    /**
     * Sorts by end time, then activation time, then title; see PassOrderComparator.
     */
    public static final Comparator<Pass> ORDER;
    public final PassActivationType activationType;
    public final PassAvailability availability;
    public final String passId;
    public final String groupId;
    public final String tradeNo;
    public final String title;
    public final String briefDescription;
    public final String detailedDescription;
    public final String shareMessage;
    public final String customTnc;
    public final AppSizeStats icon;
    public final AppSizeStats banner;
    /**
     * JSON "duration" multiplied by 1000. After construction exactly one of duration and dataCap
     * is nonzero, so 0 here means the pass has no time limit.
     */
    public final long duration;
    /**
     * Raw JSON "data_cap". It is 0 exactly when duration is nonzero.
     */
    public final long dataCap;
    /**
     * JSON "activation_time" multiplied by 1000. Any value above 0 means activated; negative input
     * is rejected.
     */
    public final long activationTime;
    public final PassActivation activation;
    public final long purchaseTime;
    public final long purchasePeriod;
    public final long purchaseCount;
    public final long obsoleteTime;
    public final double price;
    public final double marketPrice;
    public final int slot;
    public final String localCache;
    /**
     * Null unless the JSON had a nonempty "expired" string. Any such value makes an activated pass
     * expired in updateState.
     */
    public final String expired;
    public final PassUnavailableInfo unavailableInfo;
    public final List<String> apps;
    public final List<PassApp> appsInfo;
    /**
     * App ids found by matchUids. updateUids replaces the contents in place, so the set object
     * itself never changes.
     */
    public final Set<Integer> uids;
    public final boolean cached;
    public final boolean isCoupon;
    public final String operator;
    public final String label;
    /**
     * Set only through the cacheTime constructor; the other public constructor passes 0. When
     * nonzero, an activated pass counts as expired, and getEndTime is capped at this value.
     */
    private final long cacheTime;
    /**
     * True only when the raw "expired" value equals "data_cap".
     */
    private final boolean dataCapBased;
    /**
     * Null until the constructor's updateState call, and never null afterwards.
     */
    private PassState state;

    /**
     * Passes no network state, so matchUids returns null and uids stays empty. Country is null for
     * localized strings.
     */
    public Pass(JsonReader reader, String language, long cacheTime) throws PassException, IOException {
        this(reader, language, null, cacheTime, null);
    }

    /**
     * Uses a cacheTime of 0, so the pass is only expired by time or by an "expired" value.
     */
    public Pass(JsonReader reader, String language, String country, NetworkState2 networkState) throws PassException, IOException {
        this(reader, language, country, 0, networkState);
    }

    /**
     * Values are gathered in locals first, so each final field is assigned once, after all
     * validation has passed. Any PassException leaves no partly built object.
     */
    private Pass(JsonReader reader, String language, String country, long cacheTime, NetworkState2 networkState) throws PassException, IOException {
        this.apps = new ArrayList();
        this.appsInfo = new ArrayList();
        this.cached = false;
        this.uids = new HashSet();
        // Stays FREE unless activation_type is "app-install".
        PassActivationType activationType = PassActivationType.FREE;
        String id = null;
        String groupId = null;
        String tradeNo = null;
        String name = null;
        String briefDesc = null;
        String detailedDesc = null;
        String status = null;
        String shareMsg = null;
        String customTnc = null;
        String icon = null;
        String banner = null;
        String unavailableIcon = null;
        // Used when the JSON has no "slot" key.
        int slot = 1;
        long duration = 0;
        long dataCap = 0;
        String activationType1 = null;
        long activationTime = 0;
        String appName = null;
        String download = null;
        String appDownload = null;
        List<String> apps = null;
        List<PassApp> appsInfo = null;
        String localCache = null;
        String unavailableStrings = null;
        String expired = null;
        double price = 0;
        double marketPrice = 0;
        long obsoleteTime = 0;
        long purchaseCount = 0;
        long purchasePeriod = 0;
        long purchaseTime = 0;
        String label = null;
        boolean isCoupon = false;
        String operator = null;
        // Consumes exactly one object. Unrecognised keys are skipped at the end of the chain, so
        // extra server fields do not break parsing.
        reader.beginObject();
        while (reader.hasNext()) {
            String name1 = reader.nextName();
            if (name1.equals("id")) {
                id = JsonStrings.readString(reader);
            } else if (name1.equals("groupid")) {
                groupId = JsonStrings.readString(reader);
            } else if (name1.equals("trade_no")) {
                tradeNo = JsonStrings.readString(reader);
            } else if (name1.equals("name")) {
                name = JsonStrings.readLocalizedString(reader, language, country);
            } else if (name1.equals("brief_description")) {
                briefDesc = JsonStrings.readLocalizedString(reader, language, country);
            } else if (name1.equals("detailed_description")) {
                detailedDesc = JsonStrings.readLocalizedString(reader, language, country);
            } else if (name1.equals("status")) {
                status = JsonStrings.readString(reader);
            } else if (name1.equals("share_msg")) {
                shareMsg = JsonStrings.readLocalizedString(reader, language, country);
            } else if (name1.equals("custom_tnc")) {
                customTnc = JsonStrings.readLocalizedString(reader, language, country);
            } else if (name1.equals("icon")) {
                icon = JsonStrings.readString(reader);
            } else if (name1.equals("banner")) {
                banner = JsonStrings.readString(reader);
            } else if (name1.equals("slot")) {
                slot = reader.nextInt();
            } else if (name1.equals("unavailable_icon")) {
                unavailableIcon = JsonStrings.readString(reader);
            } else if (name1.equals("duration")) {
                // Converted by multiplying by 1000, like activation_time, obsolete_time and
                // purchase_time. data_cap and the purchase count and period stay raw.
                duration = reader.nextLong() * 1000;
            } else if (name1.equals("data_cap")) {
                dataCap = reader.nextLong();
            } else if (name1.equals("activation_type")) {
                activationType1 = JsonStrings.readString(reader);
            } else if (name1.equals("app_name")) {
                appName = JsonStrings.readString(reader);
            } else if (name1.equals("download")) {
                download = JsonStrings.readString(reader);
            } else if (name1.equals("app_download_pass")) {
                appDownload = JsonStrings.readString(reader);
            } else if (name1.equals("activation_time")) {
                activationTime = reader.nextLong() * 1000;
            } else if (name1.equals("apps")) {
                // Null strings are dropped. The list is created lazily, so it stays null when the
                // key is absent or holds only nulls; the app-install check treats both cases as
                // empty.
                reader.beginArray();
                while (reader.hasNext()) {
                    String app = JsonStrings.readString(reader);
                    if (app != null) {
                        if (apps == null) {
                            apps = new ArrayList();
                        }
                        apps.add(app);
                    }
                }
                reader.endArray();
            } else if (name1.equals("appsInfo")) {
                // Every element object becomes a PassApp whatever keys it holds. Missing strings
                // stay null, size defaults to 0, and the icon is wrapped in an AppSizeStats even
                // when absent.
                reader.beginArray();
                while (reader.hasNext()) {
                    String pkgName = null;
                    String sign = null;
                    String appName1 = null;
                    String desc = null;
                    String icon1 = null;
                    String download1 = null;
                    String version = null;
                    int apkSize = 0;
                    List<AppSizeStats> screenshots = null;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name2 = reader.nextName();
                        if (name2.equals("pkgName")) {
                            pkgName = JsonStrings.readString(reader);
                        } else if (name2.equals("sign")) {
                            sign = JsonStrings.readString(reader);
                        } else if (name2.equals("name")) {
                            appName1 = JsonStrings.readString(reader);
                        } else if (name2.equals("desc")) {
                            desc = JsonStrings.readString(reader);
                        } else if (name2.equals("icon")) {
                            icon1 = JsonStrings.readString(reader);
                        } else if (name2.equals("download")) {
                            download1 = JsonStrings.readString(reader);
                        } else if (name2.equals("version")) {
                            version = JsonStrings.readString(reader);
                        } else if (name2.equals("size")) {
                            apkSize = JsonStrings.readInt(reader, 0);
                        } else if (name2.equals("screenshots")) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                String screenshotUrl = JsonStrings.readString(reader);
                                // Empty or null screenshot URLs are dropped. screenshots stays
                                // null if none remain.
                                if (!TextUtils.isEmpty(screenshotUrl)) {
                                    if (screenshots == null) {
                                        screenshots = new ArrayList();
                                    }
                                    screenshots.add(new AppSizeStats(screenshotUrl));
                                }
                            }
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    if (appsInfo == null) {
                        appsInfo = new ArrayList();
                    }
                    appsInfo.add(new PassApp(pkgName, appName1, sign, desc, download1, version, apkSize, new AppSizeStats(icon1), screenshots));
                }
                reader.endArray();
            } else if (name1.equals("__local_cache")) {
                localCache = JsonStrings.readString(reader);
            } else if (name1.equals("unavailable_strings")) {
                unavailableStrings = JsonStrings.readLocalizedString(reader, language, country);
            } else if (name1.equals("expired")) {
                expired = JsonStrings.readString(reader);
            } else if (name1.equals("price")) {
                price = reader.nextDouble();
            } else if (name1.equals("market_price")) {
                marketPrice = reader.nextDouble();
            } else if (name1.equals("obsolete_time")) {
                obsoleteTime = reader.nextLong() * 1000;
            } else if (name1.equals("purchase_count")) {
                purchaseCount = reader.nextLong();
            } else if (name1.equals("purchase_period")) {
                purchasePeriod = reader.nextLong();
            } else if (name1.equals("purchase_time")) {
                purchaseTime = reader.nextLong() * 1000;
            } else if (name1.equals("is_coupon")) {
                // Any nonzero integer means true.
                isCoupon = reader.nextInt() != 0;
            } else if (name1.equals("label")) {
                label = JsonStrings.readString(reader);
            } else if (name1.equals("operator")) {
                operator = JsonStrings.readString(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The checks run in this order: id, title, the sign of duration and data cap, then the
        // either-or rule. For example, cap 0 with duration 0 fails at the next-but-one check, and
        // cap 100 with duration 3600000 fails at the one after. Cap 0 with duration 3600000
        // passes.
        if (id == null) {
            throw new PassException(null, "Pass ID can't be empty");
        } else if (name == null) {
            throw new PassException(id, "Pass title can't be empty");
        } else if (duration < ZERO) {
            throw new PassException(id, "Invalid Pass duration");
        } else if (dataCap < ZERO) {
            throw new PassException(id, "Invalid Pass data cap");
        } else if (dataCap == ZERO && duration == ZERO) {
            throw new PassException(id, "Pass data cap and duration can not be both 0");
        } else if (!(dataCap == ZERO || duration == ZERO)) {
            throw new PassException(id, "Pass data cap or duration should be 0");
        } else {
            PassAvailability availability1;
            // A missing status counts as available, as do "active" and "preview". Any other
            // unknown string rejects the whole pass.
            if (status == null || "active".equals(status) || "preview".equals(status)) {
                availability1 = PassAvailability.AVAILABLE;
            } else if ("unavailable".equals(status)) {
                availability1 = PassAvailability.UNAVAILABLE;
            } else if ("hidden".equals(status)) {
                availability1 = PassAvailability.HIDDEN;
            } else {
                throw new PassException(id, "Unknown pass status, status=" + status);
            }
            PassActivation passActivation1;
            // A missing activation_type means server activation. An unrecognised value leaves the
            // strategy null, which is rejected just below.
            if (activationType1 == null) {
                passActivation1 = new ServerActivation();
            } else if ("client".equals(activationType1)) {
                passActivation1 = new ClientActivation();
            } else if ("app-install".equals(activationType1)) {
                if (apps == null || apps.isEmpty()) {
                    throw new PassException(id, "Install pass should define \"apps\" to track");
                }
                // Only the first package in "apps" is tracked for installation, although all
                // entries are copied into this.apps.
                passActivation1 = new AppInstallActivation(new AppInfo(apps.get(0), appName, download, appDownload, name));
                activationType = PassActivationType.APP_INSTALL;
            } else {
                passActivation1 = null;
            }
            if (passActivation1 == null) {
                throw new PassException(id, "Invalid pass activation");
            } else if (activationTime < ZERO) {
                throw new PassException(id, "Invalid Pass activation time");
            } else {
                this.activationType = activationType;
                this.availability = availability1;
                this.passId = id;
                this.groupId = groupId;
                this.tradeNo = tradeNo;
                this.title = name;
                this.briefDescription = StringUtils.nullToEmpty(briefDesc);
                this.detailedDescription = StringUtils.nullToEmpty(detailedDesc);
                this.shareMessage = StringUtils.nullToEmpty(shareMsg);
                this.customTnc = customTnc;
                // icon is never null (an empty path is used), while banner is null when absent or
                // empty.
                this.icon = StringUtils.isEmpty(icon) ? new AppSizeStats("") : new AppSizeStats(icon);
                this.banner = StringUtils.isEmpty(banner) ? null : new AppSizeStats(banner);
                this.duration = duration;
                this.dataCap = dataCap;
                this.activation = passActivation1;
                this.activationTime = activationTime;
                if (apps != null) {
                    this.apps.addAll(apps);
                }
                if (appsInfo != null) {
                    this.appsInfo.addAll(appsInfo);
                }
                this.localCache = localCache;
                this.cacheTime = cacheTime;
                // Turns "" into null so that hasExpiration and updateState ignore an empty value.
                // dataCapBased reads the raw local instead.
                this.expired = StringUtils.emptyToNull(expired);
                this.dataCapBased = expired != null && expired.equals("data_cap");
                // Always non-null; its icon is null when unavailable_icon is absent or empty.
                this.unavailableInfo = new PassUnavailableInfo(StringUtils.isEmpty(unavailableIcon) ? null : new AppSizeStats(unavailableIcon), unavailableStrings);
                this.price = price;
                this.marketPrice = marketPrice;
                this.obsoleteTime = obsoleteTime;
                this.purchaseCount = purchaseCount;
                this.purchasePeriod = purchasePeriod;
                this.purchaseTime = purchaseTime;
                this.slot = slot;
                this.isCoupon = isCoupon;
                this.label = StringUtils.nullToEmpty(label);
                this.operator = StringUtils.nullToEmpty(operator);
                // Must come after every field above is set, because both calls read them.
                // updateState also fills state, which was null until now. When the pass is
                // activated with a duration and has neither cacheTime nor expired, updateState
                // needs ServerTimeManager.peekInstance().
                updateUids(networkState);
                updateState();
            }
        }
    }

    static {
        ZERO = Integer.valueOf("0");
    }

    static {
        ORDER = new PassOrderComparator();
    }

    /**
     * Registers the pass with its activation strategy. Returns false if an entry for this id
     * already exists or the strategy refuses the request.
     */
    public final boolean canActivate(PassCallback callback) {
        return this.activation.addEntry(this.passId, callback);
    }

    /**
     * An unavailable pass shows its unavailable icon if one was given; otherwise the regular icon
     * is used.
     */
    public final AppSizeStats getDisplayIcon() {
        if (this.availability.isUnavailable() && this.unavailableInfo.icon != null) {
            return this.unavailableInfo.icon;
        }
        return this.icon;
    }

    /**
     * True only when appsInfo holds exactly one app and its package name is that exact string.
     */
    public final boolean isAnyPass() {
        if (this.appsInfo == null || this.appsInfo.size() != 1) {
            return false;
        }
        return "com.drarino.anypass".equals(this.appsInfo.get(0).packageName);
    }

    public final boolean isActivated() {
        return this.activationTime > 0;
    }

    public final boolean hasDuration() {
        return this.duration != ZERO;
    }

    public final boolean hasDataCap() {
        return this.dataCap != ZERO;
    }

    public final boolean hasExpiration() {
        return this.expired != null;
    }

    public final boolean isDataCapBased() {
        return this.dataCapBased;
    }

    /**
     * Nonzero only for expired passes. For a timed pass it is the scheduled end, capped by
     * cacheTime: activation 1000, duration 500 and cacheTime 1200 give min(1500, 1200) = 1200. A
     * data-cap pass has no scheduled end, so it uses cacheTime, or activationTime when cacheTime
     * is 0.
     */
    public final long getEndTime() {
        if (this.state.isExpired()) {
            if (this.duration == ZERO) {
                return this.cacheTime != 0 ? this.cacheTime : this.activationTime;
            }
            if (this.cacheTime != 0) {
                return Math.min(this.activationTime + this.duration, this.cacheTime);
            }
            return this.activationTime + this.duration;
        }
        return 0;
    }

    /**
     * A pass without a duration reports Long.MAX_VALUE. An inactive pass reports its full
     * duration, and an active one reports end minus server time. For example, activation 10000,
     * duration 5000 and now 12000 give 3000. Negative results are clamped to 0.
     */
    public final long getRemainingTime() {
        long remaining;
        if (this.state == PassState.PASS_EXPIRED) {
            return 0;
        }
        if (this.duration == ZERO) {
            remaining = Long.MAX_VALUE;
        } else if (isActivated()) {
            remaining = (this.activationTime + this.duration) - ServerTimeManager.peekInstance().getServerTime();
        } else {
            remaining = this.duration;
        }
        return remaining >= ZERO ? remaining : 0;
    }

    /**
     * Returns null before activation or when no ServerTimeManager exists yet. A pass without a
     * duration gets dur = Long.MAX_VALUE - start, so start + dur reaches exactly Long.MAX_VALUE
     * without overflowing.
     */
    public final TimeRange getTimeRange() {
        ServerTimeManager timeManager = ServerTimeManager.peekInstance();
        if (!isActivated() || timeManager == null) {
            return null;
        }
        long start = timeManager.toLocalTime(this.activationTime);
        long dur = this.duration > 0 ? this.duration : Long.MAX_VALUE - start;
        return new TimeRange(start, dur);
    }

    public final PassState getState() {
        return this.state;
    }

    /**
     * Cases are checked in this order: not activated, then cacheTime or expired (both force expiry
     * regardless of time), then no duration, then server time. With activation 0, duration 100000
     * and margin m from calculateFourteenPercent, the pass is active before 100000 - m, expiring
     * soon until 100000, and expired from then on. Returns whether the state changed; the first
     * call always does, since state starts null.
     */
    public final boolean updateState() {
        PassState newState;
        if (!isActivated()) {
            newState = PassState.PASS_INACTIVE;
        } else if (this.cacheTime != 0 || this.expired != null) {
            newState = PassState.PASS_EXPIRED;
        } else if (!hasDuration()) {
            newState = PassState.PASS_ACTIVE;
        } else {
            long fourteenPercent = AppSettings.calculateFourteenPercent(this.duration);
            long endTime = this.activationTime + this.duration;
            long now = ServerTimeManager.peekInstance().getServerTime();
            if (now < endTime - fourteenPercent) {
                newState = PassState.PASS_ACTIVE;
            } else if (now < endTime) {
                newState = PassState.PASS_EXPIRING_SOON;
            } else {
                newState = PassState.PASS_EXPIRED;
            }
        }
        boolean stateChanged = this.state != newState;
        this.state = newState;
        return stateChanged;
    }

    /**
     * Returns the server time of the next scheduled state change. For an active pass this is the
     * start of the warning margin; for an expiring-soon pass it is the end time. Returns 0 for
     * inactive passes, passes without a duration and expired passes. activationTime is final and
     * state is derived from it, so an activated pass is never PASS_INACTIVE here and the default
     * branch cannot be reached.
     */
    public final long getExpiringSoonTime() {
        if (!isActivated() || !hasDuration() || this.state == PassState.PASS_EXPIRED) {
            return 0;
        }
        long endTime = this.activationTime + this.duration;
        switch (this.state) {
            case PASS_ACTIVE:
                return endTime - AppSettings.calculateFourteenPercent(this.duration);
            case PASS_EXPIRING_SOON:
                return endTime;
            default:
                assert false;
                return 0;
        }
    }

    /**
     * Returns true only when the stored set changed. A null result from matchUids clears the set.
     * Equal size plus containsAll is treated as set equality.
     */
    public final boolean updateUids(NetworkState2 networkState) {
        Set<Integer> networkIds = matchUids(this.appsInfo, networkState);
        if (networkIds == null) {
            if (this.uids.isEmpty()) {
                return false;
            }
            this.uids.clear();
            return true;
        } else if (networkIds.size() == this.uids.size() && networkIds.containsAll(this.uids)) {
            return false;
        } else {
            this.uids.clear();
            this.uids.addAll(networkIds);
            return true;
        }
    }

    /**
     * Returns null when there are no apps, no network state, or nothing installed matches.
     * Otherwise it maps package names to uids, then each uid to an app id.
     */
    private static Set<Integer> matchUids(List<PassApp> appsInfo, NetworkState2 networkState) {
        if (appsInfo.isEmpty() || networkState == null) {
            return null;
        }
        List<Pattern> patterns = null;
        List<String> plainNames = null;
        for (PassApp appInfo : appsInfo) {
            // 42 is '*': such package names are treated as patterns
            if (appInfo.packageName.indexOf(42) >= 0) {
                try {
                    // The name is compiled as a regex, so "com.example.*" matches
                    // "com.example.mail" because '.' matches any character. A name that fails to
                    // compile falls through to exact matching below.
                    Pattern pattern = Pattern.compile(appInfo.packageName);
                    if (pattern != null) {
                        if (patterns == null) {
                            patterns = new ArrayList();
                        }
                        patterns.add(pattern);
                        continue;
                    }
                } catch (Exception e) {
                }
            }
            // Reached for names without '*' and for patterns that failed to compile; these are
            // looked up by exact key.
            if (plainNames == null) {
                plainNames = new ArrayList();
            }
            plainNames.add(appInfo.packageName);
        }
        Map<String, com.opera.max.core.web.AppInfo> packageNames = networkState.getPrimaryApps();
        Map<String, com.opera.max.core.web.AppInfo> packageSecondaryNames = networkState.getSecondaryApps();
        Set<Integer> tmpUids = new HashSet();
        // Patterns are tested against every installed app in both the primary and the secondary
        // map; uids go into a set, so apps matched twice count once.
        if (patterns != null) {
            for (Pattern pattern : patterns) {
                for (com.opera.max.core.web.AppInfo primaryApp : packageNames.values()) {
                    if (primaryApp.isInstalled() && pattern.matcher(primaryApp.getPackageName()).matches()) {
                        tmpUids.add(primaryApp.getUid());
                    }
                }
                for (com.opera.max.core.web.AppInfo secondaryApp : packageSecondaryNames.values()) {
                    if (secondaryApp.isInstalled() && pattern.matcher(secondaryApp.getPackageName()).matches()) {
                        tmpUids.add(secondaryApp.getUid());
                    }
                }
            }
        }
        if (plainNames != null) {
            for (String packageName : plainNames) {
                com.opera.max.core.web.AppInfo primaryInfo = packageNames.get(packageName);
                if (primaryInfo != null && primaryInfo.isInstalled()) {
                    tmpUids.add(primaryInfo.getUid());
                }
                com.opera.max.core.web.AppInfo secondaryInfo = packageSecondaryNames.get(packageName);
                if (secondaryInfo != null && secondaryInfo.isInstalled()) {
                    tmpUids.add(secondaryInfo.getUid());
                }
            }
        }
        if (tmpUids.isEmpty()) {
            return null;
        }
        // Each uid is resolved again through getApp, and only installed results contribute their
        // app id. The method can therefore still return null even when tmpUids was not empty.
        Set<Integer> networkIds = null;
        for (Integer uid : tmpUids) {
            com.opera.max.core.web.AppInfo appInfo2 = networkState.getApp(uid.intValue(), 3);
            if (!(appInfo2 == null || !appInfo2.isInstalled())) {
                if (networkIds == null) {
                    networkIds = new HashSet();
                }
                networkIds.add(appInfo2.getAppId());
            }
        }
        return networkIds;
    }
}
