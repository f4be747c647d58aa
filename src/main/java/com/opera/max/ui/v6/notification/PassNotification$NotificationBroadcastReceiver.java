package com.opera.max.ui.v6.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.opera.max.core.upgrade.UpgradeManager2;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.NotificationType;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.ui.pass.DrarinoLauncher;
import com.opera.max.ui.pass.PassDetailActivity;

/**
 * Handles notification taps. The ACTION extra selects the step; a missing extra defaults to 1,
 * which does nothing.
 */
public class PassNotification$NotificationBroadcastReceiver
  extends BroadcastReceiver
{
  static final String ACTION = "ACTION";
  static final int UPGRADE_RELEASE = 6;
  static final int UPGRADE_DISMISS = 5;
  static final int UPGRADE_APPLY = 4;
  static final int PASS_DETAIL = 7;
  static final int PASS_NOTIFICATION = 8;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent == null) {
      return;
    }
    switch (intent.getIntExtra(ACTION, 1))
    {
    case 1: 
    default: 
      break;
    case 2: 
      VpnHelper.startVpn(context);
      break;
    // PASS_NOTIFICATION and PASS_DETAIL both open pass detail. PARAM is null when the sender
    // passed an empty id.
    case PASS_NOTIFICATION: 
      String tradeNo = intent.getStringExtra("PARAM");
      DrarinoLauncher.startActivityWrapped(PassDetailActivity.createIntent(context, tradeNo));
      break;
    case PASS_DETAIL: 
      DrarinoLauncher.startActivityWrapped(PassDetailActivity.createIntent(context, intent.getStringExtra("PARAM")));
      break;
    case UPGRADE_APPLY: 
      UpgradeManager2.getInstance().applyUpgrade();
      AnalyticsEvents.reportNotificationClick(NotificationType.UPGRADE);
      break;
    case UPGRADE_DISMISS: 
      UpgradeManager2.getInstance().dismissUpgrade();
      AnalyticsEvents.reportNotificationClick(NotificationType.UPGRADE);
      PassNotification.cancelUpgrade(context);
      break;
    case UPGRADE_RELEASE: 
      UpgradeManager2.getInstance().dismissUpgrade();
      PassNotification.cancelDoneNotification(context);
    }
  }
  
  /**
   * The trade number, when given, is the suffix, so each pass gets its own PendingIntent; taps of
   * one action without a trade number share one PendingIntent.
   */
  public static PendingIntent createActionIntent(Context context, int action, String tradeNo)
  {
    return createActionIntentWithParam(context, action, TextUtils.isEmpty(tradeNo) ? "" : tradeNo, tradeNo);
  }
  
  public static PendingIntent createActionIntentWithParam(Context context, int action, String actionSuffix, String tradeNo)
  {
    Intent intent = new Intent(context, PassNotification$NotificationBroadcastReceiver.class);
    intent.setAction(action + actionSuffix);
    intent.putExtra(ACTION, action);
    if (!TextUtils.isEmpty(tradeNo)) {
      intent.putExtra("PARAM", tradeNo);
    }
    // Request code 0 with flag 0 returns any existing matching PendingIntent unchanged, old PARAM
    // included. Only the action tells them apart.
    return PendingIntent.getBroadcast(context, 0, intent, 0);
  }
}
