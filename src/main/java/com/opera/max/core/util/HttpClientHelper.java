package com.opera.max.core.util;

/**
 * The server host under the name VpnRuntime reads it: OperaHttpClient holds it.
 */
public class HttpClientHelper extends HttpUtil {
}
