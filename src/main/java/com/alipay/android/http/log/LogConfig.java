package com.alipay.android.http.log;

/**
 * Where LogInterceptor logs: the log tag and priority.
 */
final class LogConfig
{
    final String tag;
    final int level;

    LogConfig(String tag, int level)
    {
        this.tag = tag;
        this.level = level;
    }
}
