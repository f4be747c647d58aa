/*
 * Pairs a RoamingListener with a Handler on the looper of the thread that creates it, so
 * notifications run on that thread.
 */
package com.opera.max.core.web;

import android.os.Handler;

final class ListenerEntry2 {
  final Handler handler;
  final RoamingListener listener;

  ListenerEntry2(RoamingListener listener) {
    this.handler = new Handler();
    this.listener = listener;
  }
}
