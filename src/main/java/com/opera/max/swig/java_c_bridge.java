/*
 * Stateless static facade that forwards each call unchanged to the matching native method in
 * java_c_bridgeJNI. No argument is checked on the Java side.
 */
package com.opera.max.swig;

public class java_c_bridge {
    public static boolean lockFile(String lockpath) {
        // The boolean comes straight from native code.
        return java_c_bridgeJNI.lockFile(lockpath);
    }

    public static boolean unlockFile(String lockpath) {
        return java_c_bridgeJNI.unlockFile(lockpath);
    }

    public static void enableTurboProfile(boolean enable) {
        java_c_bridgeJNI.enableTurboProfile(enable);
    }

    public static void enablePass(boolean enable) {
        java_c_bridgeJNI.enablePass(enable);
    }

    public static void enableDnsProxy(boolean enable) {
        java_c_bridgeJNI.enableDnsProxy(enable);
    }

    /**
     * The six values are passed by position, so callers must keep this order; nothing on the Java
     * side checks their ranges.
     */
    public static void turboStreamWatcherOptions(int minBufferFillBytes, int initPauseLimitBytes, int normalPauseLimitBytes, int fadeInStepZeros, int fadeInStepLimitBytes, int currentTransferLimitBytes) {
        java_c_bridgeJNI.turboStreamWatcherOptions(minBufferFillBytes, initPauseLimitBytes, normalPauseLimitBytes, fadeInStepZeros, fadeInStepLimitBytes, currentTransferLimitBytes);
    }

    public static void setNetworkType(int type) {
        java_c_bridgeJNI.setNetworkType(type);
    }

    public static void setOperatorType(int type) {
        java_c_bridgeJNI.setOperatorType(type);
    }

    public static void setPackageName(String packageName) {
        java_c_bridgeJNI.setPackageName(packageName);
    }
}
