/*
 * Operations of a saving service: mode queries and listeners, per-app whitelist, blocklist and
 * traffic rules, a saving level, and mobile-data settings. ServiceRegistry returns a SavingManager
 * for the name saving.
 */
package com.opera.max.core.purchase;

public interface SavingService {

    void start();

    void stop();

    /**
     * In SavingManager, getVpnMode changes arrive through onModeChanged and getSavingMode changes
     * through onModeReset.
     */
    int getVpnMode();

    int getSavingMode();

    void refreshMode();

    void stopSaving();

    void addListener(SavingModeListener listener);

    void removeListener(SavingModeListener listener);

    void allowSavingApp(String appPackageName);

    void disallowSavingApp(String appPackageName);

    void clearSavingWhitelist();

    boolean isSavingAllowed(String appPackageName);

    /**
     * In SavingManager the array getters return null when the read throws or the store yields
     * null.
     */
    String[] getSavingWhitelist();

    void blockApp(String appPackageName);

    void unblockApp(String appPackageName);

    void clearBlockedApps();

    boolean isAppBlocked(String appPackageName);

    String[] getBlockedApps();


    void addTrafficRule(String appPackageName, String rulePackageName);

    void removeTrafficRule(String appPackageName, String rulePackageName);

    void clearTrafficRules();

    boolean isTrafficAllowed(String appPackageName, String rulePackageName);

    String[] getTrafficRules();


    /**
     * SavingManager takes and returns the level as a CompressionLevel ordinal.
     */
    public void setSavingLevel(int level);

    public int getSavingLevel();


    public void setMobileAllowed(String appPackageName, boolean allowed);

    public String[] getMobileApps();

    public boolean isMobileAllowed(String appPackageName);

    public void setAutoSaving(boolean enabled);

    public boolean isMobileSavingOn();


    public void addMobileApp(String appPackageName);

    public void removeMobileApp(String appPackageName);

    public void clearMobileApps();

    public String[] getMobileBlockList();

    public boolean isMobileAppListed(String appPackageName);
}
