/*
 * Immutable value object that groups an int code, a PackageInfo2, a secure flag and a QueryReason
 * origin, all fixed at construction.
 */
package com.opera.max.core.web;

import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.store.QueryReason;

public final class RequestInfo {
  public final int code;
  public final PackageInfo2 session;
  public final boolean secure;
  public final QueryReason origin;

  public RequestInfo(int code, PackageInfo2 session,
    boolean secure, QueryReason origin) {
    this.code = code;
    this.session = session;
    this.secure = secure;
    this.origin = origin;
  }
}
