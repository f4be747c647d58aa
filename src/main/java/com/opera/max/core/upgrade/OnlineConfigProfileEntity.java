/*
 * Parses the online configuration JSON into feature flags, limits and string lists, keyed by
 * OnlineConfigKey names. parse also acts on two entries right away: turboStreamWatcherOptions
 * values go straight to the native bridge, and httpDNS switches TurboServerIpUpdater. The interval
 * key sets ProfileBase's update interval. Field initialisers match parse's fallback values, so a
 * key missing from the JSON gives the same value as a never-parsed object. The exceptions are
 * turboServer, which becomes "", and the lists, which become empty instead of null.
 */
package com.opera.max.core.upgrade;

import android.os.Parcel;

import com.opera.max.core.sync.ProfileBase;
import com.opera.max.core.util.TurboServerIpUpdater;
import com.opera.max.swig.java_c_bridge;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigProfileEntity extends ProfileBase {

    private boolean dmUploadEnabled = true;
    /**
     * 86400000 ms is 24 hours (24 × 3600000), the same fallback parse uses.
     */
    private long dmUploadInterval = 86400000L;
    private boolean forceUseSmsQuery = true;
    private boolean showQuestionnaire = true;
    private boolean apcEnabled = false;
    private long tltdpValue = -1L;
    private boolean ctPackageBuy = false;
    private boolean trafficActivity = false;
    private boolean oemUpgradePing = false;
    private boolean afeEnabled = true;

    private String turboServer;
    private Collection<String> directedApps;
    private Collection<String> directedPassApps;
    private Collection<String> directedHosts;
    private Collection<String> compressApps;
    private Collection<String> cmccPackageBuyList;

    public final Collection<String> getDirectedHosts() {
        // Before parse these list fields are null, and each getter then returns a fresh empty
        // list, so callers never get null.
        return directedHosts != null ? directedHosts : new ArrayList<String>();
    }

    public final Collection<String> getDirectedApps() {
        return directedApps != null ? directedApps : new ArrayList<String>();
    }

    public final Collection<String> getDirectedPassApps() {
        return directedPassApps != null ? directedPassApps : new ArrayList<String>();
    }

    public final Collection<String> getCompressApps() {
        return compressApps != null ? compressApps : new ArrayList<String>();
    }

    public final Collection<String> getCmccPackageBuyList() {
        return cmccPackageBuyList == null ? new ArrayList<String>() : cmccPackageBuyList;
    }

    public final String getTurboServer() {
        // Null before parse; after parse it is "" when the key is missing.
        return turboServer;
    }

    public final boolean isDmUploadEnabled() {
        return dmUploadEnabled;
    }

    public final long getDmUploadInterval() {
        return dmUploadInterval;
    }

    public final boolean isForceUseSmsQuery() {
        return forceUseSmsQuery;
    }

    public final boolean isEnabled() {
        // Returns the afe flag, which is true unless the JSON sets it false.
        return afeEnabled;
    }

    public final boolean isCtPackageBuy() {
        return ctPackageBuy;
    }

    public final boolean isOemUpgradePing() {
        return oemUpgradePing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    protected final boolean parse(String content) {
        // Fields are assigned one by one. If anything throws partway, fields set before it keep
        // their new values, the rest keep the old ones, and false is returned. A value of the
        // wrong type does not throw here: each opt call falls back to its default.
        try {
            JSONObject jsonObject = new JSONObject(content);
            apcEnabled = jsonObject.optBoolean(OnlineConfigKey.apc.name(), false);
            ctPackageBuy = jsonObject.optBoolean(OnlineConfigKey.ctPackageBuy.name(), false);

            directedApps = parseStringList(jsonObject, OnlineConfigKey.directedApps.name());
            directedPassApps = parseStringList(jsonObject, OnlineConfigKey.directedPassApps.name());
            directedHosts = parseStringList(jsonObject, OnlineConfigKey.directedHosts.name());
            compressApps = parseStringList(jsonObject, OnlineConfigKey.compressApps.name());

            dmUploadEnabled = jsonObject.optBoolean(OnlineConfigKey.dmUploadEnabled.name(), true);
            dmUploadInterval = jsonObject.optLong(OnlineConfigKey.dmUploadInterval.name(), 86400000L);
            forceUseSmsQuery = jsonObject.optBoolean(OnlineConfigKey.forceUseSmsQuery.name(), true);
            showQuestionnaire = jsonObject.optBoolean(OnlineConfigKey.showQuestionnaire.name(), true);

            afeEnabled = jsonObject.optBoolean(OnlineConfigKey.afe.name(), true);
            tltdpValue = jsonObject.optLong(OnlineConfigKey.tltdp.name(), -1L);

            trafficActivity = jsonObject.optBoolean(OnlineConfigKey.trafficActivity.name(), false);
            turboServer = jsonObject.optString(OnlineConfigKey.turboServer.name(), "");

            // A missing interval gives 1440, which is passed to setUpdateInterval unchanged.
            long interval = jsonObject.optLong(OnlineConfigKey.interval.name(), 1440L);
            setUpdateInterval(interval);

            oemUpgradePing = jsonObject.optBoolean(OnlineConfigKey.oem_upgrade_ping.name(), false);

            cmccPackageBuyList = parseStringList(jsonObject, OnlineConfigKey.cmccPackageBuyList.name());

            //更新watch configs
            JSONObject jsonWatchObj = jsonObject.optJSONObject(OnlineConfigKey.turboStreamWatcherOptions.name());
            if (jsonWatchObj != null) {
                // Runs only when a turboStreamWatcherOptions object exists; each of its six
                // options falls back to -1 when absent.
                java_c_bridge.turboStreamWatcherOptions(
                        jsonWatchObj.optInt("active", -1),
                        jsonWatchObj.optInt("max_wait_time", -1),
                        jsonWatchObj.optInt("max_bad_host_num", -1),
                        jsonWatchObj.optInt("max_bad_threshold", -1),
                        jsonWatchObj.optInt("retry_turbo_time", -1),
                        jsonWatchObj.optInt("idle_time", -1));
            }

            //httpDNS
            int status = jsonObject.optInt(OnlineConfigKey.httpDNS.name(), -1);
            // A value of -1, or a missing key, leaves TurboServerIpUpdater untouched. A value of 1
            // enables it, and any other value, such as 0 or 2, disables it.
            if(status != -1) {
                TurboServerIpUpdater.getInstance().setTurboEnabled(status == 1);
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static Collection<String> parseStringList(JSONObject jsonObject, String key) {
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        // A missing key or a non-array value gives an empty list, never null.
        return jsonArray != null ? toStringList(jsonArray) : new ArrayList<String>();
    }
    private static Collection<String> toStringList(JSONArray jsonArray) {
        Collection<String> strings = new ArrayList<String>();
        // If jsonArray.getString throws, the loop stops and the strings gathered so far are
        // returned.
        try {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                strings.add(jsonArray.getString(i));
            }
        } catch (JSONException ignored) {
        }
        return strings;
    }
}
