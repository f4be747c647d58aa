/*
 * Kinds of upgrade failure, each tied to a short hint string. The HTTP cases carry their status
 * code as text, and the rest carry a word tag. UpgradeException pairs one of these kinds with a
 * message.
 */
package com.opera.max.core.upgrade;

public enum UpgradeError {

    // 未知异常.
    UNHANDLED_ERROR("UnhandledError"),

    // 未知服务状态.
    UNHANDLED_SERVER_STATUS("UnhandledServerStatus"),

    // 401认证失败.
    HTTP_AUTHENTICATE_FAILED("401"),

    // 代理认证失败.
    PROXY_AUTHENTICATE_FAILED("407"),

    // 请求一个无效的Range.
    RANGE_NOT_SATISFIABLE("416"),

    // 网络异常.
    NET_IOEXCEPTION("NetIOException"),

    // 手机wifi被关闭.
    NET_WIFI_IS_OFF("WifiIsOff"),

    // 文件读写失败.
    FILE_IOEXCEPTION("FileIOExc"),

    // 下载需要重新开始.
    DOWNLOAD_RESTART("Restart"),

    // 下载被中断.
    INTERRUPTED("Interrupted"),

    // 需要再次发起请求.
    DOWNLOAD_NEED_RETRY("Retry"),

    // 文件损坏.
    FILE_BROKEN("FileBroken"),

    // 需要重定向.
    HTTP_NEED_REDIRECT("Redirect"),

    // 达到最大次数
    REACH_MAX_NUM("ReachMaxNux");

    /**
     * The hint given to the constructor for each constant.
     */
    private final String message;

    private UpgradeError(final String hint) {
        this.message = hint;
    }
}
