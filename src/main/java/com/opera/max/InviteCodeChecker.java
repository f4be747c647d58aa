/*
 * Sends an invite code to the check endpoint as a form POST and reports the parsed verdict to the
 * listener on the main thread through InviteCodeCallback.
 */
package com.opera.max;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.opera.max.core.util.AsyncHttpTask;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InviteCodeChecker {
  final InviteCodeListener callback;
  /**
   * Bound to the main Looper, so listener results arrive on the UI thread whichever thread the
   * HTTP task calls back on.
   */
  final Handler handler = new Handler(Looper.getMainLooper());

  public InviteCodeChecker(InviteCodeListener cb) {
    callback = cb;
  }
  
  public final void checkCode(Context context, String code) {
    AsyncHttpTask t = new AsyncHttpTask(context, "https://invitecode.vendor.example//check");
    t.setMethod(HttpMethod.POST);
    t.addHeader("Content-Type", "application/x-www-form-urlencoded");
    t.addHeader("Accept", "application/json");
    // Only the code is URL-encoded, and a null code is concatenated as the text "null".
    t.setBody("uid=" + DeviceInfo.getUid() + "&branding=" + DeviceInfo.getAppKey() + "&code=" + encode(code));
    t.setListener(new InviteCodeCallback(this), null);
    t.start();
  }
  
  // form-encodes a value; null is passed through unchanged
  private static String encode(String value) {
    if (value == null)
      return null;
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // If UTF-8 is reported unsupported, the raw value is sent.
      return value;
    }
  }
  
}
