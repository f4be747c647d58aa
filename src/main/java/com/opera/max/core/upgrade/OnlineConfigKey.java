/*
 * Each constant's name() is a JSON key read by OnlineConfigProfileEntity.parse, so a constant's
 * spelling, including oem_upgrade_ping, must match the key in the parsed config exactly.
 */
package com.opera.max.core.upgrade;

enum OnlineConfigKey {

    directedHosts,
    directedApps,
    turboServer,
    dmUploadEnabled,
    dmUploadInterval,
    forceUseSmsQuery,
    showQuestionnaire,
    tltdp,
    apc,
    ctPackageBuy,
    efw,
    trafficActivity,
    interval,
    oem_upgrade_ping,
    cmccPackageBuyList,
    turboStreamWatcherOptions,
    afe,
    compressApps,
    httpDNS,
    directedPassApps
}
