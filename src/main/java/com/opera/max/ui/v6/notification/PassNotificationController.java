/*
 * Singleton that decides when pass notifications appear, and keeps them in step with settings,
 * carrier, pass state and package installs. start(service) must run before setVisible. It records
 * the carrier, creates the permanent notification once, and registers listeners: a settings
 * observer, a refresh listener for carrier checks, per-pass update listeners, a pass-state
 * listener and package events. stop() removes them. Whether a pass has been announced is stored
 * per trade number in preferences, so each pass gets one usage or expiry notification until its
 * state changes.
 */
package com.opera.max.ui.v6.notification;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.UserSettings;
import com.opera.max.core.interop.ChangeCallback;
import com.opera.max.core.update.AppFinder;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassChangeListener;
import com.opera.max.core.update.PassManager;
import com.opera.max.core.update.PassState;
import com.opera.max.core.update.StateListener;
import com.opera.max.core.update.StateListenerAdapter;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateListener;
import com.opera.max.core.update.UpdateManager;
import com.opera.max.core.update.Updater;
import com.opera.max.core.update.UpdatersListener;
import com.opera.max.core.util.AppPreferences;
import com.opera.max.core.util.Carrier;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.PackageEvent;
import com.opera.max.core.web.ServerTimeManager;
import com.opera.max.ui.pass.PassUtils;
import com.opera.max.ui.v2.pass.PassExpirationNotificationControl;

import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

public class PassNotificationController
{
  /**
   * volatile so that double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile PassNotificationController instance;
  /**
   * Maps a pass trade number to its "already notified" flag; the flag survives restarts.
   */
  final AppPreferences tracker = new AppPreferences("pass_notifi");
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final StateListener foregroundListener = new StateListenerAdapter()
  {
    @Override
    public final void onRefreshStarted()
    {
      // Each refresh start rechecks the carrier type.
      PassNotificationController.this.onCarrierChanged();
    }
  };
  private final Observer observer = new Observer()
  {
    @Override
    public final void update(Observable observable, Object arg)
    {
      // Only these setting keys matter; the permanent notification is started or stopped to match
      // the current allowance.
      if (("show_notification".equals(arg)) || ("HIDE_NOTIFICATION_AFTER_SAVING_OFF".equals(arg)) || ("RUN_SILENTLY".equals(arg))) {
        if (PassNotificationController.this.isNotificationAllowed())
        {
          if (PassNotificationController.this.display != null) {
            PassNotificationController.this.display.start();
          }
        }
        else if (PassNotificationController.this.display != null) {
          PassNotificationController.this.display.stop();
        }
      }
    }
  };
  private final UpdateListener passListener = new UpdateListener()
  {
    @Override
    public final void onUpdated(Pass pass, long usage)
    {
      // Usage is checked before expiry, and both use the same flag. A pass that got a usage
      // notification gets no expiry notification until its flag is cleared.
      if ((PassUtils.isWithinUsageLimit(pass, usage)) && (!isNotified(pass)))
      {
        markNotified(pass);
        PassNotificationController.this.showUsageNotificationFor(pass, usage);
      }
      else if ((PassUtils.isExpiringSoon(pass)) && (!isNotified(pass)))
      {
        markNotified(pass);
        long expireTime = pass.obsoleteTime;
        ServerTimeManager.peekInstance().getServerTime();
        PassNotificationController.this.showPassNotificationFor(pass);
      }
    }
  };
  private final PassChangeListener storeListener = new PassChangeListener()
  {
    @Override
    public final void onPassStateChanged(Pass pass, PassState state)
    {
      // A real state change cancels the pass's promo and clears its flag, so the pass can be
      // announced again.
      if ((state != null) && (state.isChanged()))
      {
        cancelNotificationFor(pass);
        clearNotified(pass);
      }
    }
  };
  private final UpdatersListener collectionListener = new UpdatersListener()
  {
    @Override
    public final void onUpdatersChanged(Collection<Updater> updaters)
    {
      bindPasses(updaters);
    }
  };
  private final ChangeCallback serverListener = new ChangeCallback()
  {
    @Override
    public final void onChanged()
    {
      // Retries a package install that was waiting because its app had not yet been found; a null
      // pendingPackage is a no-op.
      PassNotificationController.this.handlePackage(PassNotificationController.this.pendingPackage);
    }
  };
  String pendingPackage;
  /**
   * Stays UNKNOWN until start() records the real carrier, and goes back to UNKNOWN in stop().
   */
  Carrier currentState = Carrier.UNKNOWN;
  PermanentNotification display;
  private Collection<Updater> passes;
  
  private void showPassNotificationFor(Pass pass)
  {
    PassNotification.showPassNotification(ApplicationEnvironment.getAppContext(), pass);
  }
  
  private void showUsageNotificationFor(Pass pass, long usage)
  {
    PassNotification.showUsageNotification(ApplicationEnvironment.getAppContext(), pass, usage);
  }
  
  private void onCarrierChanged()
  {
    Carrier newState = DeviceInfo.getCarrierType();
    // Acts only when both the old and new carriers are known and differ. Moving from or to UNKNOWN
    // does not update currentState, so only start() can replace an UNKNOWN value.
    if ((!this.currentState.isUnknown()) && (!newState.isUnknown()) && (newState != this.currentState))
    {
      this.currentState = newState;
      Context context = ApplicationEnvironment.getAppContext();
      PassExpirationNotificationControl.getInstance().clearNotifications();
      PassNotification.cancelStatusNotification(context);
      PassNotification.cancelAllAppNotifications(context);
      // After clearing, the paused-status notification is posted again only when active passes
      // exist.
      if (!PassManager.getInstance().getActivePassesChannel().getPasses().isEmpty()) {
        PassNotification.showStatusNotification(context);
      }
    }
  }
  
  private boolean isNotified(Pass pass)
  {
    return this.tracker.getBoolean(pass.tradeNo);
  }
  
  private void cancelNotificationFor(Pass pass)
  {
    PassNotification.cancelAppNotification(ApplicationEnvironment.getAppContext(), pass);
  }
  
  private void markNotified(Pass pass)
  {
    this.tracker.setBoolean(pass.tradeNo, true);
  }
  
  private void clearNotified(Pass pass)
  {
    this.tracker.removeKey(pass.tradeNo);
  }
  
  private PassNotificationController() {}
  
  public static PassNotificationController getInstance()
  {
    // Double-checked locking: the lock is taken only while the instance is still null.
    if (instance == null) {
      synchronized (PassNotificationController.class)
      {
        if (instance == null) {
          instance = new PassNotificationController();
        }
      }
    }
    return instance;
  }
  
  public final void start(Service service)
  {
    // The carrier is recorded first so that later refreshes have a baseline to compare against.
    this.currentState = DeviceInfo.getCarrierType();
    EventBus.register(this);
    ApplicationManager.getInstance().addDeviceListener(this.serverListener);
    // The permanent notification is created only once per start/stop cycle, and shown only if
    // notifications are allowed.
    if (this.display == null)
    {
      this.display = new PermanentNotification(service);
      if (isNotificationAllowed()) {
        this.display.start();
      }
    }
    UserSettings.getInstance().addObserver(this.observer);
    StatusManager.getInstance().addListener(this.foregroundListener);
    // Binds the current updaters before listening for changes, so passes that already exist get
    // listeners too.
    bindPasses(UpdateManager.getInstance().getUpdaters());
    UpdateManager.getInstance().addListener(this.collectionListener);
    PassManager.getInstance().registerPassListener(this.storeListener);
    PassExpirationNotificationControl.getInstance().start();
  }
  
  public final synchronized void stop()
  {
    // Resetting to UNKNOWN makes onCarrierChanged ignore refreshes until the next start.
    this.currentState = Carrier.UNKNOWN;
    EventBus.unregister(this);
    ApplicationManager.getInstance().removeDeviceListener(this.serverListener);
    this.handler.removeCallbacksAndMessages(null);
    if (this.display != null)
    {
      this.display.stop();
      this.display = null;
    }
    UserSettings.getInstance().deleteObserver(this.observer);
    StatusManager.getInstance().removeListener(this.foregroundListener);
    // Passing null detaches the usage listener from every pass that was bound.
    bindPasses(null);
    UpdateManager.getInstance().removeListener(this.collectionListener);
    PassManager.getInstance().unregisterPassListener(this.storeListener);
    PassExpirationNotificationControl.getInstance().stop();
  }
  
  public void onEventMainThread(PackageEvent event)
  {
    // Only added or replaced packages with a non-empty name are handled.
    if (((event.action.equals("android.intent.action.PACKAGE_ADDED")) || (event.action.equals("android.intent.action.PACKAGE_REPLACED"))) && (!TextUtils.isEmpty(event.packageName))) {
      handlePackage(event.packageName);
    }
  }
  
  private void handlePackage(String packageName)
  {
    if (!TextUtils.isEmpty(packageName))
    {
      // The name is kept until the app is found; if the lookup fails, a later device change
      // retries it through serverListener.
      this.pendingPackage = packageName;
      AppInfo appInfo = ApplicationManager.getInstance().findAppByName(packageName, 0);
      if (appInfo != null)
      {
        Pass pass = AppFinder.findApp(packageName);
        if (pass != null) {
          PassNotification.showAppInstalledNotification(ApplicationEnvironment.getAppContext(), appInfo, pass);
        }
        this.pendingPackage = null;
      }
    }
  }
  
  public static boolean isNotificationAllowed()
  {
    return (!UserSettings.getInstance().isRunSilently()) && (UserSettings.getInstance().shouldShowNotification());
  }
  
  public final void setVisible(boolean visible)
  {
    PermanentNotification permanentNotification = this.display;
    // display is read without a null check, so start must have run. The permanent notification
    // shows the pass state when visible is false.
    permanentNotification.showPassState = (!visible);
    permanentNotification.updateNotification();
  }
  
  final void bindPasses(Collection<Updater> models)
  {
    // Detaches from the old collection before attaching to the new one, so no pass ends up with
    // the listener twice.
    if (this.passes != null) {
      for (Updater pass : this.passes) {
        pass.removeListener(this.passListener);
      }
    }
    this.passes = models;
    if (this.passes != null) {
      for (Updater pass : this.passes) {
        pass.addListener(this.passListener);
      }
    }
  }
}
