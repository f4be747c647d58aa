/*
 * Collects the HTTP response of one invite-code check and passes exactly one InviteResult, or null
 * on failure, to the checker's listener through the checker's handler.
 */
package com.opera.max;

import com.opera.max.core.util.HttpCallback;

final class InviteCodeCallback implements HttpCallback {
  final InviteCodeChecker outer;
  private boolean done;
  
  InviteCodeCallback(InviteCodeChecker ic) {
    outer = ic;
    done = false;
  }

  @Override
  public final void onStatus(int status) {
    // A non-200 status delivers null, which marks the callback done, so any body that follows is
    // ignored.
    if (status != 200) 
      deliver(null);
  }
  
  @Override
  public final void onData(byte[] buffer, int offset, int length) {
    // Only the first data chunk is parsed; after delivery, later chunks are ignored.
    if (!done) {
      InviteResult result = InviteResult.parse(new String(buffer, offset, length));
      deliver(result);
    }
  }
  
  @Override
  public final void onError() {
    deliver(null);
  }
  
  private void deliver(final InviteResult result) {
    if (!done) {
      done = true;  // make sure to complete only once
      outer.handler.post(new Runnable() {
        @Override
        public final void run() {
          if (outer.callback != null)
            outer.callback.onResult(result);
        }
      });
    }
  }
}
