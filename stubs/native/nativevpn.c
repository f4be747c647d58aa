/*
 * Stand-in for the app's native VPN engine (libnativevpn), which can't be had: a plain JNI library
 * with the natives that com.opera.max.core.vpn.NativeVPN and com.opera.max.swig.java_c_bridgeJNI
 * declare. It stores the values it is given, reads the command frames of the run loop's pipe
 * until the write end closes, and calls the Java director (Java4Native.call_fun/boostLog) back
 * when the loop starts and ends. It tunnels and proxies nothing. Built by pom.xml with gcc.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct { jobject self; } Java4Native;

static jclass bridge_class;
static jmethodID director_call_fun;
static jmethodID director_boost_log;
static jobject director; /* the last connected Java4Native */

static jboolean turbo_profile, pass_enabled, dns_proxy;
static jint network_type, operator_type;
static jint watcher_options[6];
static char package_name[256];

#define CHECK_SLOT_STATE 1 /* NativeCallId.CHECK_SLOT_STATE */

JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_swig_1module_1init(JNIEnv *env, jclass cls) {
    bridge_class = (*env)->NewGlobalRef(env, cls);
    director_call_fun = (*env)->GetStaticMethodID(env, cls, "SwigDirector_Java4Native_call_fun",
            "(Lcom/opera/max/swig/Java4Native;ILjava/lang/String;)V");
    director_boost_log = (*env)->GetStaticMethodID(env, cls, "SwigDirector_Java4Native_boostLog",
            "(Lcom/opera/max/swig/Java4Native;CLjava/lang/String;Ljava/lang/String;)V");
}

JNIEXPORT jlong JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_new_1Java4Native(JNIEnv *env, jclass cls) {
    return (jlong)(intptr_t)calloc(1, sizeof(Java4Native));
}

JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_delete_1Java4Native(JNIEnv *env, jclass cls, jlong ptr) {
    Java4Native *obj = (Java4Native *)(intptr_t)ptr;
    if (obj == NULL) return;
    if (obj->self != NULL) {
        if (director != NULL && (*env)->IsSameObject(env, director, obj->self)) director = NULL;
        (*env)->DeleteWeakGlobalRef(env, obj->self);
    }
    free(obj);
}

JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_Java4Native_1director_1connect(JNIEnv *env,
        jclass cls, jobject self, jlong ptr, jboolean mem_own, jboolean weak_global) {
    Java4Native *obj = (Java4Native *)(intptr_t)ptr;
    if (obj == NULL) return;
    obj->self = (*env)->NewWeakGlobalRef(env, self);
    director = obj->self;
}

JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_Java4Native_1change_1ownership(JNIEnv *env,
        jclass cls, jobject self, jlong ptr, jboolean take) {
}

/* The base class's own log and call do nothing; overrides are reached through the director. */
JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_Java4Native_1boostLog(JNIEnv *env, jclass cls,
        jlong ptr, jobject self, jchar level, jstring module, jstring text) {
}

JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_Java4Native_1call_1fun(JNIEnv *env, jclass cls,
        jlong ptr, jobject self, jint size, jstring buffer) {
}

JNIEXPORT jboolean JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_lockFile(JNIEnv *env, jclass cls, jstring path) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_unlockFile(JNIEnv *env, jclass cls, jstring path) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_enableTurboProfile(JNIEnv *env, jclass cls, jboolean on) {
    turbo_profile = on;
}

JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_enablePass(JNIEnv *env, jclass cls, jboolean on) {
    pass_enabled = on;
}

JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_enableDnsProxy(JNIEnv *env, jclass cls, jboolean on) {
    dns_proxy = on;
}

JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_turboStreamWatcherOptions(JNIEnv *env, jclass cls,
        jint a, jint b, jint c, jint d, jint e, jint f) {
    jint v[6] = { a, b, c, d, e, f };
    memcpy(watcher_options, v, sizeof(v));
}

JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_setNetworkType(JNIEnv *env, jclass cls, jint type) {
    network_type = type;
}

JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_setOperatorType(JNIEnv *env, jclass cls, jint type) {
    operator_type = type;
}

JNIEXPORT void JNICALL Java_com_opera_max_swig_java_1c_1bridgeJNI_setPackageName(JNIEnv *env, jclass cls, jstring name) {
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    strncpy(package_name, s, sizeof(package_name) - 1);
    (*env)->ReleaseStringUTFChars(env, name, s);
}

JNIEXPORT jstring JNICALL Java_com_opera_max_core_vpn_NativeVPN_getDefaultIp(JNIEnv *env, jclass cls, jboolean secondary) {
    return (*env)->NewStringUTF(env, "");
}

static void log_line(JNIEnv *env, const char *text) {
    if (director == NULL || director_boost_log == NULL) return;
    jstring module = (*env)->NewStringUTF(env, "vpn");
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticVoidMethod(env, bridge_class, director_boost_log, director, (jchar)'I', module, message);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static int read_full(int fd, unsigned char *buf, size_t n) {
    size_t got = 0;
    while (got < n) {
        ssize_t r = read(fd, buf + got, n - got);
        if (r <= 0) return got == 0 ? 0 : -1;
        got += (size_t)r;
    }
    return 1;
}

/* Reads frames (code, payload length, payload) until the pipe ends: 0 on a clean end, 1 on a cut frame. */
JNIEXPORT jint JNICALL Java_com_opera_max_core_vpn_NativeVPN_runLoop(JNIEnv *env, jclass cls, jint port, jint fd,
        jstring clientId, jint imageQuality, jint videoQuality, jint lastUpdate, jboolean direct, jboolean connected,
        jboolean loaded, jboolean active, jstring defaultServer, jstring sessionId, jstring sessionToken,
        jstring serverHost, jstring proxyHost, jint proxyPort, jstring channelVersion) {
    int result = 0;
    log_line(env, "loop started");
    if (director != NULL && director_call_fun != NULL) {
        (*env)->CallStaticVoidMethod(env, bridge_class, director_call_fun, director, (jint)CHECK_SLOT_STATE, (jstring)NULL);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    for (;;) {
        unsigned char head[8];
        int r = read_full(fd, head, sizeof(head));
        if (r == 0) break;
        if (r < 0) { result = 1; break; }
        unsigned int len = ((unsigned)head[4] << 24) | ((unsigned)head[5] << 16) | ((unsigned)head[6] << 8) | head[7];
        unsigned char *payload = malloc(len > 0 ? len : 1);
        r = len > 0 ? read_full(fd, payload, len) : 1;
        free(payload);
        if (r != 1) { result = 1; break; }
    }
    log_line(env, "loop ended");
    return result;
}

JNIEXPORT void JNICALL Java_com_opera_max_core_vpn_NativeVPN_tryStartAutoRestartProcess(JNIEnv *env, jclass cls,
        jstring libDir, jstring packageName, jboolean pie) {
}

JNIEXPORT void JNICALL Java_com_opera_max_core_vpn_NativeVPN_tryStartFeedbackProcess(JNIEnv *env, jclass cls,
        jstring libDir, jstring packageName, jstring browser, jboolean pie, jstring url) {
}
