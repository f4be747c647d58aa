/*
 * Keeps the VPN turbo server addresses current by posting a JSON report to a remote endpoint and
 * storing the addresses it returns through VpnSettings. updateServerIps sends at once with a
 * caller's network report. scheduleUpdate runs a self-rescheduling timer whose delay comes from
 * the last-update time and interval kept in UserSettings, both in seconds. Every response handler
 * stamps the update time, applies the "ip" and "interval" fields and calls scheduleUpdate, so the
 * chain runs on while IP updating is enabled. The constructor registers with EventBus; onEvent
 * records the network type that goes into every request, and setTurboEnabled starts or stops the
 * chain.
 */
package com.opera.max.core.util;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.UserSettings;
import com.opera.max.core.vpn.VpnSettings;
import com.opera.max.core.web.NetworkEvent;
import com.opera.max.core.web.NetworkType;
import com.opera.max.core.web.VpnConnectionState;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.core.web.VpnStateManager;
import com.opera.max.swig.java_c_bridge;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TurboServerIpUpdater {

    private static TurboServerIpUpdater instance = null;
    /**
     * Stays NETWORK_3G until the first onEvent; its ordinal, not its name, goes to the native
     * bridge and into the "network" field of each request.
     */
    public NetworkType networkType = NetworkType.NETWORK_3G;

    protected TurboServerIpUpdater() {
        EventBus.register(this);
    }

    /**
     * Lazily created on first call; that first creation also registers the instance with EventBus
     * through the constructor.
     */
    public static TurboServerIpUpdater getInstance() {
        if (instance == null)
            instance = new TurboServerIpUpdater();
        return instance;
    }

    public final void onEvent(NetworkEvent event) {
        networkType = event.networkType;
        // Because the ordinal is passed, reordering the NetworkType constants changes the number
        // seen by native code and by the server.
        java_c_bridge.setNetworkType(networkType.ordinal());
    }

    /**
     * Sends one request right away; an empty report, or one that makeUpdateInfo cannot merge,
     * returns without sending or rescheduling.
     */
    public final void updateServerIps(final String network_report) {
        if (!TextUtils.isEmpty(network_report)) {
            final String updateInfo = makeUpdateInfo(network_report);
            if (!TextUtils.isEmpty(updateInfo)) {
                // The tag passed here matches the one scheduleUpdate posts under and
                // setTurboEnabled cancels, which ties this call to the timer's posts.
                ThreadUtils.cancelAllOn("TurboServerIPUpdater");
                ThreadUtils.postOnThread(new Runnable(){
                     public final void run() {
                         StringEntity stringEntity = null;
                         try {
                             // The entity carries the JSON body as UTF-8; if it cannot be built,
                             // the task returns before any request, so no reschedule follows from
                             // it.
                             stringEntity = new StringEntity(updateInfo, "UTF-8");
                         } catch (Exception e) {
                             new StringBuilder("fail to create entity for uploadTruboStreamWatcherLog, err=").append(e.toString());
                             return;
                         }
                         AsyncHttpClient client = HttpClientProvider.getClient();
                         // AsyncHttpClient.addHeader adds the header to the shared client, so
                         // later requests made through it carry "bpv" as well.
                         client.addHeader("bpv", "true");
                         client.post(ApplicationEnvironment.getAppContext(), "http://ip.service.example/api/turboip", stringEntity,
                         "application/json", new AsyncHttpResponseHandler() {
                                
                                 // Success and failure run the same steps. Both do nothing at all
                                 // if IP updating was turned off while the request was in flight,
                                 // which also ends the reschedule chain.
                                 @Override
                                 public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                     if (UserSettings.getInstance().isIpUpdateEnabled()) {
     	                                // The stamp is taken before parsing, so the next delay
     	                                // counts from now even when the body is missing or
     	                                // malformed.
     	                                UserSettings.getInstance().setIpLastUpdateTime(System.currentTimeMillis()/1000);
     	                                if (statusCode == 200 && responseBody != null) {
     	                                    try {
                                             String jsonData = new String(responseBody, "UTF-8");
                                             JSONObject json = new JSONObject(jsonData);
                                             // "ip" may be an array of slot addresses or a single
                                             // cluster string; optJSONArray returns null for the
                                             // string form, which sends control to the else
                                             // branch.
                                             JSONArray array = json.optJSONArray("ip");
                                             if (array != null) {
                                                 ArrayList<String> ips = new ArrayList<String>();
                                                 for (int i = 0; i < array.length(); i ++)
                                                     ips.add(array.getString(i));
                                                 // Entries are joined with commas, so ["a:1","b:2"]
                                                 // is stored as "a:1,b:2"; an empty array joins to ""
                                                 // and leaves the old addresses in place.
                                                 String slotAddr = TextUtils.join(",", ips);
                                                 if (!TextUtils.isEmpty(slotAddr)) {
                                                     VpnSettings.setSlotAddresses(ApplicationEnvironment.getAppContext(), slotAddr);
                                                 }
                                             } else {
                                                 String cluster = json.optString("ip", null);
                                                 // A cluster string is stored only if it holds a
                                                 // colon, so "h:80" is kept while a bare "h" is
                                                 // ignored.
                                                 if (!TextUtils.isEmpty(cluster) && cluster.indexOf(':') != -1) {
                                                     VpnSettings.setCluster(ApplicationEnvironment.getAppContext(), cluster);
                                                 }
                                             }
                                             String interval = json.optString("interval", null);
                                             if (!TextUtils.isEmpty(interval)) {
                                                 // "2h" becomes 7200 seconds and is stored; results
                                                 // of 0 or below, such as from "90s" or "-1h", keep
                                                 // the current interval.
                                                 int ipUpdateInterval = parseTimeInterval(interval);
                                                 if (ipUpdateInterval > 0)
                                                     UserSettings.getInstance().setIpUpdateInterval(ipUpdateInterval);
                                             }
        	                               } catch (JSONException e) {
        	                                    new StringBuilder("onReceiveData decode failed err=").append(e.toString());
        	                               } catch (UnsupportedEncodingException e) {
        	                                    new StringBuilder("onReceiveData decode failed err=").append(e.toString());
        	                               }
     	                                }
    	                                // Reached after the try whatever the parse outcome, so a
    	                                // bad body still keeps the timer going; fields stored
    	                                // before a parse error stay stored.
    	                                scheduleUpdate();
                                     }
                                 }
                                 
                                 // Handles the failure callback exactly as onSuccess does,
                                 // including the check for status 200, so a failed request still
                                 // stamps the time and reschedules.
                                 @Override
                                 public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                     if (UserSettings.getInstance().isIpUpdateEnabled()) {
     	                                // Stamping on failure too makes the next delay count from
     	                                // this attempt rather than from the last success.
     	                                UserSettings.getInstance().setIpLastUpdateTime(System.currentTimeMillis()/1000);
     	                                if (statusCode == 200 && responseBody != null) {
     	                                    try {
                                             String jsonData = new String(responseBody, "UTF-8");
                                             JSONObject json = new JSONObject(jsonData);
                                             JSONArray array = json.optJSONArray("ip");
                                             if (array != null) {
                                                 ArrayList<String> ips = new ArrayList<String>();
                                                 for (int i = 0; i < array.length(); i ++)
                                                     ips.add(array.getString(i));
                                                 String slotAddr = TextUtils.join(",", ips);
                                                 if (!TextUtils.isEmpty(slotAddr)) {
                                                     VpnSettings.setSlotAddresses(ApplicationEnvironment.getAppContext(), slotAddr);
                                                 }
                                             } else {
                                                 String cluster = json.optString("ip", null);
                                                 if (!TextUtils.isEmpty(cluster) && cluster.indexOf(':') != -1) {
                                                     VpnSettings.setCluster(ApplicationEnvironment.getAppContext(), cluster);
                                                 }
                                             }
                                             String interval = json.optString("interval", null);
                                             if (!TextUtils.isEmpty(interval)) {
                                                 int ipUpdateInterval = parseTimeInterval(interval);
                                                 if (ipUpdateInterval > 0)
                                                     UserSettings.getInstance().setIpUpdateInterval(ipUpdateInterval);
                                             }
        	                               } catch (JSONException e) {
        	                                    new StringBuilder("onReceiveData decode failed err=").append(e.toString());
        	                               } catch (UnsupportedEncodingException e) {
        	                                    new StringBuilder("onReceiveData decode failed err=").append(e.toString());
        	                               }
     	                                }
    	                                // Continues the chain after a failure just as after a
    	                                // success.
    	                                scheduleUpdate();
                                     }
                                 }
                             });
                     }
                },"TurboServerIPUpdater");
            }
        }
    }

    /**
     * Posts one delayed check under the "TurboServerIPUpdater" tag. The posted task either stamps
     * and reschedules itself or sends a request whose handlers call scheduleUpdate again.
     */
    public final void scheduleUpdate() {
        long interval = UserSettings.getInstance().getIpUpdateInterval();
        long lastUpdateTime = UserSettings.getInstance().getIpLastUpdateTime();
        // Both stored values are in seconds: with a 7200 s interval and the last update 1000 s
        // ago, the delay is 6200 s.
        long secondsFromNow = lastUpdateTime + interval - System.currentTimeMillis()/1000;
        // An overdue update runs at once instead of with a negative delay.
        if (secondsFromNow < 0)
            secondsFromNow = 0;
        // Delays longer than ten days are treated as due now.
        if (secondsFromNow > 10 * 24 * 60 * 60) {
            // A value this large also arises when the stored stamp lies ahead of the clock, and
            // that case too runs now.
            secondsFromNow = 0;
        }
        ThreadUtils.postDelayedOn(new Runnable(){
            public void run(){
                // The request is sent only when IP updating is on, the VPN is enabled and its
                // connection state is STARTED. Otherwise nothing is sent and the time is stamped,
                // so the check repeats after the stored interval, subject to the clamps above.
                if (!UserSettings.getInstance().isIpUpdateEnabled() || !VpnHelper.isVpnEnabled(ApplicationEnvironment.getAppContext())
                        || VpnStateManager.getInstance().getConnectionState() != VpnConnectionState.STARTED) {
                    UserSettings.getInstance().setIpLastUpdateTime(System.currentTimeMillis()/1000);
                    scheduleUpdate();
                } else {
                    // The timer sends no network report, only the base fields built by
                    // makeUpdateInfo.
                    String updateInfo = makeUpdateInfo(null);
                    StringEntity stringEntity = null;
                    try {
                        stringEntity = new StringEntity(updateInfo, "UTF-8");
                    } catch (Exception e) {
                        new StringBuilder("fail to create entity for uploadTruboStreamWatcherLog, err=").append(e.toString());
                        return;
                    }
                    AsyncHttpClient client = HttpClientProvider.getClient();
                    // Same shared-client header as the immediate request.
                    client.addHeader("bpv", "true");
                    client.post(ApplicationEnvironment.getAppContext(), "http://ip.service.example/api/turboip", stringEntity,
                    "application/json", new AsyncHttpResponseHandler() {
                           // These two handlers repeat the immediate request's handlers step for
                           // step: stamp the time, store slot addresses or cluster, adopt a
                           // positive interval, then reschedule.
                           @Override
                           public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                if (UserSettings.getInstance().isIpUpdateEnabled()) {
                                    UserSettings.getInstance().setIpLastUpdateTime(System.currentTimeMillis()/1000);
                                    if (statusCode == 200 && responseBody != null) {
                                        try {
                                            String jsonData = new String(responseBody, "UTF-8");
                                            JSONObject json = new JSONObject(jsonData);
                                            JSONArray array = json.optJSONArray("ip");
                                            if (array != null) {
                                                ArrayList<String> ips = new ArrayList<String>();
                                                for (int i = 0; i < array.length(); i ++)
                                                    ips.add(array.getString(i));
                                                String slotAddr = TextUtils.join(",", ips);
                                                if (!TextUtils.isEmpty(slotAddr)) {
                                                    VpnSettings.setSlotAddresses(ApplicationEnvironment.getAppContext(), slotAddr);
                                                }
                                            } else {
                                                // Reached only when "ip" is not an array; the value
                                                // needs a colon to be stored.
                                                String cluster = json.optString("ip", null);
                                                if (!TextUtils.isEmpty(cluster) && cluster.indexOf(':') != -1) {
                                                    VpnSettings.setCluster(ApplicationEnvironment.getAppContext(), cluster);
                                                }
                                            }
                                            String interval = json.optString("interval", null);
                                            if (!TextUtils.isEmpty(interval)) {
                                                int ipUpdateInterval = parseTimeInterval(interval);
                                                if (ipUpdateInterval > 0)
                                                    UserSettings.getInstance().setIpUpdateInterval(ipUpdateInterval);
                                            }
                                       } catch (JSONException e) {
                                            new StringBuilder("onReceiveData decode failed err=").append(e.toString());
                                       } catch (UnsupportedEncodingException e) {
                                            new StringBuilder("onReceiveData decode failed err=").append(e.toString());
                                       }
                                    }
                                    // This call keeps the periodic timer alive after each
                                    // successful round.
                                    scheduleUpdate();
                                }
                            }
                           
                            // Failure is handled like success, so an unreachable server is retried
                            // on the same timing as a successful round.
                            @Override
                            public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                if (UserSettings.getInstance().isIpUpdateEnabled()) {
                                    UserSettings.getInstance().setIpLastUpdateTime(System.currentTimeMillis()/1000);
                                    if (statusCode == 200 && responseBody != null) {
                                        try {
                                            String jsonData = new String(responseBody, "UTF-8");
                                            JSONObject json = new JSONObject(jsonData);
                                            JSONArray array = json.optJSONArray("ip");
                                            if (array != null) {
                                                ArrayList<String> ips = new ArrayList<String>();
                                                for (int i = 0; i < array.length(); i ++)
                                                    ips.add(array.getString(i));
                                                String slotAddr = TextUtils.join(",", ips);
                                                if (!TextUtils.isEmpty(slotAddr)) {
                                                    VpnSettings.setSlotAddresses(ApplicationEnvironment.getAppContext(), slotAddr);
                                                }
                                            } else {
                                                String cluster = json.optString("ip", null);
                                                if (!TextUtils.isEmpty(cluster) && cluster.indexOf(':') != -1) {
                                                    VpnSettings.setCluster(ApplicationEnvironment.getAppContext(), cluster);
                                                }
                                            }
                                            String interval = json.optString("interval", null);
                                            if (!TextUtils.isEmpty(interval)) {
                                                int ipUpdateInterval = parseTimeInterval(interval);
                                                if (ipUpdateInterval > 0)
                                                    UserSettings.getInstance().setIpUpdateInterval(ipUpdateInterval);
                                            }
                                       } catch (JSONException e) {
                                            new StringBuilder("onReceiveData decode failed err=").append(e.toString());
                                       } catch (UnsupportedEncodingException e) {
                                            new StringBuilder("onReceiveData decode failed err=").append(e.toString());
                                       }
                                    }
                                    // Reschedules after a failed round too.
                                    scheduleUpdate();
                                }
                            }
                        });
                }
            }
        }, secondsFromNow*1000, "TurboServerIPUpdater");
    }

    /**
     * Builds the request body from uid, "carrier:apn", the fixed name "update_ip", channel,
     * api_version "0.1", the network ordinal and the app version, then adds every top-level key of
     * the optional report. Any exception, including a report that is not valid JSON, yields "",
     * which updateServerIps treats as nothing to send.
     */
    final String makeUpdateInfo(final String network_report) {
        JSONObject jsonBody = new JSONObject();
        try {
            // The apn value joins the name of the SIM carrier type constant and the queried APN
            // with a colon.
            String s = DeviceInfo.getSimCarrierType().name() + ":" + ApnHelper.queryApn();
            jsonBody.put("uid", DeviceInfo.getUid()).put("apn", s).put("name", "update_ip")
                .put("channel_id", DeviceInfo.getChannelVersion()).put("api_version", "0.1")
                .put("network", networkType.ordinal()).put("version", DeviceInfo.getVersionName());
                
            // Report keys are copied last, so a key matching a base field replaces it: a report
            // holding "network" overrides the ordinal.
            if (!TextUtils.isEmpty(network_report)) {
                JSONObject network_object = new JSONObject(network_report);
                Iterator keys = network_object.keys();
                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    jsonBody.put(key, network_object.get(key));
                }
            }
        } catch (Exception e) {
            new StringBuilder("makeUpdateInfo, err=").append(e.toString());
            return "";
        }
        return jsonBody.toString();
    }

    // Converts values such as "2h" or "30m" to seconds; anything else yields 0.
    static int parseTimeInterval(String timeString) {
        // The input is trimmed and lower-cased first, so " 5H " gives 18000. A suffix other than h
        // or m, such as "90s", or a non-numeric prefix, such as "xh", gives 0. A negative number
        // passes through as a negative result.
        int timeNum = 0;
        if (!TextUtils.isEmpty(timeString)) {
            String timeStr = timeString.trim().toLowerCase(Locale.getDefault());
            try {
                if (timeStr.endsWith("h"))
                    timeNum = 60*60*Integer.parseInt(timeStr.substring(0, timeStr.length() - 1));
                else if (timeStr.endsWith("m"))
                    timeNum = 60*Integer.parseInt(timeStr.substring(0, timeStr.length() - 1));
            } catch (NumberFormatException e) {
                new StringBuilder("extractTimeNum err=").append(e.toString());
            }
        }
        return timeNum;
    }

    /**
     * Does nothing when the setting already matches, so repeated calls start no extra timers.
     */
    public final void setTurboEnabled(boolean turboEnabled) {
        if (turboEnabled != UserSettings.getInstance().isIpUpdateEnabled()) {
            UserSettings.getInstance().setIpUpdateEnabled(turboEnabled);
            if (turboEnabled) {
                // A stamp of 0 makes the first computed delay negative, so scheduleUpdate runs the
                // first round immediately.
                UserSettings.getInstance().setIpLastUpdateTime(0);
                scheduleUpdate();
            } else {
                // Disabling resets the slot addresses to "default" and cancels under the timer's
                // tag; in-flight responses then see the setting off and stop the chain.
                VpnSettings.setSlotAddresses(ApplicationEnvironment.getAppContext(), "default");
                ThreadUtils.cancelAllOn("TurboServerIPUpdater");
            }
        }
    }
}
