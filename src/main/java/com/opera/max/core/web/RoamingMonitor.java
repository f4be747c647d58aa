/*
 * Tracks whether the device is roaming and reports changes. The singleton reads an initial state
 * from TelephonyManager, then registers one PhoneStateListener. Each service-state callback
 * derives a new RoamingState2 and may refresh subscriber ids and report a carrier to
 * WebUsageManager. On an actual change it updates NetworkStateHolder, then posts onRoamingChanged
 * to every listener on that listener's own Handler. Call-state callbacks go to EventBus as
 * CallStateEvent.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RoamingMonitor {
  private static RoamingMonitor instance;
  final TelephonyManager telephony;
  final List<ListenerEntry2> listeners;
  /**
   * Subscriber ids from the latest in-service callback with a ready SIM; null until the first such
   * read.
   */
  String[] simInfo;
  /**
   * Volatile so a value written by the telephony callback is visible to readers on other threads.
   */
  public volatile RoamingState2 roamingState;

  private RoamingMonitor(Context context) {
    this.listeners = new ArrayList<ListenerEntry2>();
    this.telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // Without a ready SIM the roaming flag is not consulted and the state starts as unknown.
    if (this.telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
      this.roamingState = this.telephony.isNetworkRoaming() ? RoamingState2.ROAMING_YES : RoamingState2.ROAMING_NO;
    } else {
      this.roamingState = RoamingState2.ROAMING_UNKNOWN;
    }
  }

  public static synchronized RoamingMonitor getInstance(Context context) {
    if (instance == null) {
      final RoamingMonitor monitor = new RoamingMonitor(context);
      instance = monitor;
      final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public final void onServiceStateChanged(ServiceState serviceState) {
          RoamingState2 newState;
          // Only in-service states give a yes or no answer; every other service state maps to
          // unknown.
          if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
            if (serviceState.getRoaming()) {
              newState = RoamingState2.ROAMING_YES;
            } else {
              newState = RoamingState2.ROAMING_NO;
            }

            RoamingMonitor mon = monitor;
            if (mon.telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
              final String[] oldSimInfo = mon.simInfo;
              mon.simInfo = DeviceInfo.getSubscriberIds();

              boolean singleSim = false;
              // Example: ids ["A", ""] or a one-element array count as a single SIM, while ["A",
              // "B"] does not.
              if (mon.simInfo.length < 2 || (TextUtils.isEmpty(mon.simInfo[1]))) {
                singleSim = true;
              }

              // Carrier is reported on the first read, and afterwards only when
              // the subscriber of a single-SIM device changes
              if (oldSimInfo == null || singleSim && !TextUtils.equals(mon.simInfo[0], oldSimInfo[0])) {
                WebUsageManager.getInstance(ApplicationEnvironment.getAppContext())
                  .setCarrierId(mon.simInfo[0]);
              }
            }
          } else {
            newState = RoamingState2.ROAMING_UNKNOWN;
          }

          // Listeners hear nothing when the state repeats, for example two in-service, non-roaming
          // callbacks in a row.
          boolean changed = false;
          if (monitor.roamingState != newState) {
            monitor.roamingState = newState;
            changed = true;
          }

          if (changed) {
            RoamingMonitor mon = monitor;
            NetworkStateHolder networkStateHolder = NetworkStateHolder.getInstance();
            ConnectivityReceiver connectivityReceiver = ConnectivityReceiver.getInstance();
            // NetworkStateHolder is updated directly here, before any listener runs, since
            // listener calls are only posted.
            networkStateHolder.updateNetwork(connectivityReceiver.getCurrentNetworkInfo());
            // The list lock is held only while posting; the listener calls run later on each
            // entry's Handler.
            synchronized (mon.listeners) {
              for (final ListenerEntry2 entry : mon.listeners) {
                entry.handler.post(new Runnable() {
                  @Override
                  public final void run() {
                    entry.listener.onRoamingChanged();
                  }
                });
              }
            }
          }
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
          super.onCallStateChanged(state, incomingNumber);
          EventBus.post(new CallStateEvent(state, incomingNumber));
        }
      };
      // One listener is registered for both service-state and call-state events.
      instance.telephony.listen(
        listener,
        PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_STATE);
    }
    return instance;
  }

  /**
   * Duplicates are kept and each is notified separately. The Handler is created on the calling
   * thread, which must have a Looper.
   */
  public final void addListener(RoamingListener listener) {
    synchronized (this.listeners) {
      this.listeners.add(new ListenerEntry2(listener));
    }
  }

  /**
   * Matches by identity and removes only the first entry, so a listener added twice stays
   * registered once.
   */
  public final void removeListener(RoamingListener listener) {
    synchronized (this.listeners) {
      for (Iterator<ListenerEntry2> iterator = this.listeners.iterator();
           iterator.hasNext(); ) {
        ListenerEntry2 entry = iterator.next();
        if (entry.listener == listener) {
          iterator.remove();
          break;
        }
      }
    }
  }
}
