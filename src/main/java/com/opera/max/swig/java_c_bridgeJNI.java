/*
 * Declares the native functions behind Java4Native and java_c_bridge. Instance functions take the
 * native address as jarg1 and the owning Java object as jarg1_. The class also exposes static
 * dispatchers that native code can call to reach a Java object's methods.
 */
package com.opera.max.swig;

public class java_c_bridgeJNI {
    public static final native long new_Java4Native();

    public static final native void delete_Java4Native(long jarg1);

    public static final native void Java4Native_boostLog(long jarg1, Java4Native jarg1_, char jarg2, String jarg3, String jarg4);

    public static final native void Java4Native_call_fun(long jarg1, Java4Native jarg1_, int jarg2, String jarg3);

    public static final native boolean lockFile(String jarg1);

    public static final native boolean unlockFile(String jarg1);

    public static final native void enableTurboProfile(boolean jarg1);

    public static final native void enablePass(boolean jarg1);

    public static final native void enableDnsProxy(boolean jarg1);

    public static final native void turboStreamWatcherOptions(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6);

    public static final native void setNetworkType(int jarg1);

    public static final native void setOperatorType(int jarg1);

    public static final native void setPackageName(String jarg1);

    public static final native void Java4Native_director_connect(Java4Native obj, long cptr, boolean mem_own, boolean weak_global);

    public static final native void Java4Native_change_ownership(Java4Native obj, long cptr, boolean take_or_release);
    static {
        swig_module_init();
    }

    /**
     * Dispatches to the instance method, so a subclass override of boostLog is the one that runs.
     */
    public static void SwigDirector_Java4Native_boostLog(Java4Native self, char level, String module, String context) {
        self.boostLog(level, module, context);
    }

    /**
     * Same dispatch for call_fun; a subclass override receives the size and buffer unchanged.
     */
    public static void SwigDirector_Java4Native_call_fun(Java4Native self, int size, String buffer) {
        self.call_fun(size, buffer);
    }

    private static final native void swig_module_init();
}
