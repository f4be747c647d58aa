/*
 * Declares opening, closing, resetting and enabling a store, reading plain and secure values with
 * defaults, saving, and adding or removing TrafficRecorder listeners.
 */
package com.opera.max.core.purchase;

public interface PaymentBridge {
    void addListener(TrafficRecorder recorder);

    void close();

    String getSecureValue(String key, String defaultValue, boolean flag);

    String getValue(String key, String defaultValue, boolean flag);

    boolean isAvailable(String key);

    boolean isReady();

    void open();

    void removeListener(TrafficRecorder recorder);

    void reset();

    void save(String key, String value, String extra);

    void setEnabled(boolean enabled);
}
